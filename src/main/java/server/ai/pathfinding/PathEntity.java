package server.ai.pathfinding;

import common.util.Vec3;

import server.entity.Entity;

/**
 * A found path: the points from the first step to the end, and the index of the point the entity
 * walks to next.
 */
public class PathEntity
{
    private final PathPoint[] points;
    private int index;

    public PathEntity(PathPoint[] points)
    {
        this.points = points;
    }

    public void incrementPathIndex()
    {
        ++this.index;
    }

    public boolean isFinished()
    {
        return this.index >= this.points.length;
    }

    public PathPoint getPathPointFromIndex(int index)
    {
        return this.points[index];
    }

    public int getCurrentPathLength()
    {
        return this.points.length;
    }

    public int getCurrentPathIndex()
    {
        return this.index;
    }

    /**
     * The point the entity's middle has to reach: the centre of its footprint on top of the node.
     * For example, a 1.4 wide entity covers 2 blocks, so the centre lies one block in.
     */
    public Vec3 getVectorFromIndex(Entity entity, int index)
    {
        double offset = (int)(entity.width + 1.0F) * 0.5D;
        PathPoint point = this.points[index];
        return new Vec3(point.x + offset, point.y, point.z + offset);
    }

    public Vec3 getPosition(Entity entity)
    {
        return this.getVectorFromIndex(entity, this.index);
    }

    public boolean isSamePath(PathEntity other)
    {
        if(other == null || other.points.length != this.points.length)
            return false;
        for(int i = 0; i < this.points.length; ++i)
        {
            if(!this.points[i].equals(other.points[i]))
                return false;
        }
        return true;
    }
}
