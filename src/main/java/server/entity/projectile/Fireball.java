/*
 * An explosive fire projectile. On impact, when the damageFireball setting is on and an entity was
 * hit, it deals 8 fireball damage and applies the shooter's enchantments. It then always explodes
 * with explosionPower and removes itself. Fire from the explosion needs the mobGrief setting, and
 * block damage needs both mobGrief and damageBlocks. Both fields are saved and restored alongside
 * the superclass data.
 */
package server.entity.projectile;

import server.entity.DamageSource;
import server.entity.living.Living;
import server.init.ItemMap;
import server.init.Items;
import server.tags.TagObject;
import server.vars.Vars;
import server.world.HitPosition;
import server.world.World;

public class Fireball extends Projectile {
    /**
     * Explosion strength passed to World.explode; it is public, starts at 1 and is saved.
     */
    public int explosionPower = 1;
    /**
     * Has no effect unless mobGrief is also on.
     */
    public boolean damageBlocks = false;

    public Fireball(World worldIn) {
        super(worldIn);
        setSize(0.45F, 0.45F);
    }

    public Fireball(World worldIn, double x, double y, double z) {
        super(worldIn, x, y, z);
        this.setSize(0.45F, 0.45F);
    }

    public Fireball(World worldIn, Living shooter, double accelX, double accelY, double accelZ, double velocity) {
        super(worldIn, shooter, accelX, accelY, accelZ, 0.1, velocity);
        this.setSize(0.45F, 0.45F);
    }

	protected void onImpact(HitPosition obj) {
        if (Vars.damageFireball && obj.entity != null) {
            obj.entity.attackEntityFrom(DamageSource.causeFireballDamage(this, this.shootingEntity), 8);
            // Enchantments are applied whether or not the attack was accepted, unlike Charge,
            // which requires accepted damage.
            applyEnchantments(shootingEntity, obj.entity);
        }

        // The explosion also runs on block hits, with the last flag always true.
        worldObj.explode(shootingEntity, this, posX, posY, posZ, this.explosionPower, Vars.mobGrief, Vars.mobGrief && this.damageBlocks, true);
        this.setDead();
    }

	/**
	 * Returns false for every damage source.
	 */
	public boolean attackEntityFrom(DamageSource source, int amount) {
		return false;
	}

    public void writeEntity(TagObject tagCompound) {
        super.writeEntity(tagCompound);
        tagCompound.setInt("ExplosionPower", explosionPower);
        tagCompound.setBool("DamageBlocks", damageBlocks);
    }

    public void readEntity(TagObject tagCompund) {
        super.readEntity(tagCompund);
        explosionPower = tagCompund.getInt("ExplosionPower");
        damageBlocks = tagCompund.getBool("DamageBlocks");
    }
    
	public int getPacketData() {
		return ItemMap.getId(Items.fireball);
	}

	public String getName() {
		return "Feuerball";
	}
}
