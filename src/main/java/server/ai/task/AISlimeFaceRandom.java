package server.ai.task;

import server.ai.SlimeMoveHelper;
import server.entity.living.Living;

/**
 * Turns a slime towards a random yaw from time to time while it has no attack target.
 */
public class AISlimeFaceRandom extends EntityAIBase
{
    private Living slime;
    private float destYaw;
    private int faceTimer;

    public AISlimeFaceRandom(Living slimeIn)
    {
        super(slimeIn.node);
        slime = slimeIn;
        setMutexBits(2);
    }

    public boolean shouldExecute() {
        // Only turns while on the ground, in liquid or in molten blocks, and only without a
        // target.
        return node.getAttackTarget() == null && (slime.onGround || slime.isInLiquid() || slime.isInMolten());
    }

    public void updateTask()
    {
        // faceTimer starts at 0, so the first update picks a yaw at once.
        if (--faceTimer <= 0)
        {
            faceTimer = slime.getRNG().excl(40, 100);
            // Picks a new yaw from zrange(360) and holds it for 40 to 100 updates. The slime uses
            // the normal, unaccelerated jump delay.
            destYaw = slime.getRNG().zrange(360);
        }

        ((SlimeMoveHelper)node.getMoveHelper()).setYawAccel(destYaw, false);
    }
}
