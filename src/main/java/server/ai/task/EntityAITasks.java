package server.ai.task;

import java.util.ArrayList;
import java.util.List;

/*******************************************************************************************************************
 * EntityAITasks
 *<p>
 * Runs a list of tasks by priority, where a lower number wins. Every third update all tasks are checked: running
 * ones that may no longer run are stopped and idle ones that may run are started, stopping running tasks of lower
 * priority that they conflict with. On the other updates only the running tasks are checked for going on.
 *
 *******************************************************************************************************************/
public class EntityAITasks
{
    private static class Entry
    {
        private final int priority;
        private final EntityAIBase task;

        private Entry(int priority, EntityAIBase task)
        {
            this.priority = priority;
            this.task = task;
        }
    }

    private final List<Entry> entries = new ArrayList<Entry>();
    private final List<Entry> running = new ArrayList<Entry>();
    private int tickCount;

    /**
     * Tasks of equal priority keep the order they were added in.
     */
    public void addTask(int priority, EntityAIBase task)
    {
        int index = 0;
        while(index < this.entries.size() && this.entries.get(index).priority <= priority)
        {
            ++index;
        }
        this.entries.add(index, new Entry(priority, task));
    }

    public void removeTask(EntityAIBase task)
    {
        for(int i = 0; i < this.entries.size(); ++i)
        {
            Entry entry = this.entries.get(i);
            if(entry.task == task)
            {
                if(this.running.remove(entry))
                    task.resetTask();
                this.entries.remove(i--);
            }
        }
    }

    /**
     * Stops all running tasks and removes every task.
     */
    public void reset()
    {
        for(Entry entry : new ArrayList<Entry>(this.running))
        {
            entry.task.resetTask();
        }
        this.running.clear();
        this.entries.clear();
    }

    public void onUpdateTasks()
    {
        if(this.tickCount++ % 3 == 0)
        {
            for(Entry entry : new ArrayList<Entry>(this.entries))
            {
                if(this.running.contains(entry))
                {
                    if(!this.canUse(entry) || !entry.task.continueExecuting())
                        this.stop(entry);
                }
                else if(this.canUse(entry) && entry.task.shouldExecute())
                {
                    for(Entry other : new ArrayList<Entry>(this.running))
                    {
                        if(other.priority > entry.priority && (other.task.getMutexBits() & entry.task.getMutexBits()) != 0)
                            this.stop(other);
                    }
                    this.running.add(entry);
                    entry.task.startExecuting();
                }
            }
        }
        else
        {
            for(Entry entry : new ArrayList<Entry>(this.running))
            {
                if(!entry.task.continueExecuting())
                    this.stop(entry);
            }
        }

        for(Entry entry : new ArrayList<Entry>(this.running))
        {
            // A task stopped by another one's update is skipped.
            if(this.running.contains(entry))
                entry.task.updateTask();
        }
    }

    private void stop(Entry entry)
    {
        if(this.running.remove(entry))
            entry.task.resetTask();
    }

    /**
     * A task may run unless a running task it conflicts with has the same or a higher priority, or can't be
     * interrupted.
     */
    private boolean canUse(Entry entry)
    {
        for(Entry other : this.running)
        {
            if(other != entry && (other.task.getMutexBits() & entry.task.getMutexBits()) != 0 && (other.priority <= entry.priority || !other.task.isInterruptible()))
                return false;
        }
        return true;
    }
}
