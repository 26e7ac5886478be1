/*
 * Makes a young creature (negative growing age) walk towards the nearest living grown creature of
 * its own species. shouldExecute picks that creature and stores it in parent, continueExecuting
 * keeps going while the distance stays between 3 and 16 blocks, updateTask renews the path every
 * 10 updates, and resetTask clears parent.
 */
package server.ai.task;

import java.util.List;

import server.entity.living.Living;

/**
 * A young creature follows the nearest grown one of its species while it is between 3 and 16
 * blocks away.
 */
public class EntityAIFollowParent extends EntityAIBase
{
    private final Living entity;
    private final double speed;
    private Living parent;
    private int delay;

    public EntityAIFollowParent(Living entity, double speed)
    {
        super(entity.node);
        this.entity = entity;
        this.speed = speed;
        this.setMutexBits(1);
    }

    public boolean shouldExecute()
    {
        // A growing age of zero or more means the creature is grown and follows nobody.
        if(this.entity.getGrowingAge() >= 0)
            return false;

        List<Living> list = this.entity.worldObj.getEntitiesWithinAABB(Living.class, this.entity.getEntityBoundingBox().expand(8.0D, 4.0D, 8.0D),
            e -> e != this.entity && e.getSpecies() == this.entity.getSpecies() && e.getGrowingAge() >= 0 && e.isEntityAlive());
        Living nearest = null;
        double best = Double.MAX_VALUE;

        for(Living e : list)
        {
            double dist = this.entity.getDistanceSqToEntity(e);
            if(dist < best)
            {
                best = dist;
                nearest = e;
            }
        }

        // Within 3 blocks the parent is close enough already.
        if(nearest == null || best < 9.0D)
            return false;
        this.parent = nearest;
        return true;
    }

    public boolean continueExecuting()
    {
        if(this.entity.getGrowingAge() >= 0 || !this.parent.isEntityAlive())
            return false;
        // The distances are squared: 9 is 3 blocks and 256 is 16 blocks, so at 2 blocks (4) or 17
        // blocks (289) the task stops.
        double dist = this.entity.getDistanceSqToEntity(this.parent);
        return dist >= 9.0D && dist <= 256.0D;
    }

    public void startExecuting()
    {
        // Starting at zero lets the first updateTask decrement to -1 and path at once, instead of
        // waiting 10 updates.
        this.delay = 0;
    }

    public void resetTask()
    {
        this.parent = null;
    }

    public void updateTask()
    {
        if(--this.delay <= 0)
        {
            this.delay = 10;
            this.node.getNavigator().tryMoveToEntityLiving(this.parent, this.speed);
        }
    }
}
