package server.ai.task;

import server.entity.living.Living;
import server.vars.Vars;

/**
 * Starts the fuse once the attack target comes within 3 blocks, and holds it while the target
 * stays within 7 blocks and in sight. Counting and the explosion happen in the entity's update.
 */
public class EntityAIExplode extends EntityAIBase
{
    private final Living entity;

    public EntityAIExplode(Living entity)
    {
        super(entity.node);
        this.entity = entity;
        this.setMutexBits(1);
    }

    public boolean shouldExecute()
    {
        Living target = this.node.getAttackTarget();
        return this.entity.getExplodeState() || (target != null && Vars.mobAttacks && this.entity.getDistanceSqToEntity(target) < 9.0D);
    }

    public void startExecuting()
    {
        this.node.getNavigator().clearPathEntity();
    }

    public void resetTask()
    {
        this.entity.setExplodeState(false);
    }

    public void updateTask()
    {
        Living target = this.node.getAttackTarget();
        this.entity.setExplodeState(target != null && Vars.mobAttacks && this.entity.getDistanceSqToEntity(target) <= 49.0D && this.node.getEntitySenses().canSee(target));
    }
}
