package server.worldgen.tree;

import common.util.LocalPos;
import common.util.Random;

import server.block.Block;
import server.init.BlockMap;
import server.init.Blocks;
import server.worldgen.IMutableArea;

/**
 * A low bush: one log on the ground under a three-level mound of leaves.
 */
public class TreeGenBush extends TreeGenerator {
    public TreeGenBush(Block log, Block leaves) {
        super(log, leaves);
    }

    @Override
    public boolean generate(IMutableArea worldIn, Random rand, LocalPos position, Block topBlock) {
        // Sinks through air and leaves, so position ends on the ground block.
        Block ground;

        while (((ground = worldIn.getState(position).getBlock()) == BlockMap.air || ground.isLeaves()) && position.getY() > 0) {
            position = position.down();
        }

        if (ground != Blocks.grass && ground != Blocks.dirt && ground != Blocks.soil && ground != Blocks.tian_soil && ground != Blocks.blackened_soil) {
            return false;
        }

        this.setBaseBlock(worldIn, position, topBlock);
        position = position.up();
        this.setBlockNotify(worldIn, position, this.log);

        // Radii 2, 1, 0 from the log level up. Corner columns are kept at random; the single top
        // block always stays.
        for (int leafY = position.getY(); leafY <= position.getY() + 2; ++leafY) {
            int radius = 2 - (leafY - position.getY());

            for (int lx = position.getX() - radius; lx <= position.getX() + radius; ++lx) {
                int dx = lx - position.getX();

                for (int lz = position.getZ() - radius; lz <= position.getZ() + radius; ++lz) {
                    int dz = lz - position.getZ();

                    if (Math.abs(dx) != radius || Math.abs(dz) != radius || radius <= 0 || rand.zrange(2) != 0) {
                        LocalPos leafPos = new LocalPos(lx, leafY, lz);

                        // Leaves skip full blocks, which also keeps the log.
                        if (!worldIn.getState(leafPos).getBlock().isCube()) {
                            this.setBlockNotify(worldIn, leafPos, this.leaves);
                        }
                    }
                }
            }
        }

        return true;
    }
}
