/*
 * Grows a tree from one trunk column. It checks the height bounds, the clearance and the ground,
 * then lays a trunk that may bend sideways near its top and puts a radius-3 crown over it. It may
 * also add one shorter diagonal branch from the base column, with a radius-2 crown. Once the
 * checks pass, logs and leaves go only into air or replaceable blocks (logs also into leaves), so
 * a blocked cell is skipped instead of stopping the tree.
 */
package server.worldgen.tree;

import common.util.LocalPos;
import common.util.MutablePos;
import common.util.Random;
import common.util.Side;

import server.block.Block;
import server.init.BlockMap;
import server.init.Blocks;
import server.worldgen.IMutableArea;

/**
 * A tree with a bent trunk that forks into up to two branches, each under a wide flat crown.
 */
public class TreeGenWide extends TreeGenerator {
    public TreeGenWide(Block log, Block leaves) {
        super(log, leaves);
    }

    @Override
    public boolean generate(IMutableArea worldIn, Random rand, LocalPos position, Block topBlock) {
        int height = rand.zrange(3) + rand.zrange(3) + 5;

        // The cleared column reaches height + 1 above the base, so that level must stay within
        // 512.
        if (position.getY() < 1 || position.getY() + height + 1 > 512) {
            return false;
        }

        MutablePos mpos = new MutablePos();

        // Clearance is a square centred on the single trunk column: radius 0 at the base level, 1
        // along the trunk and 2 on the three highest levels (height - 1 up to height + 1 above the
        // base), where the crown spreads. Any block that canBeReplaced rejects ends the attempt
        // before anything is placed.
        for (int y = position.getY(); y <= position.getY() + 1 + height; ++y) {
            int clearRadius = 1;

            if (y == position.getY()) {
                clearRadius = 0;
            }

            if (y >= position.getY() + 1 + height - 2) {
                clearRadius = 2;
            }

            for (int x = position.getX() - clearRadius; x <= position.getX() + clearRadius; ++x) {
                for (int z = position.getZ() - clearRadius; z <= position.getZ() + clearRadius; ++z) {
                    if (y >= 512 || !this.canBeReplaced(worldIn.getState(mpos.set(x, y, z)).getBlock())) {
                        return false;
                    }
                }
            }
        }

        // Ground is checked only after clearance, and either failure returns false with the world
        // unchanged.
        Block below = worldIn.getState(position.down()).getBlock();

        if (below != Blocks.grass && below != Blocks.dirt && below != Blocks.soil && below != Blocks.tian_soil && below != Blocks.blackened_soil) {
            return false;
        }

        this.setBaseBlock(worldIn, position.down(), topBlock);
        // The main trunk bends toward side from bendStart on, by up to 3 blocks.
        Side side = rand.pick(Side.HORIZONTAL);
        // For example, bendStart 5 with bendSteps 2 shifts levels 5 and 6 by one block each, so
        // the top log sits two blocks toward side from the base column.
        int bendStart = height - rand.zrange(4) - 1;
        int bendSteps = 3 - rand.zrange(3);
        int x = position.getX();
        int z = position.getZ();
        int topY = position.getY();

        for (int h = 0; h < height; ++h) {
            int y = position.getY() + h;

            if (h >= bendStart && bendSteps > 0) {
                x += side.getFrontOffsetX();
                z += side.getFrontOffsetZ();
                --bendSteps;
            }

            // topY follows only logs that were actually placed. If none was, it keeps the base
            // level and the crown sits just above it, while x and z keep the bent position either
            // way.
            if (this.placeLog(worldIn, new LocalPos(x, y, z))) {
                topY = y;
            }
        }

        // The crown is centred one level above the top log, so its lower layer shares the log's
        // level.
        this.setCrown(worldIn, new LocalPos(x, topY + 1, z), 3);
        // A second branch leaves the trunk a little lower in another direction, rising one block
        // and stepping one block sideways per level, 1 to 3 times.
        Side branch = rand.pick(Side.HORIZONTAL);

        // Picking the same side as the trunk's bend gives no branch; any other horizontal side,
        // the opposite one included, gets one.
        if (branch != side) {
            int start = bendStart - rand.zrange(2) - 1;
            int length = 1 + rand.zrange(3);
            // The branch starts again from the base column, not from the bent trunk.
            x = position.getX();
            z = position.getZ();
            int branchTop = -1;

            for (int l = 1; l <= length; ++l) {
                int y = position.getY() + start + l;
                x += branch.getFrontOffsetX();
                z += branch.getFrontOffsetZ();

                // Steps that would land at or below the base level place nothing.
                if (y > position.getY() && this.placeLog(worldIn, new LocalPos(x, y, z))) {
                    branchTop = y;
                }
            }

            // branchTop stays -1 when no branch log was placed. Placed levels lie above a base of
            // at least 1, so they are never negative.
            if (branchTop >= 0) {
                this.setCrown(worldIn, new LocalPos(x, branchTop + 1, z), 2);
            }
        }

        return true;
    }

    private boolean placeLog(IMutableArea world, LocalPos pos) {
        Block existing = world.getState(pos).getBlock();

        if (existing == BlockMap.air || existing.isLeaves() || existing.isReplaceable()) {
            this.setBlockNotify(world, pos, this.log);
            return true;
        }

        return false;
    }

    /**
     * Two flat layers over the branch end at pos: the lower one of the given radius with its
     * corners cut, the upper one a diamond one block narrower.
     */
    private void setCrown(IMutableArea world, LocalPos pos, int radius) {
        for (int dx = -radius; dx <= radius; ++dx) {
            for (int dz = -radius; dz <= radius; ++dz) {
                int dist = Math.abs(dx) + Math.abs(dz);

                // For radius 3 the lower layer keeps |dx|+|dz| <= 5 in the 7x7 square and drops
                // only the four corners at distance 6. The upper layer keeps distance <= 2, a
                // diamond of 13 blocks. Radius 2 gives a 5x5 square without its corners and a plus
                // of 5 blocks.
                if (dist <= radius * 2 - 1) {
                    this.placeLeaves(world, pos.add(dx, -1, dz));
                }

                if (dist <= radius - 1) {
                    this.placeLeaves(world, pos.add(dx, 0, dz));
                }
            }
        }
    }

    private void placeLeaves(IMutableArea world, LocalPos pos) {
        Block existing = world.getState(pos).getBlock();

        // Only air or replaceable blocks are overwritten, so the top log at the crown's lower
        // level stays unless it counts as replaceable.
        if (existing == BlockMap.air || existing.isReplaceable()) {
            this.setBlockNotify(world, pos, this.leaves);
        }
    }
}
