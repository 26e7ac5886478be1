/*
 * While the creature stands outside its home distance, shouldExecute asks RandomPos for a position
 * towards the home position and stores it in target. startExecuting paths there, and the task runs
 * until the navigator has no path left. If no position is found, the task does not start.
 */
package server.ai.task;

import common.util.LocalPos;
import common.util.Vec3;

import server.entity.living.Living;

/**
 * Walks back towards the home position whenever the creature is outside its home distance.
 */
public class EntityAIMoveTowardsRestriction extends EntityAIBase
{
    private final Living entity;
    private final double speed;
    private Vec3 target;

    public EntityAIMoveTowardsRestriction(Living entity, double speed)
    {
        super(entity.node);
        this.entity = entity;
        this.speed = speed;
        this.setMutexBits(1);
    }

    public boolean shouldExecute()
    {
        if(this.node.isWithinHomeDistanceCurrentPosition())
            return false;
        LocalPos home = this.node.getHomePosition();
        this.target = RandomPos.findTargetTowards(this.entity, 16, 7, new Vec3(home.getX(), home.getY(), home.getZ()));
        return this.target != null;
    }

    public boolean continueExecuting()
    {
        // Once the navigator has no path, the task ends, and the home distance is checked again on
        // the next start.
        return !this.node.getNavigator().noPath();
    }

    public void startExecuting()
    {
        this.node.getNavigator().tryMoveToXYZ(this.target.x, this.target.y, this.target.z, this.speed);
    }
}
