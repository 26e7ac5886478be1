package server.ai.task;

import java.util.List;
import java.util.function.Predicate;

import server.entity.living.Living;
import server.item.ItemStack;

/*******************************************************************************************************************
 * EntityAITempt
 *<p>
 * Follows the nearest player holding a tempting item, or any nearby player when no item is given, and stops at a
 * set distance. A creature scared by movement gives up when the player moves or turns while close to it. After
 * following, it waits five seconds before it can be tempted again.
 *
 *******************************************************************************************************************/
public class EntityAITempt extends EntityAIBase
{
    private final Living entity;
    private final double speed;
    private final Predicate<ItemStack> temptItem;
    private final double stopDistance;
    private final double range;
    private final boolean scaredByMove;
    private Living player;
    private double lastX;
    private double lastY;
    private double lastZ;
    private float lastPitch;
    private float lastYaw;
    private int delay;

    public EntityAITempt(Living entity, double speed, Predicate<ItemStack> temptItem, boolean scaredByMove)
    {
        this(entity, speed, temptItem, 2, 10, scaredByMove);
    }

    /**
     * @param temptItem Which held items tempt, null for any player
     * @param stopDistance How close the creature comes, in blocks
     * @param range How far away players are noticed, in blocks
     */
    public EntityAITempt(Living entity, double speed, Predicate<ItemStack> temptItem, int stopDistance, int range, boolean scaredByMove)
    {
        super(entity.node);
        this.entity = entity;
        this.speed = speed;
        this.temptItem = temptItem;
        this.stopDistance = stopDistance;
        this.range = range;
        this.scaredByMove = scaredByMove;
        this.setMutexBits(3);
    }

    public boolean shouldExecute()
    {
        if(this.delay > 0)
        {
            --this.delay;
            return false;
        }

        List<Living> list = this.entity.worldObj.getEntitiesWithinAABB(Living.class, this.entity.getEntityBoundingBox().expand(this.range, this.range, this.range),
            e -> e.isPlayer() && e.isEntityAlive() && e.isVisibleTo(this.entity));
        this.player = null;
        double best = this.range * this.range;

        for(Living e : list)
        {
            double dist = this.entity.getDistanceSqToEntity(e);
            if(dist <= best)
            {
                best = dist;
                this.player = e;
            }
        }

        if(this.player == null)
            return false;
        if(this.temptItem == null)
            return true;
        ItemStack held = this.player.getHeldItem();
        return held != null && this.temptItem.test(held);
    }

    public boolean continueExecuting()
    {
        if(this.scaredByMove)
        {
            // Within 6 blocks, moving more than a tenth of a block or turning by more than 5
            // degrees since the last check scares the creature.
            if(this.entity.getDistanceSqToEntity(this.player) < 36.0D)
            {
                if(this.player.getDistanceSq(this.lastX, this.lastY, this.lastZ) > 0.01D || Math.abs(this.player.rotPitch - this.lastPitch) > 5.0F || Math.abs(this.player.rotYaw - this.lastYaw) > 5.0F)
                    return false;
            }
            else
            {
                this.lastX = this.player.posX;
                this.lastY = this.player.posY;
                this.lastZ = this.player.posZ;
            }
            this.lastPitch = this.player.rotPitch;
            this.lastYaw = this.player.rotYaw;
        }

        return this.shouldExecute();
    }

    public void startExecuting()
    {
        this.lastX = this.player.posX;
        this.lastY = this.player.posY;
        this.lastZ = this.player.posZ;
        this.lastPitch = this.player.rotPitch;
        this.lastYaw = this.player.rotYaw;
    }

    public void resetTask()
    {
        this.player = null;
        this.node.getNavigator().clearPathEntity();
        this.delay = 100;
    }

    public void updateTask()
    {
        this.node.getLookHelper().setLookPositionWithEntity(this.player, 30.0F, this.entity.getVerticalFaceSpeed());

        if(this.entity.getDistanceSqToEntity(this.player) < this.stopDistance * this.stopDistance)
            this.node.getNavigator().clearPathEntity();
        else
            this.node.getNavigator().tryMoveToEntityLiving(this.player, this.speed);
    }
}
