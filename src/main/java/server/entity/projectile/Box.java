/*
 * A slow projectile that explodes wherever it hits and removes itself. When it hits an entity and
 * the damageFlyingBox setting is on, it deals mob damage credited to the shooter, or fixed magic
 * damage if there is no shooter. If that hit kills the target, the shooter is healed; if the
 * target survives, the shooter's enchantments are applied. Living targets are also slowed, unless
 * they carry AiFlag.ATTACK_BOX.
 */
package server.entity.projectile;

import server.effect.Effect;
import server.effect.StatusEffect;
import server.entity.DamageSource;
import server.entity.living.Living;
import server.living.AiFlag;
import server.vars.Vars;
import server.world.HitPosition;
import server.world.World;

public class Box extends Projectile {

    public Box(World worldIn) {
        super(worldIn);
        setSize(0.3125F, 0.3125F);
    }

    public Box(World worldIn, Living shooter, double accelX, double accelY, double accelZ) {
        super(worldIn, shooter, accelX, accelY, accelZ, 0.2F, 2);
        setSize(0.3125F, 0.3125F);
    }

    public Box(World worldIn, double x, double y, double z) {
        super(worldIn, x, y, z);
        setSize(0.3125F, 0.3125F);
    }

	/**
	 * Runs for both entity and block hits; the entity branches only add effects before the common
	 * explosion.
	 */
	protected void onImpact(HitPosition obj) {
        if (obj.entity != null) {
            if (Vars.damageFlyingBox) {
            	if(shootingEntity != null) {
	            	// Healing only happens when the damage was accepted and left the target dead;
	            	// a surviving target gets the shooter's enchantments instead.
	            	if(obj.entity.attackEntityFrom(DamageSource.causeMobDamage(shootingEntity), rand.range(8, 10))) {
	            		if(!obj.entity.isEntityAlive()) {
	            			shootingEntity.heal(rand.range(5, 7));
	            		}else {
	            			applyEnchantments(shootingEntity, obj.entity);
	            		}
	            	}
            	}else {
            		obj.entity.attackEntityFrom(DamageSource.magic, 5);
            	}
            }
            if(obj.entity instanceof Living) {
            	Living npc;
            	// The slowness duration is 20 times rand.range(35, 55), so a roll of 40 gives 800.
            	if(!(obj.entity instanceof Living) || !(npc = (Living)obj.entity).hasFlag(AiFlag.ATTACK_BOX))
            		((Living)obj.entity).addEffect(new StatusEffect(Effect.SLOWNESS, 20 * rand.range(35, 55), rand.chance(1, 2, 5)));
            }
        }

        // The explosion happens on every impact, with a random strength from rand.frange(1, 3) and
        // all three trailing flags off.
        this.worldObj.explode(shootingEntity, this, posX, posY, posZ, rand.frange(1, 3), false, false, false);
        this.setDead();
    }

	/**
	 * Returning false keeps this projectile out of collision checks such as Bullet's entity scan,
	 * which skips any entity where this is false.
	 */
	public boolean canBeCollidedWith() {
		return false;
	}

	public boolean attackEntityFrom(DamageSource source, int amount) {
		return false;
	}

	public String getName() {
		return "Eisenw\u00fcrfel";
	}
}
