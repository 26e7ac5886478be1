/*
 * Breeds two creatures that are both in mating mode with a growing age of exactly zero.
 * shouldExecute takes the nearest such creature within 8 blocks that both sides' AI accept as
 * mate; each update then looks at it, paths to it and counts time. When time reaches spawnDelay
 * with the mate closer than 3 blocks, spawnBaby creates the child. If the mate is farther at that
 * moment, this run ends without a child, since continueExecuting stops once time reaches
 * spawnDelay.
 */
package server.ai.task;

import java.util.List;

import server.entity.living.Living;
import server.vars.Vars;

/**
 * A mating creature walks to the nearest mating partner it can mate with and, after three seconds
 * together (one with fast mating), they get a child. Both parents then rest for five minutes.
 */
public class EntityAINpcMate extends EntityAIBase
{
    private final Living entity;
    private final int spawnDelay;
    private Living mate;
    private int time;

    public EntityAINpcMate(Living entity, boolean fast)
    {
        super(entity.node);
        this.entity = entity;
        this.spawnDelay = fast ? 20 : 60;
        this.setMutexBits(3);
    }

    public boolean shouldExecute()
    {
        if(!this.entity.isMating() || this.entity.getGrowingAge() != 0)
            return false;

        List<Living> list = this.entity.worldObj.getEntitiesWithinAABB(Living.class, this.entity.getEntityBoundingBox().expand(8.0D, 8.0D, 8.0D),
            e -> e != this.entity && e.isMating() && e.getGrowingAge() == 0 && e.isEntityAlive() && e.node != null && this.node.canMateWith(e) && e.node.canMateWith(this.entity));
        this.mate = null;
        double best = Double.MAX_VALUE;

        for(Living e : list)
        {
            double dist = this.entity.getDistanceSqToEntity(e);
            if(dist < best)
            {
                best = dist;
                this.mate = e;
            }
        }

        return this.mate != null;
    }

    public boolean continueExecuting()
    {
        return this.mate.isEntityAlive() && this.mate.isMating() && this.entity.isMating() && this.time < this.spawnDelay;
    }

    public void startExecuting()
    {
        this.time = 0;
    }

    public void resetTask()
    {
        this.mate = null;
        this.time = 0;
    }

    public void updateTask()
    {
        this.node.getLookHelper().setLookPositionWithEntity(this.mate, 10.0F, this.entity.getVerticalFaceSpeed());
        this.node.getNavigator().tryMoveToEntityLiving(this.mate, 1.0D);
        ++this.time;

        if(this.time >= this.spawnDelay && this.entity.getDistanceSqToEntity(this.mate) < 9.0D)
            this.spawnBaby();
    }

    private void spawnBaby()
    {
        Living child = this.entity.createChild(this.mate);
        // The player who fed a parent is remembered until mating ends below.
        Living player = this.entity.getMatingByPlayer() != null ? this.entity.getMatingByPlayer() : this.mate.getMatingByPlayer();

        // Setting 6000 on both parents keeps shouldExecute, which needs an age of exactly zero,
        // from matching them again. The child starts at -24000, a negative age that counts as
        // young, as in EntityAIFollowParent.
        this.entity.setGrowingAge(6000);
        this.mate.setGrowingAge(6000);
        // Clearing mating on both parents also makes continueExecuting fail for a task the mate
        // runs towards this creature.
        this.entity.setMating(false);
        this.mate.setMating(false);
        child.setGrowingAge(-24000);
        child.setLocationAndAngles(this.entity.posX, this.entity.posY, this.entity.posZ, 0.0F, 0.0F);
        this.entity.worldObj.spawnEntityInWorld(child);

        if(player != null && Vars.breedingXp)
            player.increaseExperience(this.entity.getRNG().range(1, 7));
    }
}
