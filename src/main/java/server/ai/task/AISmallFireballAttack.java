/*
 * Runs one attack cycle against the node's attack target, switching between melee, fireballs and
 * plain approach by distance. The attackTime countdown is shared by all three modes, and
 * attackStep counts through one volley. shouldExecute needs a living target and the mobAttacks
 * setting. startExecuting restarts the volley at step 0 but leaves attackTime as it was.
 */
package server.ai.task;

import server.entity.living.Living;
import server.entity.projectile.Charge;
import server.init.SoundsAll;
import server.vars.Vars;
import server.world.World;

/*******************************************************************************************************************
 * AISmallFireballAttack
 *<p>
 * Hits the attack target when it is close. From farther away it charges for three seconds and then throws three
 * small fireballs in a row, with a five second pause after each volley.
 *
 *******************************************************************************************************************/
public class AISmallFireballAttack extends EntityAIBase
{
    private final Living entity;
    /**
     * This is 0 before a volley and 1 while charging. Steps 2 to 4 each throw one fireball, so one
     * volley throws three. Reaching step 5 sets it back to 0 and starts the pause.
     */
    private int attackStep;
    /**
     * Whichever branch finds this at zero or below acts and then resets it, so melee hits and
     * volley steps use one timer.
     */
    private int attackTime;

    public AISmallFireballAttack(Living entity)
    {
        super(entity.node);
        this.entity = entity;
        this.setMutexBits(3);
    }

    public boolean shouldExecute()
    {
        Living target = this.node.getAttackTarget();
        return target != null && target.isEntityAlive() && Vars.mobAttacks;
    }

    public void startExecuting()
    {
        this.attackStep = 0;
    }

    public void updateTask()
    {
        // The timer is lowered before the distance test, so it also runs down while the target is
        // more than 16 blocks away.
        --this.attackTime;
        Living target = this.node.getAttackTarget();
        double dist = this.entity.getDistanceSqToEntity(target);

        // These are squared distances: below 4 means within 2 blocks, and below 256 means within
        // 16 blocks.
        if(dist < 4.0D)
        {
            if(this.attackTime <= 0)
            {
                // In reach there is one hit every 20 updates, and the entity keeps stepping toward
                // the target.
                this.attackTime = 20;
                this.entity.swingItem();
                this.node.performMeleeAttack(target);
            }
            this.node.getMoveHelper().setMoveTo(target.posX, target.posY, target.posZ, 1.0D);
        }
        else if(dist < 256.0D)
        {
            double dx = target.posX - this.entity.posX;
            // The height difference is taken from the middle of this entity to the middle of the
            // target.
            double dy = target.getEntityBoundingBox().minY + target.height / 2.0F - (this.entity.posY + this.entity.height / 2.0F);
            double dz = target.posZ - this.entity.posZ;

            if(this.attackTime <= 0)
            {
                ++this.attackStep;
                // Step 1 charges for 60 updates, steps 2 to 4 throw every 6, after that the
                // volley ends with a pause of 100.
                if(this.attackStep == 1)
                    this.attackTime = 60;
                else if(this.attackStep <= 4)
                    this.attackTime = 6;
                else
                {
                    this.attackTime = 100;
                    this.attackStep = 0;
                }

                if(this.attackStep > 1)
                {
                    World world = this.entity.worldObj;
                    // The spread grows with the square root of the distance.
                    double spread = Math.sqrt(Math.sqrt(dist)) * 0.5D;
                    world.playSoundAtEntity(this.entity, SoundsAll.FIREBALL, 1.0F);
                    // At a squared distance of 16 the spread factor is 1.0, and at 256 it is 2.0.
                    // Gaussian noise scaled by it is added to the x and z of the direction only.
                    Charge charge = new Charge(world, this.entity, dx + this.entity.getRNG().gaussian() * spread, dy, dz + this.entity.getRNG().gaussian() * spread);
                    // The spawn height is set after construction, at half the entity's height plus
                    // half a block above its feet.
                    charge.posY = this.entity.posY + this.entity.height / 2.0F + 0.5D;
                    world.spawnEntityInWorld(charge);
                }
            }

            this.node.getLookHelper().setLookPositionWithEntity(target, 10.0F, 10.0F);
        }
        else
        {
            // Beyond 16 blocks the path is dropped and the move helper steers straight at the
            // target, without pathfinding.
            this.node.getNavigator().clearPathEntity();
            this.node.getMoveHelper().setMoveTo(target.posX, target.posY, target.posZ, 1.0D);
        }
    }
}
