package server.worldgen.tree;

import common.util.Axis;
import common.util.ExtMath;
import common.util.LocalPos;
import common.util.Random;

import java.util.ArrayList;
import java.util.List;

import server.block.Block;
import server.block.Pillar;
import server.block.foliage.BlockLog;
import server.init.BlockMap;
import server.init.Blocks;
import server.world.State;
import server.worldgen.IMutableArea;

/**
 * A big broad tree: a trunk of about 0.618 of the height, and leaf clusters spread around the
 * upper part, each joined to the trunk by a sloping branch.
 */
public class TreeGenLarge extends TreeGenerator {
    public final int baseHeight;
    public final int extraHeight;
    public final int maxDistance;

    public TreeGenLarge(Block log, Block leaves, int base, int extra, int dist) {
        super(log, leaves);
        this.baseHeight = base;
        this.extraHeight = extra;
        this.maxDistance = dist;
    }

    @Override
    public boolean generate(IMutableArea worldIn, Random rand, LocalPos position, Block topBlock) {
        Block below = worldIn.getState(position.down()).getBlock();

        if (below != Blocks.grass && below != Blocks.dirt && below != Blocks.soil && below != Blocks.tian_soil && below != Blocks.blackened_soil) {
            return false;
        }

        int height = this.baseHeight + rand.zrange(this.extraHeight);

        if (position.getY() < 1 || position.getY() + height + 1 > 512) {
            return false;
        }

        // A blocked trunk line shortens the tree to the free part, but not below 6 blocks.
        int free = this.freeLength(worldIn, position, position.up(height - 1));

        if (free >= 0) {
            if (free < 6) {
                return false;
            }

            height = free;
        }

        this.setBaseBlock(worldIn, position.down(), topBlock);
        int trunkTop = position.getY() + Math.min((int)(height * 0.618), height - 1);
        // Each cluster is x, y, z of its lowest level, then the y where its branch leaves the
        // trunk. The top cluster sits right on the trunk.
        List<int[]> clusters = new ArrayList<>();
        int clusterTop = position.getY() + height - this.maxDistance;
        clusters.add(new int[] {position.getX(), clusterTop, position.getZ(), trunkTop});
        int perLevel = Math.max(1, (int)(1.382 + Math.pow(height / 13.0, 2.0)));

        for (int y = clusterTop - 1; y >= position.getY(); --y) {
            float spread = this.getSpread(height, y - position.getY());

            if (spread < 0.0F) {
                continue;
            }

            for (int n = 0; n < perLevel; ++n) {
                double dist = spread * (rand.floatv() + 0.328D);
                double angle = rand.floatv() * 2.0D * Math.PI;
                int cx = ExtMath.floord(dist * Math.sin(angle) + position.getX() + 0.5D);
                int cz = ExtMath.floord(dist * Math.cos(angle) + position.getZ() + 0.5D);
                LocalPos start = new LocalPos(cx, y, cz);

                // The cluster needs a free column of its own height.
                if (this.freeLength(worldIn, start, start.up(this.maxDistance)) != -1) {
                    continue;
                }

                // The branch rises at a slope of about 0.381 toward the cluster, but never leaves
                // the trunk above its top.
                double horizontal = Math.sqrt((cx - position.getX()) * (cx - position.getX()) + (cz - position.getZ()) * (cz - position.getZ()));
                int branchY = Math.min((int)(y - horizontal * 0.381D), trunkTop);

                if (this.freeLength(worldIn, new LocalPos(position.getX(), branchY, position.getZ()), start) == -1) {
                    clusters.add(new int[] {cx, y, cz, branchY});
                }
            }
        }

        for (int[] cluster : clusters) {
            this.setCluster(worldIn, new LocalPos(cluster[0], cluster[1], cluster[2]));
        }

        for (int y = position.getY(); y <= trunkTop; ++y) {
            LocalPos pos = new LocalPos(position.getX(), y, position.getZ());

            if (this.canBeReplaced(worldIn.getState(pos).getBlock())) {
                this.setBlockNotify(worldIn, pos, this.log);
            }
        }

        // Branches that would leave the trunk in its lowest fifth are left out.
        for (int[] cluster : clusters) {
            if (cluster[3] - position.getY() >= height * 0.2D) {
                this.setLine(worldIn, new LocalPos(position.getX(), cluster[3], position.getZ()), new LocalPos(cluster[0], cluster[1], cluster[2]));
            }
        }

        return true;
    }

    /**
     * How far clusters may reach out at a level above the base: half the width of a circle of
     * the tree's height, none in the lowest 30 percent, -1 there.
     */
    private float getSpread(int height, int level) {
        if (level < height * 0.3F) {
            return -1.0F;
        }

        float radius = height / 2.0F;
        float offset = radius - level;
        float width = Math.abs(offset) >= radius ? 0.0F : ExtMath.sqrtf(radius * radius - offset * offset);
        return width * 0.5F;
    }

    /**
     * Layers of leaves, maxDistance high. The middle layers have radius (maxDistance + 1) / 2
     * and the lowest and the highest one less, so 5 gives 2, 3, 3, 3, 2.
     */
    private void setCluster(IMutableArea world, LocalPos pos) {
        int mid = Math.max(1, (this.maxDistance + 1) / 2);

        for (int dy = 0; dy < this.maxDistance; ++dy) {
            int radius = dy == 0 || dy == this.maxDistance - 1 ? mid - 1 : mid;
            int r2 = radius * radius + 1;

            for (int dx = -radius; dx <= radius; ++dx) {
                for (int dz = -radius; dz <= radius; ++dz) {
                    if (dx * dx + dz * dz <= r2) {
                        LocalPos leafPos = pos.add(dx, dy, dz);
                        Block existing = world.getState(leafPos).getBlock();

                        if (existing == BlockMap.air || existing.isLeaves() || existing.isReplaceable()) {
                            this.setBlockNotify(world, leafPos, this.leaves);
                        }
                    }
                }
            }
        }
    }

    /**
     * The number of steps along the line from start to end before the first cell that is not
     * air or leaves, or -1 when the whole line is free.
     */
    private int freeLength(IMutableArea world, LocalPos start, LocalPos end) {
        int dx = end.getX() - start.getX();
        int dy = end.getY() - start.getY();
        int dz = end.getZ() - start.getZ();
        int steps = Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz)));

        for (int i = 0; i <= steps; ++i) {
            double t = steps == 0 ? 0.0D : (double)i / (double)steps;
            LocalPos pos = new LocalPos(ExtMath.floord(start.getX() + 0.5D + dx * t), ExtMath.floord(start.getY() + 0.5D + dy * t), ExtMath.floord(start.getZ() + 0.5D + dz * t));
            Block block = world.getState(pos).getBlock();

            if (block != BlockMap.air && !block.isLeaves()) {
                return i;
            }
        }

        return -1;
    }

    /**
     * A line of logs, each turned along the axis the line runs along most.
     */
    private void setLine(IMutableArea world, LocalPos start, LocalPos end) {
        int dx = end.getX() - start.getX();
        int dy = end.getY() - start.getY();
        int dz = end.getZ() - start.getZ();
        int steps = Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz)));
        Axis axis = Math.abs(dy) >= steps ? Axis.Y : (Math.abs(dx) >= steps ? Axis.X : Axis.Z);
        State state = this.log.getBlock() instanceof BlockLog ? this.log.withProperty(Pillar.AXIS, axis) : this.log;

        for (int i = 0; i <= steps; ++i) {
            double t = steps == 0 ? 0.0D : (double)i / (double)steps;
            LocalPos pos = new LocalPos(ExtMath.floord(start.getX() + 0.5D + dx * t), ExtMath.floord(start.getY() + 0.5D + dy * t), ExtMath.floord(start.getZ() + 0.5D + dz * t));

            if (this.canBeReplaced(world.getState(pos).getBlock())) {
                this.setBlockNotify(world, pos, state);
            }
        }
    }
}
