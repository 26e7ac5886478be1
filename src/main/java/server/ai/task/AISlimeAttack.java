/*
 * Keeps the slime attacking a living target for at most 300 continue checks. Each tick it faces
 * the target and passes that yaw to the slime move helper with acceleration. It stops early if the
 * target is gone or dead, or if mobAttacks is off.
 */
package server.ai.task;

import server.ai.SlimeMoveHelper;
import server.entity.living.Living;
import server.vars.Vars;

/**
 * Controls the duration the entity remains attacking a target.
 */
public class AISlimeAttack extends EntityAIBase
{
    private Living slime;
    private int attackTimer;

    public AISlimeAttack(Living slimeIn) {
        super(slimeIn.node);
        this.slime = slimeIn;
        this.setMutexBits(2);
    }

    public boolean shouldExecute()
    {
        Living target = node.getAttackTarget();
        return target == null ? false : (!target.isEntityAlive() ? false : Vars.mobAttacks);
    }

    public void startExecuting()
    {
        // Each new attack gets a fresh limit of 300.
        attackTimer = 300;
        super.startExecuting();
    }

    public boolean continueExecuting()
    {
        Living target = node.getAttackTarget();
        if(target == null) {
            return false;
        } else if(!target.isEntityAlive()) {
            return false;
        } else if(!Vars.mobAttacks) {
            return false;
        } else {
            // The timer is decremented before the check, so starting from 300 the 300th call
            // returns false.
            return --this.attackTimer > 0;
        }
    }

    public void updateTask()
    {
        // The yaw is passed to the move helper only after faceEntity has turned the slime. The
        // cast needs the node's move helper to be a SlimeMoveHelper, or it throws.
        slime.faceEntity(node.getAttackTarget(), 10.0F, 10.0F);
        ((SlimeMoveHelper)node.getMoveHelper()).setYawAccel(slime.rotYaw, true);
    }
}
