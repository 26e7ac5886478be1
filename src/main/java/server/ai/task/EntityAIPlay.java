/*
 * Lets a creature whose AI can play run for 1000 updates, chasing the nearest creature within 6
 * blocks sideways that can play and isn't already playing, or walking to random positions when
 * none is there. Both are marked as playing at start and unmarked on reset, so the playmate is not
 * picked by another creature's search meanwhile.
 */
package server.ai.task;

import java.util.List;

import common.util.Vec3;

import server.entity.living.Living;

/**
 * A young creature that can play runs after another one for almost a minute, or around at random
 * when nobody is there to play with.
 */
public class EntityAIPlay extends EntityAIBase
{
    private final Living entity;
    private final double speed;
    private Living playmate;
    private int playTime;

    public EntityAIPlay(Living entity, double speed)
    {
        super(entity.node);
        this.entity = entity;
        this.speed = speed;
        this.setMutexBits(1);
    }

    public boolean shouldExecute()
    {
        if(!this.node.canPlay() || !this.entity.getRNG().chance(400))
            return false;

        List<Living> list = this.entity.worldObj.getEntitiesWithinAABB(Living.class, this.entity.getEntityBoundingBox().expand(6.0D, 3.0D, 6.0D),
            e -> e != this.entity && e.node != null && e.node.canPlay() && !e.node.isPlaying());
        this.playmate = null;
        double best = Double.MAX_VALUE;

        for(Living e : list)
        {
            double dist = this.entity.getDistanceSqToEntity(e);
            if(dist < best)
            {
                best = dist;
                this.playmate = e;
            }
        }

        // With no playmate the task still starts if a random position exists; that position is
        // thrown away, and updateTask asks for a new one whenever the navigator has no path.
        return this.playmate != null || RandomPos.findTarget(this.entity, 16, 3) != null;
    }

    public boolean continueExecuting()
    {
        return this.playTime > 0;
    }

    public void startExecuting()
    {
        if(this.playmate != null)
            this.playmate.node.setPlaying(true);
        this.playTime = 1000;
        this.node.setPlaying(true);
    }

    public void resetTask()
    {
        this.node.setPlaying(false);
        if(this.playmate != null)
            this.playmate.node.setPlaying(false);
        this.playmate = null;
    }

    public void updateTask()
    {
        --this.playTime;

        if(this.playmate != null)
        {
            // Beyond 2 blocks (4 squared) it chases; closer than that, it keeps whatever path it
            // has.
            if(this.entity.getDistanceSqToEntity(this.playmate) > 4.0D)
                this.node.getNavigator().tryMoveToEntityLiving(this.playmate, this.speed);
        }
        else if(this.node.getNavigator().noPath())
        {
            Vec3 target = RandomPos.findTarget(this.entity, 16, 3);
            if(target != null)
                this.node.getNavigator().tryMoveToXYZ(target.x, target.y, target.z, this.speed);
        }
    }
}
