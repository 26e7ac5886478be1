package server.ai.pathfinding;

import common.util.ExtMath;
import common.util.MutablePos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import server.block.Block;
import server.block.BlockFire;
import server.block.artificial.BlockFence;
import server.block.artificial.BlockWall;
import server.block.tech.BlockDoor;
import server.block.tech.BlockFenceGate;
import server.entity.living.Living;
import server.world.IBlockArea;

/*******************************************************************************************************************
 * PathFinder
 *<p>
 * A* search over the block grid for a walking entity. A node is the lowest corner of the blocks the entity's
 * footprint covers. From each node the search steps to the four horizontal neighbours, one block up where the
 * neighbour is blocked and the entity can jump, or down as far as the entity may fall. One instance serves one
 * search.
 *
 *******************************************************************************************************************/
public class PathFinder
{
    private static final int OPEN = 0;
    private static final int BLOCKED = 1;
    private static final int FENCE = 2;
    private static final int DANGER = 3;
    private static final int WATER = 4;
    private static final int DOOR = 5;

    /** The search gives up after this many expanded nodes and takes the best one found so far. */
    private static final int MAX_NODES = 2000;
    private static final int[][] SIDES = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};

    private final IBlockArea area;
    private final int sizeX;
    private final int sizeY;
    private final int sizeZ;
    private final int maxFall;
    private final boolean breakDoors;
    private final boolean avoidsWater;
    private final MutablePos pos = new MutablePos();
    private final Map<Long, PathPoint> points = new HashMap<Long, PathPoint>();
    private final PriorityQueue<PathPoint> open = new PriorityQueue<PathPoint>((a, b) -> Float.compare(a.cost + a.estimate, b.cost + b.estimate));

    /**
     * @param breakDoors Closed doors that are not magnetic count as passable
     * @param avoidsWater Water is never entered
     */
    public PathFinder(IBlockArea area, Living entity, boolean breakDoors, boolean avoidsWater)
    {
        this.area = area;
        // A width of 0.6 covers one block, 1.4 covers two.
        this.sizeX = this.sizeZ = (int)(entity.width + 1.0F);
        this.sizeY = ExtMath.ceilf(entity.height);
        this.maxFall = entity.node != null ? entity.node.getMaxFallHeight() : 3;
        this.breakDoors = breakDoors;
        this.avoidsWater = avoidsWater;
    }

    public int getSizeX()
    {
        return this.sizeX;
    }

    /**
     * Searches from the start node towards the target node, staying within range blocks of the start. If the
     * target can't be reached, the path leads to the node that came closest to it. Returns null when no step
     * away from the start is possible.
     */
    public PathEntity findPath(int x, int y, int z, int tx, int ty, int tz, float range)
    {
        PathPoint start = this.getPoint(x, y, z);
        PathPoint target = new PathPoint(tx, ty, tz);
        start.cost = 0.0F;
        start.estimate = start.distanceTo(target);
        this.open.add(start);
        PathPoint best = start;
        float rangeSq = range * range;

        for(int n = 0; n < MAX_NODES && !this.open.isEmpty(); ++n)
        {
            PathPoint current = this.open.poll();
            current.closed = true;

            if(current.equals(target))
            {
                best = current;
                break;
            }

            if(current.estimate < best.estimate)
                best = current;

            for(PathPoint next : this.getNeighbours(current))
            {
                if(next.closed)
                    continue;
                float dx = next.x - x;
                float dy = next.y - y;
                float dz = next.z - z;
                if(dx * dx + dy * dy + dz * dz > rangeSq)
                    continue;

                float cost = current.cost + current.distanceTo(next) + next.penalty;
                if(cost < next.cost)
                {
                    // Removed and added again, because the queue does not notice changed costs.
                    this.open.remove(next);
                    next.cost = cost;
                    next.estimate = next.distanceTo(target);
                    next.previous = current;
                    this.open.add(next);
                }
            }
        }

        if(best == start)
            return null;

        List<PathPoint> list = new ArrayList<PathPoint>();
        for(PathPoint point = best; point != start; point = point.previous)
        {
            list.add(0, point);
        }
        return new PathEntity(list.toArray(new PathPoint[list.size()]));
    }

    private PathPoint getPoint(int x, int y, int z)
    {
        // 26 bits for x and z and 12 for y are enough for one search area.
        long key = (x & 0x3FFFFFFL) << 38 | (z & 0x3FFFFFFL) << 12 | y & 0xFFFL;
        PathPoint point = this.points.get(key);
        if(point == null)
        {
            point = new PathPoint(x, y, z);
            point.cost = Float.MAX_VALUE;
            this.points.put(key, point);
        }
        return point;
    }

    private List<PathPoint> getNeighbours(PathPoint current)
    {
        List<PathPoint> list = new ArrayList<PathPoint>(4);
        // Jumping onto a block needs one more block of room above the current node.
        int above = this.getType(current.x, current.y + 1, current.z);
        boolean canJump = above == OPEN || above == WATER || above == DOOR;

        for(int[] side : SIDES)
        {
            PathPoint point = this.getSafePoint(current.x + side[0], current.y, current.z + side[1], canJump);
            if(point != null)
                list.add(point);
        }
        return list;
    }

    /**
     * The node the entity ends up on when stepping to x, z from height y: one block up onto an obstacle, or
     * down to the ground or the water surface below.
     */
    private PathPoint getSafePoint(int x, int y, int z, boolean canJump)
    {
        int type = this.getType(x, y, z);

        if(type == BLOCKED && canJump)
            type = this.getType(x, ++y, z);
        if(type != OPEN && type != WATER && type != DOOR)
            return null;
        if(type == WATER && this.avoidsWater)
            return null;

        // Liquid carries the entity, so the node stays at the water and does not fall further.
        for(int fall = 0; type != WATER; ++fall)
        {
            int below = this.getType(x, y - 1, z);
            if(below == BLOCKED)
                break;
            if(below == FENCE || below == DANGER || (below == WATER && this.avoidsWater) || fall >= this.maxFall || y <= -1536)
                return null;
            --y;
            type = below;
        }

        PathPoint point = this.getPoint(x, y, z);
        point.penalty = type == WATER ? 1.0F : (type == DOOR ? 0.5F : 0.0F);
        return point;
    }

    /**
     * What fills the space the entity would take at this node. Fences and walls are kept apart from other
     * obstacles, because they are too high to stand on; lava and fire count as danger.
     */
    private int getType(int x, int y, int z)
    {
        boolean water = false;
        boolean door = false;

        for(int bx = x; bx < x + this.sizeX; ++bx)
        {
            for(int by = y; by < y + this.sizeY; ++by)
            {
                for(int bz = z; bz < z + this.sizeZ; ++bz)
                {
                    this.pos.set(bx, by, bz);
                    Block block = this.area.getState(this.pos).getBlock();

                    if(block instanceof BlockDoor)
                    {
                        if(!block.isPassable(this.area, this.pos))
                        {
                            if(!this.breakDoors || block.isMagnetic())
                                return BLOCKED;
                            door = true;
                        }
                    }
                    else if(block.isLiquid())
                    {
                        if(block.isHotLiquid())
                            return DANGER;
                        water = true;
                    }
                    else if(block instanceof BlockFire)
                    {
                        return DANGER;
                    }
                    else if(!block.isPassable(this.area, this.pos))
                    {
                        return block instanceof BlockFence || block instanceof BlockWall || block instanceof BlockFenceGate ? FENCE : BLOCKED;
                    }
                }
            }
        }

        return water ? WATER : (door ? DOOR : OPEN);
    }
}
