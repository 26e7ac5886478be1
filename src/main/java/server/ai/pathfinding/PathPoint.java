package server.ai.pathfinding;

/**
 * One node of a path: the block position of the lowest corner of the entity's footprint, plus the
 * costs the search keeps for it.
 */
public class PathPoint
{
    public final int x;
    public final int y;
    public final int z;

    /** Cost of the best known way from the start */
    float cost;
    /** Estimated rest of the way to the target */
    float estimate;
    /** Extra cost for entering this node, e.g. for water or a closed door */
    float penalty;
    PathPoint previous;
    boolean closed;

    public PathPoint(int x, int y, int z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float distanceTo(PathPoint other)
    {
        float dx = other.x - this.x;
        float dy = other.y - this.y;
        float dz = other.z - this.z;
        return (float)Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public boolean equals(Object obj)
    {
        return obj instanceof PathPoint point && point.x == this.x && point.y == this.y && point.z == this.z;
    }

    public int hashCode()
    {
        return (this.y + this.z * 31) * 31 + this.x;
    }

    public String toString()
    {
        return this.x + ", " + this.y + ", " + this.z;
    }
}
