/*
 * Each check starts the task with a 2 percent chance. startExecuting picks a random horizontal
 * direction and a duration between 20 and 40 updates, and each update keeps the look on a point
 * one block from the eyes in that direction until idleTime falls below zero.
 */
package server.ai.task;

import server.entity.living.Living;

/**
 * Now and then looks in a random direction for a second or two.
 */
public class EntityAILookIdle extends EntityAIBase
{
    private final Living entity;
    private double lookX;
    private double lookZ;
    private int idleTime;

    public EntityAILookIdle(Living entity)
    {
        super(entity.node);
        this.entity = entity;
        this.setMutexBits(3);
    }

    public boolean shouldExecute()
    {
        return this.entity.getRNG().floatv() < 0.02F;
    }

    public boolean continueExecuting()
    {
        return this.idleTime >= 0;
    }

    public void startExecuting()
    {
        // The cosine and sine of one angle form a unit vector, so the look point always sits one
        // block away horizontally.
        double angle = Math.PI * 2.0D * this.entity.getRNG().doublev();
        this.lookX = Math.cos(angle);
        this.lookZ = Math.sin(angle);
        this.idleTime = this.entity.getRNG().excl(20, 40);
    }

    public void updateTask()
    {
        --this.idleTime;
        this.node.getLookHelper().setLookPosition(this.entity.posX + this.lookX, this.entity.posY + this.entity.getEyeHeight(), this.entity.posZ + this.lookZ, 10.0F, this.entity.getVerticalFaceSpeed());
    }
}
