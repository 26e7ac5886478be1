package server.ai.task;

import server.entity.living.Living;
import server.vars.Vars;

/**
 * Target task: fights back against the last entity that hurt the creature, if it may counter it.
 * The target is dropped when it dies, runs out of pathing range or stays out of sight for three
 * seconds.
 */
public class EntityAIHurt extends EntityAIBase
{
    private final Living entity;
    private Living target;
    /** The attack time of the hit answered last, so each hit starts the task only once */
    private int revengeTime;
    private int unseenTicks;

    public EntityAIHurt(Living entity)
    {
        super(entity.node);
        this.entity = entity;
        this.setMutexBits(1);
    }

    public boolean shouldExecute()
    {
        Living attacker = this.node.getAttackedBy();
        return attacker != null && this.node.getAttackedTime() != this.revengeTime && Vars.mobAttacks && attacker != this.entity && attacker.isEntityAlive()
            && attacker.isVisibleTo(this.entity) && this.node.canCounter(attacker);
    }

    public boolean continueExecuting()
    {
        Living current = this.node.getAttackTarget();
        if(current == null || current != this.target || !current.isEntityAlive() || !Vars.mobAttacks)
            return false;
        double range = this.entity.getPathingRange();
        if(this.entity.getDistanceSqToEntity(current) > range * range)
            return false;
        if(this.node.getEntitySenses().canSee(current))
            this.unseenTicks = 0;
        else if(++this.unseenTicks > 60)
            return false;
        return true;
    }

    public void startExecuting()
    {
        this.target = this.node.getAttackedBy();
        this.revengeTime = this.node.getAttackedTime();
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
