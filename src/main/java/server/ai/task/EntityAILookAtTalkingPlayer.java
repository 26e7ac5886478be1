package server.ai.task;

import server.entity.living.Living;

/**
 * Stands still and faces the player talking to the creature. The conversation ends after five
 * seconds, or earlier when the player leaves.
 */
public class EntityAILookAtTalkingPlayer extends EntityAIBase
{
    private final Living entity;
    private int talkTime;

    public EntityAILookAtTalkingPlayer(Living entity)
    {
        super(entity.node);
        this.entity = entity;
        this.setMutexBits(5);
    }

    public boolean shouldExecute()
    {
        Living player = this.entity.getTalking();
        if(player == null)
            return false;
        // Players that died, left the world or walked more than 8 blocks away end the talk.
        if(!player.isEntityAlive() || player.worldObj != this.entity.worldObj || this.entity.getDistanceSqToEntity(player) > 64.0D || !this.entity.isEntityAlive())
        {
            this.entity.setTalking(null);
            return false;
        }
        return true;
    }

    public boolean continueExecuting()
    {
        return this.talkTime > 0 && this.shouldExecute();
    }

    public void startExecuting()
    {
        this.talkTime = 100;
        this.node.getNavigator().clearPathEntity();
    }

    public void resetTask()
    {
        this.entity.setTalking(null);
    }

    public void updateTask()
    {
        --this.talkTime;
        this.node.getLookHelper().setLookPositionWithEntity(this.entity.getTalking(), 30.0F, 30.0F);
    }
}
