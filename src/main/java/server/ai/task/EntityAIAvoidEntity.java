/*
 * shouldExecute picks the nearest seen, living entity that passes the selector. It then asks
 * RandomPos for a spot away from that entity and builds a path to it ahead of time. startExecuting
 * hands that path to the navigator at farSpeed, and updateTask switches the speed by distance. The
 * task ends once the navigator has no path left.
 */
package server.ai.task;

import java.util.List;
import java.util.function.Predicate;

import common.util.Vec3;

import server.ai.pathfinding.PathEntity;
import server.entity.living.Living;

/**
 * Runs away from the nearest visible entity that passes the selector within the given distance,
 * faster while it is within 7 blocks.
 */
public class EntityAIAvoidEntity<T extends Living> extends EntityAIBase
{
    private final Living entity;
    private final Predicate<T> selector;
    private final float avoidDistance;
    private final double farSpeed;
    private final double nearSpeed;
    /**
     * This is set by shouldExecute and cleared by resetTask. While it is null, updateTask leaves
     * the speed alone.
     */
    protected T closestLivingEntity;
    /**
     * The path is built in shouldExecute and used only by startExecuting, so those two must run in
     * that order.
     */
    private PathEntity path;

    public EntityAIAvoidEntity(Living entity, Predicate<T> selector, float avoidDistance, double farSpeed, double nearSpeed)
    {
        super(entity.node);
        this.entity = entity;
        this.selector = selector;
        this.avoidDistance = avoidDistance;
        this.farSpeed = farSpeed;
        this.nearSpeed = nearSpeed;
        this.setMutexBits(1);
    }

    @SuppressWarnings("unchecked")
    public boolean shouldExecute()
    {
        // The search box grows by avoidDistance along x and z but only by 3 along y. The unchecked
        // cast lets the selector test every living entity as T.
        List<Living> list = this.entity.worldObj.getEntitiesWithinAABB(Living.class, this.entity.getEntityBoundingBox().expand(this.avoidDistance, 3.0D, this.avoidDistance),
            e -> e.isEntityAlive() && this.selector.test((T)e) && this.node.getEntitySenses().canSee(e));
        this.closestLivingEntity = null;
        // After the loop this holds the squared distance to the closest match, and the spot check
        // below compares against it.
        double best = Double.MAX_VALUE;

        for(Living e : list)
        {
            double dist = this.entity.getDistanceSqToEntity(e);
            if(dist < best)
            {
                best = dist;
                this.closestLivingEntity = (T)e;
            }
        }

        if(this.closestLivingEntity == null)
            return false;

        // The result can be null, which stops the task from starting.
        Vec3 target = RandomPos.findTargetAwayFrom(this.entity, 16, 7, new Vec3(this.closestLivingEntity.posX, this.closestLivingEntity.posY, this.closestLivingEntity.posZ));
        // The spot has to lie farther from the threat than the creature is now.
        if(target == null || this.closestLivingEntity.getDistanceSq(target.x, target.y, target.z) < best)
            return false;
        // A null path, for example when the navigator cannot navigate at the moment, keeps the
        // task from starting.
        this.path = this.node.getNavigator().getPathToXYZ(target.x, target.y, target.z);
        return this.path != null;
    }

    public boolean continueExecuting()
    {
        // The task ends when the navigator's path is finished or cleared, not when the threat
        // leaves.
        return !this.node.getNavigator().noPath();
    }

    public void startExecuting()
    {
        this.node.getNavigator().setPath(this.path, this.farSpeed);
    }

    public void resetTask()
    {
        this.closestLivingEntity = null;
    }

    public void updateTask()
    {
        // 49 is 7 squared: at 6 blocks (36) the speed is nearSpeed, and at 8 blocks (64) it is
        // farSpeed.
        if(this.closestLivingEntity != null)
            this.node.getNavigator().setSpeed(this.entity.getDistanceSqToEntity(this.closestLivingEntity) < 49.0D ? this.nearSpeed : this.farSpeed);
    }
}
