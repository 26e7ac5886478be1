package server.ai.task;

import server.entity.living.Living;

/**
 * Keeps the creature afloat by swimming up in liquids.
 */
public class EntityAISwimming extends EntityAIBase
{
    private final Living entity;

    public EntityAISwimming(Living entity)
    {
        super(entity.node);
        this.entity = entity;
        this.setMutexBits(4);
    }

    public boolean shouldExecute()
    {
        return this.entity.isInLiquid() || this.entity.isInMolten();
    }

    public void updateTask()
    {
        // Strokes on four updates of five on average.
        if(this.entity.getRNG().floatv() < 0.8F)
            this.node.getJumpHelper().setJumping();
    }
}
