package server.worldgen.tree;

import common.util.LocalPos;
import common.util.MutablePos;
import common.util.Random;

import server.block.Block;
import server.init.BlockMap;
import server.init.Blocks;
import server.worldgen.IMutableArea;

/**
 * Base for trees with a 2x2 trunk. The trunk stands on position and the columns east, south and
 * south-east of it.
 */
public abstract class TreeGenBig extends TreeGenerator {
    public final int baseHeight;
    public final int extraHeight;

    protected TreeGenBig(Block log, Block leaves, int base, int extra) {
        super(log, leaves);
        this.baseHeight = base;
        this.extraHeight = extra;
    }

    /**
     * baseHeight plus 0..2, plus 0..extraHeight-1 when extraHeight exceeds 1.
     */
    protected final int getHeight(Random rand) {
        int height = rand.zrange(3) + this.baseHeight;

        if (this.extraHeight > 1) {
            height += rand.zrange(this.extraHeight);
        }

        return height;
    }

    /**
     * Checks the room for a trunk of the given height and the ground under it. Only when both
     * pass, the four ground blocks under the trunk are set to topBlock.
     */
    protected final boolean setBase(IMutableArea world, Random rand, LocalPos position, int height, Block topBlock) {
        if (position.getY() < 1 || position.getY() + height + 1 > 512) {
            return false;
        }

        MutablePos mpos = new MutablePos();

        for (int y = position.getY(); y <= position.getY() + 1 + height; ++y) {
            // The footprint alone at the base, one more block around it along the trunk and two
            // on the top three levels.
            int clearRadius = 1;

            if (y == position.getY()) {
                clearRadius = 0;
            }

            if (y >= position.getY() + 1 + height - 2) {
                clearRadius = 2;
            }

            for (int x = position.getX() - clearRadius; x <= position.getX() + 1 + clearRadius; ++x) {
                for (int z = position.getZ() - clearRadius; z <= position.getZ() + 1 + clearRadius; ++z) {
                    if (y >= 512 || !this.canBeReplaced(world.getState(mpos.set(x, y, z)).getBlock())) {
                        return false;
                    }
                }
            }
        }

        Block below = world.getState(position.down()).getBlock();

        if (below != Blocks.grass && below != Blocks.dirt && below != Blocks.soil && below != Blocks.tian_soil && below != Blocks.blackened_soil) {
            return false;
        }

        this.setBaseBlock(world, position.down(), topBlock);
        this.setBaseBlock(world, position.add(1, -1, 0), topBlock);
        this.setBaseBlock(world, position.add(0, -1, 1), topBlock);
        this.setBaseBlock(world, position.add(1, -1, 1), topBlock);
        return true;
    }

    /**
     * A disc of leaves centred on the middle of the 2x2 trunk, so it is symmetric around it. A
     * cell counts the distance to the nearest trunk column: radius 2 gives a 6x6 disc without its
     * corners.
     */
    protected final void setLeaves(IMutableArea world, LocalPos center, int radius) {
        int r2 = radius * radius;

        for (int dx = -radius; dx <= radius + 1; ++dx) {
            int ax = dx <= 0 ? -dx : dx - 1;

            for (int dz = -radius; dz <= radius + 1; ++dz) {
                int az = dz <= 0 ? -dz : dz - 1;

                if (ax * ax + az * az <= r2) {
                    this.placeLeaves(world, center.add(dx, 0, dz));
                }
            }
        }
    }

    /**
     * A disc of leaves centred on a single column.
     */
    protected final void setLeavesRad(IMutableArea world, LocalPos center, int radius) {
        int r2 = radius * radius;

        for (int dx = -radius; dx <= radius; ++dx) {
            for (int dz = -radius; dz <= radius; ++dz) {
                if (dx * dx + dz * dz <= r2) {
                    this.placeLeaves(world, center.add(dx, 0, dz));
                }
            }
        }
    }

    /**
     * Leaves never replace solid blocks or logs.
     */
    private void placeLeaves(IMutableArea world, LocalPos pos) {
        Block existing = world.getState(pos).getBlock();

        if (existing == BlockMap.air || existing.isLeaves() || existing.isReplaceable()) {
            this.setBlockNotify(world, pos, this.leaves);
        }
    }
}
