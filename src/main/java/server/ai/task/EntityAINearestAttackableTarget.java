package server.ai.task;

import java.util.List;
import java.util.function.Predicate;

import server.entity.living.Living;
import server.vars.Vars;

/**
 * Target task: picks the nearest living entity within pathing range that passes the selector. The
 * target is dropped when it dies, runs out of range or stays out of sight for three seconds.
 */
public class EntityAINearestAttackableTarget<T extends Living> extends EntityAIBase
{
    private final Living entity;
    private final int chance;
    private final boolean checkSight;
    private final boolean onlyNearby;
    private final Predicate<T> selector;
    private Living target;
    private int unseenTicks;

    /**
     * @param chance A search happens about once in this many checks, 0 searches on every check
     * @param checkSight Only targets in sight are picked
     * @param onlyNearby Only targets a path leads to are picked
     */
    public EntityAINearestAttackableTarget(Living entity, int chance, boolean checkSight, boolean onlyNearby, Predicate<T> selector)
    {
        super(entity.node);
        this.entity = entity;
        this.chance = chance;
        this.checkSight = checkSight;
        this.onlyNearby = onlyNearby;
        this.selector = selector;
        this.setMutexBits(1);
    }

    @SuppressWarnings("unchecked")
    public boolean shouldExecute()
    {
        if(!Vars.mobAttacks || (this.chance > 0 && !this.entity.getRNG().chance(this.chance)))
            return false;

        double range = this.entity.getPathingRange();
        // The selector runs first on every candidate, since it may have side effects of its own.
        List<Living> list = this.entity.worldObj.getEntitiesWithinAABB(Living.class, this.entity.getEntityBoundingBox().expand(range, 4.0D, range),
            e -> this.selector.test((T)e) && e != this.entity && e.isEntityAlive() && e.isVisibleTo(this.entity));
        this.target = null;
        double best = range * range;

        for(Living e : list)
        {
            double dist = this.entity.getDistanceSqToEntity(e);
            if(dist <= best && (!this.checkSight || this.node.getEntitySenses().canSee(e)) && (!this.onlyNearby || this.node.getNavigator().getPathToEntityLiving(e) != null))
            {
                best = dist;
                this.target = e;
            }
        }

        return this.target != null;
    }

    public boolean continueExecuting()
    {
        Living current = this.node.getAttackTarget();
        if(current == null || current != this.target || !current.isEntityAlive() || !Vars.mobAttacks)
            return false;
        double range = this.entity.getPathingRange();
        if(this.entity.getDistanceSqToEntity(current) > range * range)
            return false;
        if(!this.checkSight || this.node.getEntitySenses().canSee(current))
            this.unseenTicks = 0;
        else if(++this.unseenTicks > 60)
            return false;
        return true;
    }

    public void startExecuting()
    {
        this.unseenTicks = 0;
        this.node.setAttackTarget(this.target);
    }

    public void resetTask()
    {
        if(this.node.getAttackTarget() == this.target)
            this.node.setAttackTarget(null);
        this.target = null;
    }
}
