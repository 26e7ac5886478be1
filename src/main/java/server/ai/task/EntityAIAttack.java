package server.ai.task;

import common.data.CommonFlag;
import common.util.ExtMath;

import server.entity.living.Living;
import server.entity.projectile.Arrow;
import server.entity.projectile.Bullet;
import server.init.ItemHandlers;
import server.init.ItemTag;
import server.init.ItemTag.BowInfo;
import server.init.ItemTag.GunInfo;
import server.init.SoundsAll;
import server.item.ItemStack;
import server.living.AiStat;
import server.living.SpeciesFlag;
import server.vars.Vars;
import server.world.World;

/*******************************************************************************************************************
 * EntityAIAttack
 *<p>
 * Fights the attack target: with a bow or gun in hand it shoots from up to 15 blocks away, otherwise it walks up
 * to the target and hits it once a second.
 *
 *******************************************************************************************************************/
public class EntityAIAttack extends EntityAIBase
{
    private final Living entity;
    private int attackTick;
    private int rangedTick;
    private int pathDelay;
    private int seeTime;

    public EntityAIAttack(Living entity)
    {
        super(entity.node);
        this.entity = entity;
        this.setMutexBits(3);
    }

    public boolean shouldExecute()
    {
        Living target = this.node.getAttackTarget();
        return target != null && target.isEntityAlive() && Vars.mobAttacks && (!this.entity.hasFlag(SpeciesFlag.NO_MELEE) || this.canShoot());
    }

    public boolean continueExecuting()
    {
        // Some creatures lose interest now and then, about once in ten seconds.
        if(this.entity.hasFlag(SpeciesFlag.ATTACK_FORGET_RANDOM) && this.entity.getRNG().chance(200))
        {
            this.node.setAttackTarget(null);
            return false;
        }
        return this.shouldExecute();
    }

    public void startExecuting()
    {
        this.pathDelay = 0;
        this.seeTime = 0;
    }

    public void resetTask()
    {
        this.node.getNavigator().clearPathEntity();
    }

    public void updateTask()
    {
        Living target = this.node.getAttackTarget();
        double dist = this.entity.getDistanceSq(target.posX, target.getEntityBoundingBox().minY, target.posZ);
        boolean visible = this.node.getEntitySenses().canSee(target);
        this.node.getLookHelper().setLookPositionWithEntity(target, 30.0F, 30.0F);

        if(this.canShoot())
            this.updateRanged(target, dist, visible);
        else
            this.updateMelee(target, dist, visible);
    }

    private boolean canShoot()
    {
        ItemStack held = this.entity.getHeldItem();
        if(held == null || this.entity.hasFlag(SpeciesFlag.NO_RANGED))
            return false;
        ItemTag tag = held.getItem().getTag();
        return tag instanceof BowInfo || tag instanceof GunInfo;
    }

    private void moveTo(Living target)
    {
        if(--this.pathDelay > 0)
            return;
        // A new path every 4 to 10 updates, and 15 more after a failed search.
        this.pathDelay = this.entity.getRNG().range(4, 10);
        if(!this.node.getNavigator().tryMoveToEntityLiving(target, 1.0D))
        {
            this.pathDelay += 15;
            if(this.entity.hasFlag(CommonFlag.FLYING))
                this.node.getMoveHelper().setMoveTo(target.posX, target.posY, target.posZ, 1.0D);
            else if(this.entity.hasFlag(SpeciesFlag.MELEE_ATTACK_FORGET_NOPATH))
                this.node.setAttackTarget(null);
        }
    }

    private void updateMelee(Living target, double dist, boolean visible)
    {
        this.moveTo(target);

        // Reach is twice the width, squared, plus the target's width; 2.16 for two 0.6 wide
        // creatures.
        double reach = this.entity.width * 2.0F * this.entity.width * 2.0F + target.width;
        this.attackTick = Math.max(this.attackTick - 1, 0);

        if(dist <= reach && this.attackTick <= 0 && visible)
        {
            this.attackTick = 20;
            this.entity.swingItem();
            // A biting creature holds its victim in place.
            if(this.node.performMeleeAttack(target) && this.entity.hasFlag(SpeciesFlag.MELEE_ATTACK_BITING))
            {
                target.motionX = 0.0D;
                target.motionZ = 0.0D;
            }
        }
    }

    private void updateRanged(Living target, double dist, boolean visible)
    {
        this.seeTime = visible ? this.seeTime + 1 : 0;

        // Stands still after seeing the target for a second within 15 blocks, and follows it
        // otherwise.
        if(dist <= 225.0D && this.seeTime >= 20)
            this.node.getNavigator().clearPathEntity();
        else
            this.moveTo(target);

        if(--this.rangedTick <= 0 && dist <= 225.0D && visible)
        {
            this.shoot(target);
            this.rangedTick = Math.max(this.node.getStat(AiStat.RANGED_ATTACK_DELAY), 1);
        }
    }

    private void shoot(Living target)
    {
        World world = this.entity.worldObj;
        ItemTag tag = this.entity.getHeldItem().getItem().getTag();
        this.entity.swingItem();

        if(tag instanceof GunInfo gun)
        {
            Bullet bullet = ItemHandlers.createBulletFor(world, this.entity, target, gun.flames(), gun.velocity());
            bullet.setDamage(gun.damage());
            bullet.setExplosive(gun.explosion());
            world.playSoundAtEntity(this.entity, ItemHandlers.getLaunchSound(gun.explosion()), 1.0F);
            world.spawnEntityInWorld(bullet);
        }
        else
        {
            // The arrow leaves along the look, so head and pitch are aimed first, a fifth of the
            // distance above a third of the target's height to make up for the drop.
            double dx = target.posX - this.entity.posX;
            double dz = target.posZ - this.entity.posZ;
            double dy = target.getEntityBoundingBox().minY + target.height / 3.0F - (this.entity.posY + this.entity.getEyeHeight());
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            this.entity.headYaw = (float)(ExtMath.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
            this.entity.rotPitch = (float)(-(ExtMath.atan2(dy + horizontal * 0.2D, horizontal) * 180.0D / Math.PI));
            world.playSoundAtEntity(this.entity, SoundsAll.THROW, 1.0F);
            world.spawnEntityInWorld(new Arrow(world, this.entity, 1.6F));
        }
    }
}
