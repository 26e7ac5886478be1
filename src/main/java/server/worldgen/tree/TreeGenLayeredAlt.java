package server.worldgen.tree;

import common.util.LocalPos;
import common.util.MutablePos;
import common.util.Random;

import server.block.Block;
import server.init.BlockMap;
import server.init.Blocks;
import server.worldgen.IMutableArea;

/**
 * A conifer with a long bare trunk and a short pointed crown that widens from its tip down and
 * narrows again at its lowest level.
 */
public class TreeGenLayeredAlt extends TreeGenerator {
    public TreeGenLayeredAlt(Block log, Block leaves) {
        super(log, leaves);
    }

    @Override
    public boolean generate(IMutableArea worldIn, Random rand, LocalPos position, Block topBlock) {
        int height = rand.zrange(5) + 7;
        // The crown covers the top 3 or 4 levels; its widest radius is 1 up to the crown size.
        int bare = height - rand.zrange(2) - 3;
        int crown = height - bare;
        int maxRadius = 1 + rand.zrange(crown + 1);

        if (position.getY() < 1 || position.getY() + height + 1 > 512) {
            return false;
        }

        MutablePos mpos = new MutablePos();

        for (int y = position.getY(); y <= position.getY() + 1 + height; ++y) {
            int clearRadius = y - position.getY() < bare ? 0 : maxRadius;

            for (int x = position.getX() - clearRadius; x <= position.getX() + clearRadius; ++x) {
                for (int z = position.getZ() - clearRadius; z <= position.getZ() + clearRadius; ++z) {
                    if (y >= 512 || !this.canBeReplaced(worldIn.getState(mpos.set(x, y, z)).getBlock())) {
                        return false;
                    }
                }
            }
        }

        Block below = worldIn.getState(position.down()).getBlock();

        if (below != Blocks.grass && below != Blocks.dirt && below != Blocks.soil && below != Blocks.tian_soil && below != Blocks.blackened_soil) {
            return false;
        }

        this.setBaseBlock(worldIn, position.down(), topBlock);
        int radius = 0;

        // From the tip down the radius grows by one per level up to maxRadius. The level just
        // above the lowest one shrinks it again, so the crown closes at its bottom.
        for (int leafY = position.getY() + height; leafY >= position.getY() + bare; --leafY) {
            for (int lx = position.getX() - radius; lx <= position.getX() + radius; ++lx) {
                int dx = lx - position.getX();

                for (int lz = position.getZ() - radius; lz <= position.getZ() + radius; ++lz) {
                    int dz = lz - position.getZ();

                    if (Math.abs(dx) != radius || Math.abs(dz) != radius || radius <= 0) {
                        LocalPos leafPos = new LocalPos(lx, leafY, lz);

                        if (!worldIn.getState(leafPos).getBlock().isCube()) {
                            this.setBlockNotify(worldIn, leafPos, this.leaves);
                        }
                    }
                }
            }

            if (radius >= 1 && leafY == position.getY() + bare + 1) {
                --radius;
            } else if (radius < maxRadius) {
                ++radius;
            }
        }

        // The trunk ends one block below the tip, which stays a single leaf.
        for (int h = 0; h < height; ++h) {
            Block target = worldIn.getState(position.up(h)).getBlock();

            if (target == BlockMap.air || target.isLeaves() || target.isReplaceable()) {
                this.setBlockNotify(worldIn, position.up(h), this.log);
            }
        }

        return true;
    }
}
