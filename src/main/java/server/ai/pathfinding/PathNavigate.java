package server.ai.pathfinding;

import common.util.Vec3;

import server.entity.Entity;
import server.entity.living.Living;
import server.world.World;

/*******************************************************************************************************************
 * PathNavigate
 *<p>
 * Finds paths for an entity and walks it along the current one by feeding the next point to its move helper on
 * every update. A path that makes no progress for 100 updates is dropped.
 *
 *******************************************************************************************************************/
public abstract class PathNavigate
{
    protected final Living entity;
    protected final World world;
    protected PathEntity currentPath;
    protected double speed;

    private int totalTicks;
    private int ticksAtLastPos;
    private Vec3 lastPosCheck = new Vec3(0.0D, 0.0D, 0.0D);

    public PathNavigate(Living entity, World world)
    {
        this.entity = entity;
        this.world = world;
    }

    /**
     * Searches a path from the entity's position to the given one, or returns null.
     */
    protected abstract PathEntity findPath(double x, double y, double z);

    /**
     * Whether the entity is in a state where it can start or follow a path.
     */
    protected abstract boolean canNavigate();

    /**
     * The position of the entity as the path follower sees it.
     */
    protected abstract Vec3 getEntityPosition();

    public void setSpeed(double speed)
    {
        this.speed = speed;
    }

    public float getPathSearchRange()
    {
        return this.entity.getPathingRange();
    }

    public PathEntity getPathToXYZ(double x, double y, double z)
    {
        return this.canNavigate() ? this.findPath(x, y, z) : null;
    }

    public PathEntity getPathToEntityLiving(Entity target)
    {
        return this.getPathToXYZ(target.posX, target.getEntityBoundingBox().minY, target.posZ);
    }

    public boolean tryMoveToXYZ(double x, double y, double z, double speed)
    {
        return this.setPath(this.getPathToXYZ(x, y, z), speed);
    }

    public boolean tryMoveToEntityLiving(Entity target, double speed)
    {
        return this.setPath(this.getPathToEntityLiving(target), speed);
    }

    /**
     * Replaces the current path, unless the new one has the same points. A null or empty path clears it.
     */
    public boolean setPath(PathEntity path, double speed)
    {
        if(path == null || path.getCurrentPathLength() == 0)
        {
            this.currentPath = null;
            return false;
        }

        if(!path.isSamePath(this.currentPath))
            this.currentPath = path;
        this.speed = speed;
        this.ticksAtLastPos = this.totalTicks;
        this.lastPosCheck = this.getEntityPosition();
        return true;
    }

    public PathEntity getPath()
    {
        return this.currentPath;
    }

    public void onUpdateNavigation()
    {
        ++this.totalTicks;

        if(this.isPathDone())
            return;

        if(this.canNavigate())
            this.pathFollow();

        if(this.isPathDone())
            return;

        Vec3 target = this.currentPath.getPosition(this.entity);
        this.entity.node.getMoveHelper().setMoveTo(target.x, target.y, target.z, this.speed);
    }

    /**
     * Moves on to the next point once the entity stands close enough to the current one.
     */
    protected void pathFollow()
    {
        Vec3 pos = this.getEntityPosition();
        Vec3 target = this.currentPath.getPosition(this.entity);
        double dx = target.x - pos.x;
        double dz = target.z - pos.z;
        double dy = target.y - pos.y;
        // A 0.6 wide entity counts as there within 0.65 blocks horizontally.
        double reach = this.entity.width * 0.5F + 0.35D;

        if(dx * dx + dz * dz < reach * reach && (Math.abs(dy) < 1.0D || this.entity.isInLiquid()))
            this.currentPath.incrementPathIndex();

        if(this.totalTicks - this.ticksAtLastPos > 100)
        {
            // Less than 1.5 blocks of progress in 100 updates means the entity is stuck.
            if(pos.distanceSq(this.lastPosCheck) < 2.25D)
                this.clearPathEntity();
            this.ticksAtLastPos = this.totalTicks;
            this.lastPosCheck = pos;
        }
    }

    private boolean isPathDone()
    {
        return this.currentPath == null || this.currentPath.isFinished();
    }

    public boolean noPath()
    {
        return this.isPathDone();
    }

    public void clearPathEntity()
    {
        this.currentPath = null;
    }
}
