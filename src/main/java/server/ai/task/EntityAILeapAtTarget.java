package server.ai.task;

import common.util.ExtMath;

import server.entity.living.Living;

/**
 * Leaps at the attack target from 2 to 4 blocks away, now and then.
 */
public class EntityAILeapAtTarget extends EntityAIBase
{
    private final Living entity;
    private final float leapMotionY;

    public EntityAILeapAtTarget(Living entity, float leapMotionY)
    {
        super(entity.node);
        this.entity = entity;
        this.leapMotionY = leapMotionY;
        this.setMutexBits(5);
    }

    public boolean shouldExecute()
    {
        Living target = this.node.getAttackTarget();
        if(target == null || !this.entity.onGround)
            return false;
        double dist = this.entity.getDistanceSqToEntity(target);
        return dist >= 4.0D && dist <= 16.0D && this.entity.getRNG().chance(5);
    }

    public boolean continueExecuting()
    {
        return !this.entity.onGround;
    }

    public void startExecuting()
    {
        Living target = this.node.getAttackTarget();
        double dx = target.posX - this.entity.posX;
        double dz = target.posZ - this.entity.posZ;
        float dist = ExtMath.sqrtd(dx * dx + dz * dz);
        // Half a block per update towards the target, plus a fifth of the current motion.
        this.entity.motionX += dx / dist * 0.5D * 0.8D + this.entity.motionX * 0.2D;
        this.entity.motionZ += dz / dist * 0.5D * 0.8D + this.entity.motionZ * 0.2D;
        this.entity.motionY = this.leapMotionY;
    }
}
