/*
 * Launches boxes while its attack target is alive. A delay counts down each tick. When it expires,
 * it is rerolled and a charge grows, and once the charge has passed 15, a box goes to a random
 * point near the entity. Then, if the target is within 30 blocks and visible, a box goes at the
 * target, the delay is shortened and the charge resets. Both launches can happen on the same
 * expiry. The base class update runs on every tick.
 */
package server.ai.task;

import server.entity.living.Living;
import server.entity.projectile.Box;
import server.init.SoundsAll;

/**
 * <p>
 * Makes the owning entity launch boxes at its attack target, and now and then at a random
 * nearby position.
 */
public class AIFlyingBoxAttack extends EntityAIBase
{
    private Living entity;
    /**
     * Ticks left until the next launch attempt.
     */
    private int delay;
    /**
     * Number of launch attempts since the last box was sent anywhere.
     */
    private int charge;
    
    public AIFlyingBoxAttack(Living entity)
    {
        super(entity.node);
        this.entity = entity;
    }

    @Override
    public boolean shouldExecute()
    {
        Living tgt = node.getAttackTarget();
        if (tgt != null && tgt.isEntityAlive()) return true;
        return false;
    }
    
    @Override
    public void startExecuting()
    {
        delay = 0;
        charge = 0;
    }
    
    @Override
    public void updateTask()
    {
        if (delay <= 0)
        {
            // The delay is rerolled before any launch, so it applies even when nothing is thrown.
            delay = entity.getRNG().excl(10, 20);
            
            // The charge grows each time no box is launched at the target.
            int previousCharge = charge; ++charge;
            
            // After more than 15 charges without a target shot, launch at a random position nearby.
            if (previousCharge > 15)
            {
                float horizontalRange = 10.0F;
                float verticalRange = 5.0F;
                // This random point lies within a box 20 wide and deep and 10 tall, centred on the
                // entity.
                double tx = entity.getRNG().drange(entity.posX - horizontalRange, entity.posX + horizontalRange);
                double ty = entity.getRNG().drange(entity.posY - verticalRange, entity.posY + verticalRange);
                double tz = entity.getRNG().drange(entity.posZ - horizontalRange, entity.posZ + horizontalRange);
                launchBoxToCoords(tx, ty, tz);
                charge = 0;
            }
            
            // This local variable shadows the field for the rest of the block, so this.entity
            // below is the launcher.
            Living entity = node.getAttackTarget();
            
            // target within 30 blocks and in sight
            if (entity != null && entity.isEntityAlive() && this.entity.getDistanceSqToEntity(entity) <= 900 && this.entity.canEntityBeSeen(entity))
            {
                launchBoxToEntity(entity);
                // A hit on the target replaces the 10 to 20 tick reroll with a shorter 5 to 10
                // tick one.
                delay = this.entity.getRNG().excl(5, 10);
                charge = 0;
                node.getLookHelper().setLookPositionWithEntity(entity, 30.0f, 30.0f);
            }
        }
        else delay--;

        // Runs the base update on every tick, whether or not a launch happened.
        super.updateTask();
    }
    
    private void launchBoxToEntity(Living entity)
    {
        // Aims at half the target's eye height above its position.
        launchBoxToCoords(entity.posX, entity.posY + (entity.getEyeHeight() * 0.5), entity.posZ);
    }
    
    private void launchBoxToCoords(double x, double y, double z)
    {
        entity.swingItem();
        entity.worldObj.playSoundAtEntity(entity, SoundsAll.METAL, 2.0F);
        double startX = this.entity.posX;
        // Boxes start 0.8 above the top of the launcher's bounding height.
        double startY = this.entity.posY + (double)this.entity.height + 0.8D;
        double startZ = this.entity.posZ;
        // The unnormalised offset from the start point to the aim point becomes the box's
        // direction.
        double dx = x - startX;
        double dy = y - startY;
        double dz = z - startZ;
        Box box = new Box(this.entity.worldObj, this.entity, dx, dy, dz);
        // The position is set after construction, so the box starts at the same point the offset
        // was measured from.
        box.posY = startY;
        box.posX = startX;
        box.posZ = startZ;
        this.entity.worldObj.spawnEntityInWorld(box);
    }
}
