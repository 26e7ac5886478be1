package server.ai.task;

import server.entity.living.Living;

/**
 * Lets a creature of the water dive and rise: in liquid it holds the height of its move target, or
 * of its attack target while it has none, instead of floating up.
 */
public class EntityAISwimNavigate extends EntityAIBase
{
    private final Living entity;

    public EntityAISwimNavigate(Living entity)
    {
        super(entity.node);
        this.entity = entity;
        this.setMutexBits(4);
    }

    public boolean shouldExecute()
    {
        return this.entity.isInLiquid();
    }

    public void updateTask()
    {
        Living target = this.node.getAttackTarget();
        double y = target != null ? target.posY : (this.node.getMoveHelper().isUpdating() || !this.node.getNavigator().noPath() ? this.node.getMoveHelper().getY() : this.entity.posY);
        double dy = y - this.entity.posY;

        // Liquid pulls down by 0.02 per update, so 0.02 holds the height, 0.04 rises and nothing
        // sinks.
        this.entity.motionY += dy > 0.1D ? 0.04D : (dy < -0.1D ? 0.0D : 0.02D);
    }
}
