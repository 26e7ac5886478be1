/*
 * Shoots fireballs at the attack target after a visible charge-up. While the target is in range
 * and in sight, a timer counts up each tick. At the delay a spell sound plays. At twice the delay
 * the entity swings, drops the orb, fires a fireball from one block ahead at eye height, and the
 * timer drops to a negative cooldown. Outside range or sight, a positive timer decays. Each tick
 * ends by setting the held orb from the timer, so the orb tracks the charge even while it decays.
 * resetTask clears the held item when the task stops.
 */
package server.ai.task;

import common.util.Vec3;

import server.entity.living.Living;
import server.entity.projectile.Fireball;
import server.init.Items;
import server.init.SoundsAll;
import server.item.ItemStack;
import server.world.World;

/*******************************************************************************************************************
 * AIFireballAttack
 *
 * AI Task to launch fireballs at the attack target while holding an orb during the charge-up.
 *
 *******************************************************************************************************************/
public class AIFireballAttack extends EntityAIBase
{
    /** The entity the AI instance has been applied to */
    private final Living parentEntity;

    public final int power;
    public final int delay;
    public final double distance;
    public final double velocity;

    public int attackTimer;

    public AIFireballAttack(Living entity, int power, int delay, double distance, double velocity)
    {
        super(entity.node);
        this.parentEntity = entity;
        this.power = power;
        this.delay = delay;
        this.distance = distance;
        this.velocity = velocity;
    }

    /**
     * Returns whether the Task should begin execution.
     */
    public boolean shouldExecute() {
        return node.getAttackTarget() != null;
    }

    public void startExecuting() {
        attackTimer = 0;
    }

    /**
     * Clears the orb so the entity does not keep holding it after the task ends mid-charge.
     */
    public void resetTask() {
        parentEntity.setHeldItem(null);
    }

    /**
     * Updates the task
     */
    public void updateTask()
    {
        Living target = node.getAttackTarget();

        if(target.getDistanceSqToEntity(parentEntity) < distance * distance && parentEntity.canEntityBeSeen(target))
        {
            World world = parentEntity.worldObj;
            ++attackTimer;

            // This is an exact match, so the spell sound plays once per charge.
            if(attackTimer == delay) {
                world.playSoundAtEntity(this.parentEntity, SoundsAll.SPELL, 10.0F);
                parentEntity.setHeldItem(new ItemStack(Items.orb));
            }

            if(attackTimer == delay * 2)
            {
                parentEntity.swingItem();
                // The orb is dropped as the shot is made, in step with the swing.
                parentEntity.setHeldItem(null);

                double reach = 1.0;
                Vec3 look = parentEntity.getLook(1.0F);
                // The aim runs from a point one block ahead along the look vector to the target's
                // vertical middle, measured from eye height.
                double dx = target.posX - (parentEntity.posX + look.x * reach);
                double dy = target.getEntityBoundingBox().minY + (double)(target.height / 2.0F) - (parentEntity.posY + (double)parentEntity.getEyeHeight());
                double dz = target.posZ - (parentEntity.posZ + look.z * reach);

                world.playSoundAtEntity(this.parentEntity, SoundsAll.FIREBALL, 10.0F);

                Fireball fireball = new Fireball(world, parentEntity, dx, dy, dz, velocity);
                fireball.explosionPower = power;
                // The position is set after construction to match the point the direction was
                // measured from.
                fireball.posX = parentEntity.posX + look.x * reach;
                fireball.posY = parentEntity.posY + parentEntity.getEyeHeight();
                fireball.posZ = parentEntity.posZ + look.z * reach;
                world.spawnEntityInWorld(fireball);

                // Example: with delay 20 and a roll of 2 the timer becomes -40, so 80 in-range
                // ticks pass before the next shot.
                attackTimer = -delay * parentEntity.getRNG().range(1, 4);
            }

            node.getLookHelper().setLookPositionWithEntity(target, 30.0F, 30.0F);
        }
        else if(attackTimer > 0) --attackTimer;

        // The orb shows only while the timer is above the delay. With delay 20 that is timers 21
        // to 39, including while a charge decays out of range. At timer 20 this line sets the held
        // item to null in the same tick as the line above sets the orb.
        parentEntity.setHeldItem(attackTimer > delay ? new ItemStack(Items.orb) : null);
    }
}
