/*
 * Grows a small tree with a square crown and optional vines. generate picks a height and checks
 * that the space above the position can be replaced. It also checks that the ground is one of five
 * soil blocks. It then writes the base block, the crown, the trunk and the vines. The crown goes
 * in before the trunk, so the trunk overwrites leaves where it reaches into the crown. setVines
 * places one vine facing back toward its support, and setVinesDown extends it down through air.
 */
package server.worldgen.tree;

import common.data.PropertyBool;
import common.util.LocalPos;
import common.util.MutablePos;
import common.util.Random;

import server.block.Block;
import server.block.foliage.BlockVine;
import server.init.BlockMap;
import server.init.Blocks;
import server.world.State;
import server.worldgen.IMutableArea;

public class TreeGenBasic extends TreeGenerator {
    /**
     * Vine state, or null for a tree without vines.
     */
    public final State vines;
    public final int baseHeight;
    public final int extraHeight;

    public TreeGenBasic(Block log, Block leaves, Block vines, int base, int extra) {
        super(log, leaves);
        this.vines = vines == null ? null : vines.getState();
        this.baseHeight = base;
        this.extraHeight = extra;
    }

    @Override
    public boolean generate(IMutableArea worldIn, Random rand, LocalPos position, Block topBlock) {
        // Height is baseHeight plus rand.zrange(3), plus rand.zrange(extraHeight) only when
        // extraHeight exceeds 1.
        int height = rand.zrange(3) + this.baseHeight;

        if (this.extraHeight > 1) {
            height += rand.zrange(this.extraHeight);
        }

        boolean clear = true;

        // The tree plus one block of clearance must fit under the 512-block world top.
        if (position.getY() >= 1 && position.getY() + height + 1 <= 512) {
            for (int y = position.getY(); y <= position.getY() + 1 + height; ++y) {
                // Clearance radius per row: 0 at the base, 1 along the trunk, and 2 for the top
                // three rows, from height - 1 to height + 1 above the base.
                int clearRadius = 1;

                if (y == position.getY()) {
                    clearRadius = 0;
                }

                if (y >= position.getY() + 1 + height - 2) {
                    clearRadius = 2;
                }

                // Once clear is false, the x and z loops stop early, but the row loop still runs
                // to its end.
                MutablePos mpos = new MutablePos();

                for (int x = position.getX() - clearRadius; x <= position.getX() + clearRadius && clear; ++x) {
                    for (int z = position.getZ() - clearRadius; z <= position.getZ() + clearRadius && clear; ++z) {
                        if (y >= 0 && y < 512) {
                            if (!this.canBeReplaced(worldIn.getState(mpos.set(x, y, z)).getBlock())) {
                                clear = false;
                            }
                        } else {
                            clear = false;
                        }
                    }
                }
            }

            if (!clear) {
                return false;
            }

            Block below = worldIn.getState(position.down()).getBlock();

            // The ground must be grass, dirt or one of three soil blocks; the height test repeats
            // the earlier bound.
            if ((below != Blocks.grass && below != Blocks.dirt && below != Blocks.soil && below != Blocks.tian_soil && below != Blocks.blackened_soil) || position.getY() >= 512 - height - 1) {
                return false;
            }

            // The ground block goes to setBaseBlock together with topBlock before anything else is
            // placed.
            this.setBaseBlock(worldIn, position.down(), topBlock);
            int leafSpan = 3;
            int leafOffset = 0;

            // The crown spans four rows ending at position y + height. dy runs from -3 to 0, and
            // radius = 1 - dy / 2 with truncating division gives radii 2, 2, 1, 1 from bottom to
            // top.
            for (int leafY = position.getY() - leafSpan + height; leafY <= position.getY() + height; ++leafY) {
                int dy = leafY - (position.getY() + height);
                int radius = leafOffset + 1 - dy / 2;

                for (int lx = position.getX() - radius; lx <= position.getX() + radius; ++lx) {
                    int dx = lx - position.getX();

                    for (int lz = position.getZ() - radius; lz <= position.getZ() + radius; ++lz) {
                        int dz = lz - position.getZ();

                        // Corner blocks are skipped on the top row (dy 0) and placed on a coin
                        // flip in the lower rows; every other block of the square is placed.
                        if (Math.abs(dx) != radius || Math.abs(dz) != radius || rand.zrange(2) != 0 && dy != 0) {
                            LocalPos leafPos = new LocalPos(lx, leafY, lz);
                            Block existing = worldIn.getState(leafPos).getBlock();

                            // Leaves only go into air, other leaves or replaceable blocks.
                            if (existing == BlockMap.air || existing.isLeaves() || existing.isReplaceable()) {
                                this.setBlockNotify(worldIn, leafPos, this.leaves);
                            }
                        }
                    }
                }
            }

            // The trunk fills from the position up to height - 1 above it, reaching into the
            // crown's rows; dry leaves are overwritten too.
            for (int logIndex = 0; logIndex < height; ++logIndex) {
                Block target = worldIn.getState(position.up(logIndex)).getBlock();

                if (target == BlockMap.air || target.isLeaves() || target.isReplaceable() || target == Blocks.dry_leaves) {
                    this.setBlockNotify(worldIn, position.up(logIndex), this.log);

                    // Trunk vines need a vine state and a non-null topBlock, and the bottom log
                    // gets none. Each side gets a vine when rand.zrange(3) is nonzero and the side
                    // block is air. The vine faces back toward the trunk, so the west side gets
                    // EAST.
                    if (this.vines != null && topBlock != null && logIndex > 0) {
                        if (rand.zrange(3) > 0 && worldIn.getState(position.add(-1, logIndex, 0)).getBlock() == BlockMap.air) {
                            this.setVines(worldIn, position.add(-1, logIndex, 0), BlockVine.EAST);
                        }

                        if (rand.zrange(3) > 0 && worldIn.getState(position.add(1, logIndex, 0)).getBlock() == BlockMap.air) {
                            this.setVines(worldIn, position.add(1, logIndex, 0), BlockVine.WEST);
                        }

                        if (rand.zrange(3) > 0 && worldIn.getState(position.add(0, logIndex, -1)).getBlock() == BlockMap.air) {
                            this.setVines(worldIn, position.add(0, logIndex, -1), BlockVine.SOUTH);
                        }

                        if (rand.zrange(3) > 0 && worldIn.getState(position.add(0, logIndex, 1)).getBlock() == BlockMap.air) {
                            this.setVines(worldIn, position.add(0, logIndex, 1), BlockVine.NORTH);
                        }
                    }
                }
            }

            if (this.vines != null && topBlock != null) {
                // Hanging vines scan a square one block wider than each crown row: 2 - dy / 2
                // gives radii 3, 3, 2, 2 from bottom to top. Each air side of a leaf gets a
                // downward vine when rand.zrange(4) is 0.
                for (int vineY = position.getY() - 3 + height; vineY <= position.getY() + height; ++vineY) {
                    int dyVine = vineY - (position.getY() + height);
                    int vineRadius = 2 - dyVine / 2;
                    MutablePos cursor = new MutablePos();

                    for (int vx = position.getX() - vineRadius; vx <= position.getX() + vineRadius; ++vx) {
                        for (int vz = position.getZ() - vineRadius; vz <= position.getZ() + vineRadius; ++vz) {
                            cursor.set(vx, vineY, vz);

                            if (worldIn.getState(cursor).getBlock().isLeaves()) {
                                LocalPos westPos = cursor.west();
                                LocalPos eastPos = cursor.east();
                                LocalPos northPos = cursor.north();
                                LocalPos southPos = cursor.south();

                                if (rand.zrange(4) == 0 && worldIn.getState(westPos).getBlock() == BlockMap.air) {
                                    this.setVinesDown(worldIn, westPos, BlockVine.EAST);
                                }

                                if (rand.zrange(4) == 0 && worldIn.getState(eastPos).getBlock() == BlockMap.air) {
                                    this.setVinesDown(worldIn, eastPos, BlockVine.WEST);
                                }

                                if (rand.zrange(4) == 0 && worldIn.getState(northPos).getBlock() == BlockMap.air) {
                                    this.setVinesDown(worldIn, northPos, BlockVine.SOUTH);
                                }

                                if (rand.zrange(4) == 0 && worldIn.getState(southPos).getBlock() == BlockMap.air) {
                                    this.setVinesDown(worldIn, southPos, BlockVine.NORTH);
                                }
                            }
                        }
                    }
                }
            }

            return true;
        } else {
            return false;
        }
    }

    private void setVines(IMutableArea world, LocalPos pos, PropertyBool facing) {
        this.setBlockNotify(world, pos, this.vines.withProperty(facing, true));
    }

    /**
     * Places one vine at pos, then follows it down through air for at most four more blocks,
     * stopping at the first block that is not air.
     */
    private void setVinesDown(IMutableArea world, LocalPos pos, PropertyBool facing) {
        this.setVines(world, pos, facing);
        int steps = 4;

        for (pos = pos.down(); world.getState(pos).getBlock() == BlockMap.air && steps > 0; pos = pos.down()) {
            this.setVines(world, pos, facing);
            --steps;
        }
    }
}
