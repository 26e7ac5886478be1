/*
 * Pairs two persons (creatures with an AI that are neither players, animals nor monsters) for a
 * short talk. Now and then one without an attack target picks the nearest other such person within
 * 8 blocks sideways as partner. For 60 to 160 updates both are turned to face each other through
 * their look helpers, and the starter walks up to within 2 blocks. The talk ends early when the
 * partner dies, the starter gets an attack target or the two drift 12 blocks apart.
 */
package server.ai.task;

import java.util.List;

import common.data.CommonFlag;

import server.entity.living.Living;

/**
 * Now and then a person (neither animal nor monster) walks up to another one nearby, and both
 * face each other for a while as if talking.
 */
public class EntityAINpcInteract extends EntityAIBase
{
    private final Living entity;
    private Living partner;
    private int interactTime;

    public EntityAINpcInteract(Living entity)
    {
        super(entity.node);
        this.entity = entity;
        this.setMutexBits(3);
    }

    private static boolean isPerson(Living entity)
    {
        // A null node rules out entities without an AI, whose attack target and look helper are
        // used later; the filter below relies on this check coming before
        // e.node.getAttackTarget().
        return !entity.isPlayer() && entity.node != null && !entity.hasFlag(CommonFlag.ANIMAL) && !entity.hasFlag(CommonFlag.MONSTER);
    }

    public boolean shouldExecute()
    {
        if(!isPerson(this.entity) || this.node.getAttackTarget() != null || this.entity.isTalking() || !this.entity.getRNG().chance(200))
            return false;

        List<Living> list = this.entity.worldObj.getEntitiesWithinAABB(Living.class, this.entity.getEntityBoundingBox().expand(8.0D, 3.0D, 8.0D),
            e -> e != this.entity && e.isEntityAlive() && isPerson(e) && e.node.getAttackTarget() == null);
        this.partner = null;
        double best = Double.MAX_VALUE;

        for(Living e : list)
        {
            double dist = this.entity.getDistanceSqToEntity(e);
            if(dist < best)
            {
                best = dist;
                this.partner = e;
            }
        }

        return this.partner != null;
    }

    public boolean continueExecuting()
    {
        // 144 is 12 blocks squared.
        return this.interactTime > 0 && this.partner.isEntityAlive() && this.node.getAttackTarget() == null && this.entity.getDistanceSqToEntity(this.partner) < 144.0D;
    }

    public void startExecuting()
    {
        this.interactTime = this.entity.getRNG().range(60, 160);
    }

    public void resetTask()
    {
        this.partner = null;
        this.node.getNavigator().clearPathEntity();
    }

    public void updateTask()
    {
        --this.interactTime;
        this.node.getLookHelper().setLookPositionWithEntity(this.partner, 10.0F, this.entity.getVerticalFaceSpeed());
        this.partner.node.getLookHelper().setLookPositionWithEntity(this.entity, 10.0F, this.partner.getVerticalFaceSpeed());

        // Walks up to within 2 blocks and waits there.
        if(this.entity.getDistanceSqToEntity(this.partner) > 4.0D)
        {
            // The path is renewed only when interactTime is a multiple of 10, so once every 10
            // updates while too far away.
            if(this.interactTime % 10 == 0)
                this.node.getNavigator().tryMoveToEntityLiving(this.partner, 0.8D);
        }
        else
        {
            this.node.getNavigator().clearPathEntity();
        }
    }
}
