/*
 * Whenever the creature has an attacker or is burning, RandomPos picks a nearby position and the
 * creature paths there at the given speed. The task runs until the navigator has no path, and
 * shouldExecute starts it again if the cause remains.
 */
package server.ai.task;

import common.util.Vec3;

import server.entity.living.Living;

/**
 * Runs to a random nearby position while hurt by someone or burning.
 */
public class EntityAIPanic extends EntityAIBase
{
    private final Living entity;
    private final double speed;
    private Vec3 target;

    public EntityAIPanic(Living entity, double speed)
    {
        super(entity.node);
        this.entity = entity;
        this.speed = speed;
        this.setMutexBits(1);
    }

    public boolean shouldExecute()
    {
        if(this.node.getAttackedBy() == null && !this.entity.isBurning())
            return false;
        this.target = RandomPos.findTarget(this.entity, 5, 4);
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
