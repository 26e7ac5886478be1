package server.worldgen.tree;

import common.util.LocalPos;
import common.util.MutablePos;
import common.util.Random;

import server.block.Block;
import server.init.BlockMap;
import server.init.Blocks;
import server.worldgen.IMutableArea;

/**
 * A conifer whose leaf layers widen and narrow again in steps from the top down, so the crown
 * looks stacked.
 */
public class TreeGenLayered extends TreeGenerator {
    public TreeGenLayered(Block log, Block leaves) {
        super(log, leaves);
    }

    @Override
    public boolean generate(IMutableArea worldIn, Random rand, LocalPos position, Block topBlock) {
        int height = rand.zrange(4) + 6;
        // The lowest 1 or 2 levels carry no leaves. The widest layer has radius 2 or 3.
        int bare = 1 + rand.zrange(2);
        int maxRadius = 2 + rand.zrange(2);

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
        // The radius grows by one per level down to a limit. Reaching it drops the radius back to
        // 0 or 1, and the limit for the next run is one larger, up to maxRadius.
        int radius = rand.zrange(2);
        int limit = 1;
        int restart = 0;

        for (int dy = 0; dy <= height - bare; ++dy) {
            int leafY = position.getY() + height - dy;

            for (int lx = position.getX() - radius; lx <= position.getX() + radius; ++lx) {
                int dx = lx - position.getX();

                for (int lz = position.getZ() - radius; lz <= position.getZ() + radius; ++lz) {
                    int dz = lz - position.getZ();

                    // Corners are left out, except in a layer of a single block.
                    if (Math.abs(dx) != radius || Math.abs(dz) != radius || radius <= 0) {
                        LocalPos leafPos = new LocalPos(lx, leafY, lz);

                        if (!worldIn.getState(leafPos).getBlock().isCube()) {
                            this.setBlockNotify(worldIn, leafPos, this.leaves);
                        }
                    }
                }
            }

            if (radius >= limit) {
                radius = restart;
                restart = 1;
                limit = Math.min(limit + 1, maxRadius);
            } else {
                ++radius;
            }
        }

        // The trunk stops 0 to 2 blocks below the top, so the tip is leaves only.
        int trunk = height - rand.zrange(3);

        for (int h = 0; h < trunk; ++h) {
            Block target = worldIn.getState(position.up(h)).getBlock();

            if (target == BlockMap.air || target.isLeaves() || target.isReplaceable()) {
                this.setBlockNotify(worldIn, position.up(h), this.log);
            }
        }

        return true;
    }
}
