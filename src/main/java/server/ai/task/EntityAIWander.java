/*
 * shouldExecute rolls the chance and asks RandomPos for a spot up to 10 blocks away horizontally
 * and 7 vertically. startExecuting hands that spot to the navigator, and the task keeps running
 * for as long as the navigator still has a path.
 */
package server.ai.task;

import common.util.Vec3;

import server.entity.living.Living;

/**
 * Now and then walks to a random position up to 10 blocks away.
 */
public class EntityAIWander extends EntityAIBase
{
    private final Living entity;
    private final double speed;
    private Vec3 target;

    public EntityAIWander(Living entity, double speed)
    {
        super(entity.node);
        this.entity = entity;
        this.speed = speed;
        this.setMutexBits(1);
    }

    public boolean shouldExecute()
    {
        // About once in 120 checks.
        if(!this.entity.getRNG().chance(120))
            return false;
        // Null when none of the tries qualified, and then the task does not start.
        this.target = RandomPos.findTarget(this.entity, 10, 7);
        return this.target != null;
    }

    public boolean continueExecuting()
    {
        return !this.node.getNavigator().noPath();
    }

    public void startExecuting()
    {
        this.node.getNavigator().tryMoveToXYZ(this.target.x, this.target.y, this.target.z, this.speed);
    }
}
