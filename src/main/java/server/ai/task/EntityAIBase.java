package server.ai.task;

import server.ai.LivingAi;

/*******************************************************************************************************************
 * EntityAIBase
 *<p>
 * One behaviour of a creature, run by {@link EntityAITasks}. Tasks whose mutex bits overlap don't run at the same
 * time: bit 1 stands for movement, bit 2 for looking and bit 4 for jumping and swimming.
 *
 *******************************************************************************************************************/
public abstract class EntityAIBase
{
    /** The AI of the entity this task belongs to */
    protected final LivingAi node;
    private int mutexBits;

    public EntityAIBase(LivingAi node)
    {
        this.node = node;
    }

    /**
     * Returns whether the task should begin execution.
     */
    public abstract boolean shouldExecute();

    /**
     * Returns whether a running task should go on. By default it goes on as long as it would start.
     */
    public boolean continueExecuting()
    {
        return this.shouldExecute();
    }

    /**
     * Whether a task of higher priority may stop this one while it runs.
     */
    public boolean isInterruptible()
    {
        return true;
    }

    /**
     * Execute a one shot task or start executing a continuous task
     */
    public void startExecuting()
    {
    }

    /**
     * Called when the task stops, to clean up.
     */
    public void resetTask()
    {
    }

    /**
     * Called on every update while the task runs.
     */
    public void updateTask()
    {
    }

    public void setMutexBits(int bits)
    {
        this.mutexBits = bits;
    }

    public int getMutexBits()
    {
        return this.mutexBits;
    }
}
