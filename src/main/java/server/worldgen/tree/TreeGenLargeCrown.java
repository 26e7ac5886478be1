/*
 * Grows a tree that can root in shallow water. generate first sinks the position through liquid,
 * then checks the space and the ground. It then writes the base block, a wide crown, the trunk and
 * hanging vines. The crown goes in before the trunk, so logs replace leaves where the trunk enters
 * it. setVines places a vine and lets the same state hang down through air; it is reached only
 * when vines is non-null.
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

public class TreeGenLargeCrown extends TreeGenerator {
    public final State vines;

    public TreeGenLargeCrown(Block log, Block leaves, Block vines) {
        super(log, leaves);
        this.vines = vines == null ? null : vines.getState();
    }

    @Override
    public boolean generate(IMutableArea worldIn, Random rand, LocalPos position, Block topBlock) {
        // Height is 5 plus rand.zrange(4).
        int height = rand.zrange(4) + 5;

        // Moves down while the block below is liquid. The position ends on the lowest liquid block
        // above the ground, or stays put on dry land.
        while (worldIn.getState(position.down()).getBlock().isLiquid()) {
            position = position.down();
        }

        boolean clear = true;

        // The tree plus one block of clearance must fit under the 512-block world top.
        if (position.getY() >= 1 && position.getY() + height + 1 <= 512) {
            for (int y = position.getY(); y <= position.getY() + 1 + height; ++y) {
                int clearRadius = 1;

                if (y == position.getY()) {
                    clearRadius = 0;
                }

                // The top three rows are checked with radius 3 to make room for the wider crown.
                if (y >= position.getY() + 1 + height - 2) {
                    clearRadius = 3;
                }

                MutablePos mpos = new MutablePos();

                for (int x = position.getX() - clearRadius; x <= position.getX() + clearRadius && clear; ++x) {
                    for (int z = position.getZ() - clearRadius; z <= position.getZ() + clearRadius && clear; ++z) {
                        if (y >= 0 && y < 512) {
                            Block existing = worldIn.getState(mpos.set(x, y, z)).getBlock();

                            // Air and leaves always pass. Water and flowing water pass only on the
                            // base row, where the sunk position sits. Water on any higher row
                            // fails the check, and so does every other block.
                            if (existing != BlockMap.air && !existing.isLeaves()) {
                                if (existing != Blocks.water && existing != Blocks.flowing_water) {
                                    clear = false;
                                } else if (y > position.getY()) {
                                    clear = false;
                                }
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

            // The ground must be grass, dirt or swamp.
            if ((below != Blocks.grass && below != Blocks.dirt && below != Blocks.swamp) || position.getY() >= 512 - height - 1) {
                return false;
            }

            this.setBaseBlock(worldIn, position.down(), topBlock);

            for (int leafY = position.getY() - 3 + height; leafY <= position.getY() + height; ++leafY) {
                int dyLeaf = leafY - (position.getY() + height);
                // radius = 2 - dyLeaf / 2 with truncating division gives 3, 3, 2, 2 from bottom to
                // top over four rows ending at position y + height. Corners are skipped on the top
                // row and placed on a coin flip below it.
                int leafRadius = 2 - dyLeaf / 2;

                for (int lx = position.getX() - leafRadius; lx <= position.getX() + leafRadius; ++lx) {
                    int dx = lx - position.getX();

                    for (int lz = position.getZ() - leafRadius; lz <= position.getZ() + leafRadius; ++lz) {
                        int dz = lz - position.getZ();

                        if (Math.abs(dx) != leafRadius || Math.abs(dz) != leafRadius || rand.zrange(2) != 0 && dyLeaf != 0) {
                            LocalPos leafPos = new LocalPos(lx, leafY, lz);

                            // Leaves replace any block whose isCube is false.
                            if (!worldIn.getState(leafPos).getBlock().isCube()) {
                                this.setBlockNotify(worldIn, leafPos, this.leaves);
                            }
                        }
                    }
                }
            }

            for (int logIndex = 0; logIndex < height; ++logIndex) {
                Block target = worldIn.getState(position.up(logIndex)).getBlock();

                // Logs replace air, leaves and both water blocks, so a trunk standing in water
                // displaces it.
                if (target == BlockMap.air || target.isLeaves() || target == Blocks.flowing_water || target == Blocks.water) {
                    this.setBlockNotify(worldIn, position.up(logIndex), this.log);
                }
            }

            if (this.vines != null && topBlock != null) {
                // Vines scan each crown row at that row's own radius. Each air side of a leaf gets
                // a vine facing back toward that leaf when rand.zrange(4) is 0.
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
                                    this.setVines(worldIn, westPos, BlockVine.EAST);
                                }

                                if (rand.zrange(4) == 0 && worldIn.getState(eastPos).getBlock() == BlockMap.air) {
                                    this.setVines(worldIn, eastPos, BlockVine.WEST);
                                }

                                if (rand.zrange(4) == 0 && worldIn.getState(northPos).getBlock() == BlockMap.air) {
                                    this.setVines(worldIn, northPos, BlockVine.SOUTH);
                                }

                                if (rand.zrange(4) == 0 && worldIn.getState(southPos).getBlock() == BlockMap.air) {
                                    this.setVines(worldIn, southPos, BlockVine.NORTH);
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

    /**
     * Places the vine, then repeats the same state down through air for at most four more blocks.
     */
    private void setVines(IMutableArea world, LocalPos pos, PropertyBool facing) {
        State state = this.vines.withProperty(facing, true);
        this.setBlockNotify(world, pos, state);
        int steps = 4;

        for (pos = pos.down(); world.getState(pos).getBlock() == BlockMap.air && steps > 0; pos = pos.down()) {
            this.setBlockNotify(world, pos, state);
            --steps;
        }
    }
}
