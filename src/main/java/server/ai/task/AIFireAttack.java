/*
 * Shoots explosive fireballs that damage blocks at the current attack target. Each tick the target
 * is within distance and visible, a timer counts up. When the timer reaches exactly twice the
 * delay, a fireball spawns one block ahead at eye height and the timer is reset to a negative
 * cooldown. When the target is out of range or out of sight, a positive timer decays by one per
 * tick. startExecuting resets the timer to zero.
 */
package server.ai.task;

import common.util.Vec3;

import server.entity.living.Living;
import server.entity.projectile.Fireball;
import server.init.SoundsAll;
import server.world.World;

/*******************************************************************************************************************
 * AIFireAttack
 *
 * AI Task to launch block-damaging fireballs at the attack target.
 *
 *******************************************************************************************************************/
public class AIFireAttack extends EntityAIBase
{
    /** The entity the AI instance has been applied to */
    private final Living parentEntity;

    public final int power;
    public final int delay;
    public final double distance;
    public final double velocity;

    /**
     * Negative values are a cooldown that must count back up through zero before a new charge
     * builds.
     */
    public int attackTimer;

    public AIFireAttack(Living entity, int power, int delay, double distance, double velocity)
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

    public void startExecuting()
    {
        attackTimer = 0;
    }

    /**
     * Updates the task
     */
    public void updateTask()
    {
        Living target = node.getAttackTarget();

        // Squared distances are compared, so no square root is needed. The target is used without
        // a null check and relies on shouldExecute having found one.
        if(target.getDistanceSqToEntity(parentEntity) < distance * distance && parentEntity.canEntityBeSeen(target))
        {
            World world = parentEntity.worldObj;
            ++this.attackTimer;

            // This is an exact match: with delay 20, the shot fires on the 40th counted tick.
            if(this.attackTimer == delay * 2)
            {
                double reach = 1.0D;
                Vec3 look = parentEntity.getLook(1.0F);
                // The aim runs from the spawn point, one block ahead along the look vector, to the
                // target's vertical middle. dy is measured from eye height.
                double dx = target.posX - (parentEntity.posX + look.x * reach);
                double dy = target.getEntityBoundingBox().minY + (double)(target.height / 2.0F) - (parentEntity.posY + (double)parentEntity.getEyeHeight());
                double dz = target.posZ - (parentEntity.posZ + look.z * reach);

                world.playSoundAtEntity(parentEntity, SoundsAll.FIREBALL, 10.0F);
                Fireball fireball = new Fireball(world, parentEntity, dx, dy, dz, velocity);
                fireball.explosionPower = power;
                fireball.damageBlocks = true;
                // The position is set after construction to match the point the direction was
                // measured from.
                fireball.posX = parentEntity.posX + look.x * reach;
                fireball.posY = parentEntity.posY + parentEntity.getEyeHeight();
                fireball.posZ = parentEntity.posZ + look.z * reach;
                world.spawnEntityInWorld(fireball);
                // Example: with delay 20 and a roll of 3 the timer becomes -60, so the next shot
                // needs 100 more in-range ticks.
                this.attackTimer = -delay * parentEntity.getRNG().range(1, 4);
            }

            node.getLookHelper().setLookPositionWithEntity(target, 30.0F, 30.0F);
        }
        else if(this.attackTimer > 0)
        {
            // Only a positive timer decays, so a cooldown does not advance while the target is out
            // of range or out of sight.
            --this.attackTimer;
        }
    }
}
