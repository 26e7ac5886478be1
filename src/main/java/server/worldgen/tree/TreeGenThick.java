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
 * A short, thick tree: a 2x2 trunk that may lean near its top, under a broad flat crown with
 * stub branches hanging from its edge.
 */
public class TreeGenThick extends TreeGenerator {
    public TreeGenThick(Block log, Block leaves) {
        super(log, leaves);
    }

    @Override
    public boolean generate(IMutableArea worldIn, Random rand, LocalPos position, Block topBlock) {
        int height = rand.zrange(3) + rand.zrange(2) + 6;

        if (position.getY() < 1 || position.getY() + height + 1 > 512) {
            return false;
        }

        Block below = worldIn.getState(position.down()).getBlock();

        if (below != Blocks.grass && below != Blocks.dirt && below != Blocks.soil && below != Blocks.tian_soil && below != Blocks.blackened_soil) {
            return false;
        }

        MutablePos mpos = new MutablePos();

        // The 2x2 footprint at the base, one block around it along the trunk and two on the top
        // two levels, where the crown spreads.
        for (int y = position.getY(); y <= position.getY() + 1 + height; ++y) {
            int clearRadius = y == position.getY() ? 0 : (y >= position.getY() + height - 1 ? 2 : 1);

            for (int x = position.getX() - clearRadius; x <= position.getX() + 1 + clearRadius; ++x) {
                for (int z = position.getZ() - clearRadius; z <= position.getZ() + 1 + clearRadius; ++z) {
                    if (y >= 512 || !this.canBeReplaced(worldIn.getState(mpos.set(x, y, z)).getBlock())) {
                        return false;
                    }
                }
            }
        }

        this.setBaseBlock(worldIn, position.down(), topBlock);
        this.setBaseBlock(worldIn, position.add(1, -1, 0), topBlock);
        this.setBaseBlock(worldIn, position.add(0, -1, 1), topBlock);
        this.setBaseBlock(worldIn, position.add(1, -1, 1), topBlock);
        // From leanStart up the trunk shifts one block per level toward side, at most twice.
        Side side = rand.pick(Side.HORIZONTAL);
        int leanStart = height - rand.zrange(4);
        int leanSteps = 2 - rand.zrange(3);
        int tx = position.getX();
        int tz = position.getZ();
        int top = position.getY() + height - 1;

        for (int h = 0; h < height; ++h) {
            if (h >= leanStart && leanSteps > 0) {
                tx += side.getFrontOffsetX();
                tz += side.getFrontOffsetZ();
                --leanSteps;
            }

            int y = position.getY() + h;
            this.placeLog(worldIn, tx, y, tz);
            this.placeLog(worldIn, tx + 1, y, tz);
            this.placeLog(worldIn, tx, y, tz + 1);
            this.placeLog(worldIn, tx + 1, y, tz + 1);
        }

        // Leaf distances below count to the nearest trunk column: the main layer reaches 3 with
        // its corners cut, the layer under it 2, the one above it 1.
        for (int dx = -3; dx <= 4; ++dx) {
            int ax = dx <= 0 ? -dx : dx - 1;

            for (int dz = -3; dz <= 4; ++dz) {
                int az = dz <= 0 ? -dz : dz - 1;

                if (ax + az <= 5) {
                    this.placeLeaves(worldIn, tx + dx, top, tz + dz);
                }

                if (ax <= 2 && az <= 2 && ax + az <= 3) {
                    this.placeLeaves(worldIn, tx + dx, top - 1, tz + dz);
                }

                if (ax <= 1 && az <= 1 && ax + az <= 1) {
                    this.placeLeaves(worldIn, tx + dx, top + 1, tz + dz);
                }
            }
        }

        // Half of the trees get a 2x2 cap.
        if (rand.chance()) {
            this.placeLeaves(worldIn, tx, top + 2, tz);
            this.placeLeaves(worldIn, tx + 1, top + 2, tz);
            this.placeLeaves(worldIn, tx, top + 2, tz + 1);
            this.placeLeaves(worldIn, tx + 1, top + 2, tz + 1);
        }

        // Each of the 12 columns around the trunk top has a chance of 1 in 3 for a stub of 2 to 4
        // logs hanging under the crown, with a small leaf pad over it.
        for (int bx = -1; bx <= 2; ++bx) {
            for (int bz = -1; bz <= 2; ++bz) {
                if ((bx < 0 || bx > 1 || bz < 0 || bz > 1) && rand.chance(3)) {
                    int length = rand.range(2, 4);

                    for (int l = 0; l < length; ++l) {
                        this.placeLog(worldIn, tx + bx, top - 1 - l, tz + bz);
                    }

                    for (int lx = -2; lx <= 2; ++lx) {
                        for (int lz = -2; lz <= 2; ++lz) {
                            if (Math.abs(lx) <= 1 && Math.abs(lz) <= 1) {
                                this.placeLeaves(worldIn, tx + bx + lx, top, tz + bz + lz);
                            }

                            if (Math.abs(lx) != 2 || Math.abs(lz) != 2) {
                                this.placeLeaves(worldIn, tx + bx + lx, top - 1, tz + bz + lz);
                            }
                        }
                    }
                }
            }
        }

        return true;
    }

    private void placeLog(IMutableArea world, int x, int y, int z) {
        LocalPos pos = new LocalPos(x, y, z);
        Block existing = world.getState(pos).getBlock();

        if (existing == BlockMap.air || existing.isLeaves() || existing.isReplaceable()) {
            this.setBlockNotify(world, pos, this.log);
        }
    }

    private void placeLeaves(IMutableArea world, int x, int y, int z) {
        LocalPos pos = new LocalPos(x, y, z);
        Block existing = world.getState(pos).getBlock();

        if (existing == BlockMap.air || existing.isReplaceable()) {
            this.setBlockNotify(world, pos, this.leaves);
        }
    }
}
