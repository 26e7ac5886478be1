/*
 * shouldExecute rolls the chance and then picks the attack target or the nearest living entity of
 * the watched type. startExecuting sets lookTime, and updateTask turns the head and counts it
 * down. continueExecuting stops the watch when the entity dies, leaves range or time runs out, and
 * resetTask drops it.
 */
package server.ai.task;

import java.util.List;

import server.entity.Entity;
import server.entity.living.Living;

/**
 * Now and then looks at the nearest entity of a type for two to four seconds, or at the attack
 * target while there is one. Without a type, any living entity is watched.
 */
public class EntityAIWatchClosest extends EntityAIBase
{
    protected final Living entity;
    /** The entity being watched */
    protected Entity closestEntity;
    protected final float maxDistance;
    private final Class<? extends Entity> watchedClass;
    private final float chance;
    private int lookTime;

    public EntityAIWatchClosest(Living entity, Class<? extends Entity> watchTarget, float maxDistance)
    {
        this(entity, watchTarget, maxDistance, 0.02F);
    }

    /**
     * @param chance Probability per check to start watching, 1 always starts
     */
    public EntityAIWatchClosest(Living entity, Class<? extends Entity> watchTarget, float maxDistance, float chance)
    {
        super(entity.node);
        this.entity = entity;
        // A null type widens the search to every living entity.
        this.watchedClass = watchTarget == null ? Living.class : watchTarget;
        this.maxDistance = maxDistance;
        this.chance = chance;
        // Mutex bit 2 only, so moving tasks may run alongside; EntityAIWatchClosest2 adds bit 1.
        this.setMutexBits(2);
    }

    public boolean shouldExecute()
    {
        // With the default 0.02, only about one check in 50 goes on.
        if(this.entity.getRNG().floatv() >= this.chance)
            return false;

        if(this.node.getAttackTarget() != null)
        {
            this.closestEntity = this.node.getAttackTarget();
            return true;
        }

        // The box reaches maxDistance sideways but only 3 blocks up and down; the creature itself
        // and dead entities are left out.
        List<? extends Entity> list = this.entity.worldObj.getEntitiesWithinAABB(this.watchedClass, this.entity.getEntityBoundingBox().expand(this.maxDistance, 3.0D, this.maxDistance),
            e -> e != this.entity && e.isEntityAlive());
        this.closestEntity = null;
        double best = Double.MAX_VALUE;

        for(Entity e : list)
        {
            double dist = e.getDistanceSqToEntity(this.entity);
            // A strict comparison, so among equally near entities the first in the list wins.
            if(dist < best)
            {
                best = dist;
                this.closestEntity = e;
            }
        }

        return this.closestEntity != null;
    }

    public boolean continueExecuting()
    {
        // Squared distances are compared, so a maxDistance of 8 allows up to 64.
        return this.closestEntity.isEntityAlive() && this.entity.getDistanceSqToEntity(this.closestEntity) <= this.maxDistance * this.maxDistance && this.lookTime > 0;
    }

    public void startExecuting()
    {
        // Sets the watch to last between 40 and 80 updates.
        this.lookTime = this.entity.getRNG().excl(40, 80);
    }

    public void resetTask()
    {
        this.closestEntity = null;
    }

    public void updateTask()
    {
        this.node.getLookHelper().setLookPositionWithEntity(this.closestEntity, 10.0F, this.entity.getVerticalFaceSpeed());
        --this.lookTime;
    }
}
