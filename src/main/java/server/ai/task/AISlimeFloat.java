/*
 * While the slime is in liquid or molten blocks, it asks for a jump on most updates and raises its
 * hop speed to 1.2.
 */
package server.ai.task;

import server.ai.SlimeMoveHelper;
import server.entity.living.Living;

/**
 * Makes a slime hop upwards in liquids, a little faster than on land.
 */
public class AISlimeFloat extends EntityAIBase
{
    private final Living slime;

    public AISlimeFloat(Living slimeIn)
    {
        super(slimeIn.node);
        this.slime = slimeIn;
        this.setMutexBits(5);
    }

    public boolean shouldExecute()
    {
        return this.slime.isInLiquid() || this.slime.isInMolten();
    }

    public void updateTask()
    {
        // This gives a jump on about four updates in five. The cast throws if the node's move
        // helper is not a SlimeMoveHelper.
        if(this.slime.getRNG().floatv() < 0.8F)
            this.node.getJumpHelper().setJumping();
        ((SlimeMoveHelper)this.node.getMoveHelper()).setSpeed(1.2D);
    }
}
