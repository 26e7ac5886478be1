/*
 * A fire projectile that removes itself after any impact, without exploding. On an entity hit,
 * when the damageFireball setting is on, it deals 6 fireball damage, and if that damage is
 * accepted it applies the shooter's enchantments and sets the target on fire for 5. On a block
 * hit, it lights fire on the neighbouring block at the struck face, but only when it has no
 * shooter or the mobGrief setting is on.
 */
package server.entity.projectile;

import server.entity.DamageSource;
import server.entity.living.Living;
import server.init.ItemMap;
import server.init.Items;
import server.vars.Vars;
import server.world.HitPosition;
import server.world.World;

public class Charge extends Projectile {

    public Charge(World worldIn) {
        super(worldIn);
        setSize(0.3125F, 0.3125F);
    }

    public Charge(World worldIn, Living shooter, double accelX, double accelY, double accelZ) {
        super(worldIn, shooter, accelX, accelY, accelZ, 0.35F, 1);
        setSize(0.3125F, 0.3125F);
    }

    public Charge(World worldIn, double x, double y, double z) {
        super(worldIn, x, y, z);
        setSize(0.3125F, 0.3125F);
    }

    /**
     * Builds a charge with no shooter at a fixed spot, then gives it the passed acceleration.
     */
    public Charge(World worldIn, double x, double y, double z, double accelX, double accelY, double accelZ) {
        this(worldIn, x, y, z);
        this.setAcceleration(accelX, accelY, accelZ);
    }

	protected void onImpact(HitPosition obj) {
        if (obj.entity != null) {
            // When damageFireball is off, the attack is never attempted, so no enchantments or
            // fire follow.
            boolean damaged = Vars.damageFireball && obj.entity.attackEntityFrom(DamageSource.causeFireballDamage(this, shootingEntity), 6);
            
            if (damaged) {
                applyEnchantments(shootingEntity, obj.entity);
                obj.entity.setOnFireFromObject(5);
            }
        } else if (shootingEntity == null || Vars.mobGrief) {
            // Offsetting by the hit side puts the fire in the block in front of the struck face,
            // not inside the solid block.
            worldObj.setFireToBlock(obj.block.offset(obj.side));
        }

        this.setDead();
    }

	public boolean canBeCollidedWith() {
		return false;
	}

	public boolean attackEntityFrom(DamageSource source, int amount) {
		return false;
	}

	/**
	 * Sends the fireball item id as spawn data, the same value Fireball sends.
	 */
	public int getPacketData() {
		return ItemMap.getId(Items.fireball);
	}

	public String getName() {
		return "Feuerkugel";
	}
}
