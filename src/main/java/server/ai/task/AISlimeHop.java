package server.ai.task;

import server.ai.SlimeMoveHelper;
import server.entity.living.Living;

/**
 * Keeps a slime hopping forward in the direction its move helper faces.
 */
public class AISlimeHop extends EntityAIBase
{
    public AISlimeHop(Living slimeIn)
    {
        super(slimeIn.node);
        this.setMutexBits(5);
    }

    public boolean shouldExecute()
    {
        return true;
    }

    public void updateTask()
    {
        ((SlimeMoveHelper)this.node.getMoveHelper()).setSpeed(1.0D);
    }
}
