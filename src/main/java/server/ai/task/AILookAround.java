package server.ai.task;

import common.util.ExtMath;

import server.entity.living.Living;

/*******************************************************************************************************************
 * AILookAround
 *
 * This AI Task turns the entity to face its direction of motion, or its attack target when that is within range.
 *
 *******************************************************************************************************************/
public class AILookAround extends EntityAIBase
{
    /** The entity we are attached to */
    private Living parentEntity;

    public AILookAround(Living entity)
    {
        super(entity.node);
        this.parentEntity = entity;
        this.setMutexBits(2);
    }

    /**
     * Returns whether the Task should begin execution.
     */
    public boolean shouldExecute()
    {
        // Always eligible. Whether it runs depends only on mutex bit 2.
        return true;
    }

    /**
     * Updates the task
     */
    public void updateTask()
    {
        if (node.getAttackTarget() == null)
        {
            // Yaw from motion: negated atan2(x, z) in degrees. For example, moving along +Z gives
            // 0 and along +X gives -90.
            this.parentEntity.rotYaw = -((float) ExtMath.atan2(this.parentEntity.motionX, this.parentEntity.motionZ)) * 180.0F / (float)Math.PI;
            this.parentEntity.yawOffset = this.parentEntity.rotYaw;
        }
        else
        {
            Living target = node.getAttackTarget();
            // Compared squared to avoid a square root. A target 64 or more blocks away leaves the
            // yaw unchanged.
            double range = (double)64.0F;

            if(target.getDistanceSqToEntity(this.parentEntity) < range * range)
            {
                double dx = target.posX - this.parentEntity.posX;
                double dz = target.posZ - this.parentEntity.posZ;
                this.parentEntity.rotYaw = -((float) ExtMath.atan2(dx, dz)) * 180.0F / (float)Math.PI;
                this.parentEntity.yawOffset = this.parentEntity.rotYaw;
            }
        }
    }
}
