package server.ai.task;

import common.util.Random;

import server.ai.EntityMoveHelper;
import server.entity.living.Living;

/*******************************************************************************************************************
 * AIRandomFly
 *<p>
 * This AI Task will randomly fly the parent entity around the position if the move helper has finished moving.
 *
 *******************************************************************************************************************/
public class AIRandomFly extends EntityAIBase
{
    /** The entity we are attached to */
    private Living parentEntity;

    public AIRandomFly(Living entity)
    {
        super(entity.node);
        this.parentEntity = entity;
        this.setMutexBits(1);
    }

    /**
     * Returns whether the EntityAIBase should begin execution
     */
    public boolean shouldExecute()
    {
        EntityMoveHelper moveHelper = this.node.getMoveHelper();

        // An idle move helper always gets a new destination.
        if (!moveHelper.isUpdating()) {
            return true;
        }
        else
        {
            double dx = moveHelper.getX() - this.parentEntity.posX;
            double dy = moveHelper.getY() - this.parentEntity.posY;
            double dz = moveHelper.getZ() - this.parentEntity.posZ;
            double pos = dx * dx + dy * dy + dz * dz;
            // Also retargets when within 1 block of the current destination or more than 60 blocks
            // away (3600 = 60 squared).
            return pos < 1.0D || pos > 3600.0D;
        }
    }

    /**
     * Returns whether an in-progress EntityAIBase should continue executing
     */
    public boolean continueExecuting()
    {
        // One-shot: the destination is set in startExecuting and the task ends at once.
        return false;
    }

    /**
     * Execute a one shot task or start executing a continuous task
     */
    public void startExecuting()
    {
        Random random = this.parentEntity.getRNG();
        // floatv() * 2 - 1, scaled by 16, gives an offset of up to 16 blocks either way on each
        // axis. For example, 0.75 gives +8.
        double targetX = this.parentEntity.posX + (double)((random.floatv() * 2.0F - 1.0F) * 16.0F);
        double targetY = this.parentEntity.posY + (double)((random.floatv() * 2.0F - 1.0F) * 16.0F);
        double targetZ = this.parentEntity.posZ + (double)((random.floatv() * 2.0F - 1.0F) * 16.0F);
        this.node.getMoveHelper().setMoveTo(targetX, targetY, targetZ, 1.0D);
    }
}
