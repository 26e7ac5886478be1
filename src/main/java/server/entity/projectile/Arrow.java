/*
 * Each tick onUpdate either counts the life of a stuck arrow or flies it. In flight it traces the
 * block in its path, cuts the ray at that hit and picks the nearest entity crossing the shortened
 * ray. It then hands the hit to onHitEntity or onHitBlock before moving, turning and slowing down.
 * onHitBlock fills tile, inTile and inGround, which later ticks check against the world, and a
 * changed block frees the arrow again. writeEntity and readEntity carry the stuck state and damage
 * across saves.
 */
package server.entity.projectile;

import common.util.BoundingBox;
import common.util.ExtMath;
import common.util.LocalPos;
import common.util.Vec3;

import java.util.List;

import server.entity.DamageSource;
import server.entity.Entity;
import server.entity.EntityType;
import server.entity.living.Living;
import server.init.BlockMap;
import server.init.Items;
import server.init.SoundsAll;
import server.item.ItemStack;
import server.tags.TagObject;
import server.vars.Vars;
import server.world.HitPosition;
import server.world.State;
import server.world.World;

/**
 * An arrow flies with gravity and drag, sticks in the block it hits and can then be picked up,
 * unless noPickup is set. Stuck arrows disappear after 1200 ticks. Data watcher slot 0 holds the
 * critical flag, which adds random extra damage.
 */
public class Arrow extends Entity {
	/**
	 * Source of the damage and of the packet data; during the first 5 ticks of flight it cannot be
	 * hit.
	 */
	public Entity shootingEntity;
	/**
	 * The shooter constructor sets it for every shooter that is not a player.
	 */
	public boolean noPickup;
	/**
	 * Set to 7 on a block hit and counted down per tick; pickup waits until it reaches 0.
	 */
	public int arrowShake;

	private LocalPos tile;
	/**
	 * Block state at the hit, compared by reference with the world each tick to tell whether the
	 * block changed.
	 */
	private State inTile;
	private boolean inGround;
	private int ticksInGround;
	/**
	 * Reset by a bounce off an entity, which restarts the shooter's 5-tick protection.
	 */
	private int ticksInAir;
	/**
	 * Base damage, scaled by speed on impact.
	 */
	private double damage = 2.0D;
	private int knockbackStrength;

	public Arrow(World worldIn) {
		super(worldIn);
		this.setSize(0.5F, 0.5F);
	}

	public Arrow(World worldIn, double x, double y, double z) {
		super(worldIn);
		this.setSize(0.5F, 0.5F);
		this.setPosition(x, y, z);
	}

	/**
	 * Fires along the shooter's look direction from just below the eyes, shifted 0.16 to the side,
	 * at 1.5 times the given velocity.
	 */
	public Arrow(World worldIn, Living shooter, float velocity) {
		super(worldIn);
		this.shootingEntity = shooter;
		this.noPickup = !shooter.isPlayer();
		this.setSize(0.5F, 0.5F);
		this.setLocationAndAngles(shooter.posX, shooter.posY + shooter.getEyeHeight(), shooter.posZ, shooter.rotYaw, shooter.rotPitch);
		// Shifts the spawn point sideways: with yaw 0 the cosine is 1 and the sine 0, so x drops
		// by 0.16 and z is unchanged.
		this.posX -= ExtMath.cos(this.rotYaw / 180.0F * (float)Math.PI) * 0.16F;
		this.posY -= 0.10000000149011612D;
		this.posZ -= ExtMath.sin(this.rotYaw / 180.0F * (float)Math.PI) * 0.16F;
		this.setPosition(this.posX, this.posY, this.posZ);
		// Unit look vector: yaw 0 and pitch 0 give (0, 0, 1); pitch 90 gives straight down, (0,
		// -1, 0).
		this.motionX = -ExtMath.sin(this.rotYaw / 180.0F * (float)Math.PI) * ExtMath.cos(this.rotPitch / 180.0F * (float)Math.PI);
		this.motionZ = ExtMath.cos(this.rotYaw / 180.0F * (float)Math.PI) * ExtMath.cos(this.rotPitch / 180.0F * (float)Math.PI);
		this.motionY = -ExtMath.sin(this.rotPitch / 180.0F * (float)Math.PI);
		this.setThrowableHeading(this.motionX, this.motionY, this.motionZ, velocity * 1.5F, 1.0F);
	}

	@Override
	protected void entityInit() {
		// Slot 0 carries the critical flag as a byte, 1 or 0.
		this.dataWatcher.addObject(0, (byte)0);
	}

	/**
	 * Normalizes the direction, adds Gaussian jitter of 0.0075 × inaccuracy per axis, then scales
	 * by velocity. x, y and z must not all be zero.
	 */
	public void setThrowableHeading(double x, double y, double z, float velocity, float inaccuracy) {
		float len = ExtMath.sqrtd(x * x + y * y + z * z);
		x = x / len;
		y = y / len;
		z = z / len;
		// Each gaussian gets a random sign from rand.chance before scaling, so with inaccuracy 1
		// the spread per axis has a scale of 0.0075.
		x = x + this.rand.gaussian() * (this.rand.chance() ? -1 : 1) * 0.007499999832361937D * inaccuracy;
		y = y + this.rand.gaussian() * (this.rand.chance() ? -1 : 1) * 0.007499999832361937D * inaccuracy;
		z = z + this.rand.gaussian() * (this.rand.chance() ? -1 : 1) * 0.007499999832361937D * inaccuracy;
		x *= velocity;
		y *= velocity;
		z *= velocity;
		this.motionX = x;
		this.motionY = y;
		this.motionZ = z;
		float xz = ExtMath.sqrtd(x * x + z * z);
		// Yaw uses atan2(x, z), so motion along +z gives yaw 0 and along +x gives 90.
		this.prevYaw = this.rotYaw = (float)(ExtMath.atan2(x, z) * 180.0D / Math.PI);
		this.prevPitch = this.rotPitch = (float)(ExtMath.atan2(y, xz) * 180.0D / Math.PI);
		this.ticksInGround = 0;
	}

	@Override
	public void onUpdate() {
		super.onUpdate();

		// Arrows made by the position constructors have no heading yet, so the first tick takes
		// the rotation from the motion.
		if(this.prevPitch == 0.0F && this.prevYaw == 0.0F) {
			float xz = ExtMath.sqrtd(this.motionX * this.motionX + this.motionZ * this.motionZ);
			this.prevYaw = this.rotYaw = (float)(ExtMath.atan2(this.motionX, this.motionZ) * 180.0D / Math.PI);
			this.prevPitch = this.rotPitch = (float)(ExtMath.atan2(this.motionY, xz) * 180.0D / Math.PI);
		}

		// An arrow only stays stuck while the block it hit is unchanged.
		if(this.inGround && this.tile != null) {
			if(this.worldObj.getState(this.tile) != this.inTile) {
				this.inGround = false;
				// Each axis keeps a random fraction, at most 0.2, of its speed, so the freed arrow
				// drops out slowly.
				this.motionX *= this.rand.floatv() * 0.2F;
				this.motionY *= this.rand.floatv() * 0.2F;
				this.motionZ *= this.rand.floatv() * 0.2F;
				this.ticksInGround = 0;
				this.ticksInAir = 0;
			}
		}

		if(this.arrowShake > 0)
			--this.arrowShake;

		if(this.inGround) {
			// Returning here skips all movement, so a stuck arrow stays put until the block
			// changes or 1200 ticks pass.
			if(++this.ticksInGround >= 1200)
				this.setDead();
			return;
		}

		++this.ticksInAir;
		Vec3 pos = new Vec3(this.posX, this.posY, this.posZ);
		Vec3 move = new Vec3(this.posX + this.motionX, this.posY + this.motionY, this.posZ + this.motionZ);
		HitPosition hit = this.worldObj.rayTraceBlocks(pos, move, false, true, false);
		pos = new Vec3(this.posX, this.posY, this.posZ);
		move = new Vec3(this.posX + this.motionX, this.posY + this.motionY, this.posZ + this.motionZ);

		// Cutting the ray at the block hit keeps entities behind the block from being hit.
		if(hit != null)
			move = new Vec3(hit.vec.x, hit.vec.y, hit.vec.z);

		Entity entity = null;
		// The box covers this tick's whole path, grown by 1 on each side.
		List<Entity> list = this.worldObj.getEntitiesWithinAABBExcludingEntity(this, this.getEntityBoundingBox().addCoord(this.motionX, this.motionY, this.motionZ).expand(1.0D, 1.0D, 1.0D));
		double min = 0.0D;

		for(Entity ent : list) {
			// The shooter cannot be hit during the first 5 ticks in the air.
			if(ent.canBeCollidedWith() && (ent != this.shootingEntity || this.ticksInAir >= 5)) {
				// Each target is enlarged by 0.3 per side before the ray is tested against it.
				float expand = 0.3F;
				BoundingBox bb = ent.getEntityBoundingBox().expand(expand, expand, expand);
				Vec3 entityHit = bb.calculateIntercept(pos, move);
				if(entityHit != null) {
					double dist = pos.distanceSq(entityHit);
					// min stays 0 until a candidate is found, so the first intercept is always
					// taken and later ones only when nearer.
					if(dist < min || min == 0.0D) {
						entity = ent;
						min = dist;
					}
				}
			}
		}

		// An entity on the cut ray replaces the block hit, since it lies in front of it.
		if(entity != null)
			hit = new HitPosition(entity);

		if(hit != null) {
			if(hit.entity != null)
				this.onHitEntity(hit.entity);
			else
				this.onHitBlock(hit);
		}

		// After onHitBlock the motion points from the old position to the hit point, so this step
		// lands the arrow there, minus the 0.05 pull-back.
		this.posX += this.motionX;
		this.posY += this.motionY;
		this.posZ += this.motionZ;
		float xzMotion = ExtMath.sqrtd(this.motionX * this.motionX + this.motionZ * this.motionZ);
		this.rotYaw = (float)(ExtMath.atan2(this.motionX, this.motionZ) * 180.0D / Math.PI);
		this.rotPitch = (float)(ExtMath.atan2(this.motionY, xzMotion) * 180.0D / Math.PI);
		while(this.rotPitch - this.prevPitch < -180.0F) this.prevPitch -= 360.0F;
		while(this.rotPitch - this.prevPitch >= 180.0F) this.prevPitch += 360.0F;
		while(this.rotYaw - this.prevYaw < -180.0F) this.prevYaw -= 360.0F;
		while(this.rotYaw - this.prevYaw >= 180.0F) this.prevYaw += 360.0F;
		// Rotation moves a fifth of the way per tick: turning from yaw 0 towards 50, it shows 10.
		this.rotPitch = this.prevPitch + (this.rotPitch - this.prevPitch) * 0.2F;
		this.rotYaw = this.prevYaw + (this.rotYaw - this.prevYaw) * 0.2F;

		// Drag of 1 % in air and 40 % in liquids, then gravity of 0.05; liquids put out a fire.
		float slow = 0.99F;
		if(this.isInLiquid()) {
			slow = 0.6F;
			this.extinguish();
		}
		this.motionX *= slow;
		this.motionY *= slow;
		this.motionZ *= slow;
		// Gravity comes after drag, so it is not damped in the same tick.
		this.motionY -= 0.05000000074505806D;
		this.setPosition(this.posX, this.posY, this.posZ);
		this.doBlockCollisions();
	}

	/**
	 * Damage is ceil(speed × damage), plus up to half of that again for critical arrows. A hit
	 * that is refused sends the arrow back at a tenth of its speed.
	 */
	protected void onHitEntity(Entity entity) {
		float velo = ExtMath.sqrtd(this.motionX * this.motionX + this.motionY * this.motionY + this.motionZ * this.motionZ);
		// At speed 3 and damage 2 this gives 6; a critical arrow then adds rand.zrange(5), since 6
		// / 2 + 2 is 5.
		int damage = ExtMath.ceild(velo * this.damage);
		if(this.getIsCritical())
			damage += this.rand.zrange(damage / 2 + 2);
		// Without a shooter the arrow counts as its own source.
		DamageSource source = DamageSource.causeShotDamage(this, this.shootingEntity == null ? this : this.shootingEntity);

		if(this.hasFire() && !(entity instanceof Living living && living.isImmuneToFire()))
			entity.setFire(5);

		// With damageArrow off, or when the target refuses the hit, the arrow takes the bounce
		// branch.
		if(Vars.damageArrow && entity.attackEntityFrom(source, damage)) {
			if(entity instanceof Living living) {
				living.setArrowCountInEntity(living.getArrowCountInEntity() + 1);
				// Knockback is horizontal along the flight, 0.6 per level, plus 0.1 up: level 1
				// flying straight along +x pushes 0.6 in x.
				if(this.knockbackStrength > 0) {
					float xz = ExtMath.sqrtd(this.motionX * this.motionX + this.motionZ * this.motionZ);
					if(xz > 0.0F)
						living.addVelocity(this.motionX * this.knockbackStrength * 0.6000000238418579D / xz, 0.1D, this.motionZ * this.knockbackStrength * 0.6000000238418579D / xz);
				}
				if(this.shootingEntity instanceof Living shooter)
					this.applyEnchantments(shooter, living);
			}
			this.playSound(SoundsAll.BOWHIT, 1.0F);
			this.setDead();
		}
		else {
			// The arrow turns round at a tenth of its speed and faces backwards.
			this.motionX *= -0.10000000149011612D;
			this.motionY *= -0.10000000149011612D;
			this.motionZ *= -0.10000000149011612D;
			this.rotYaw += 180.0F;
			this.prevYaw += 180.0F;
			// Restarts the air count, so the shooter is again safe from it for 5 ticks.
			this.ticksInAir = 0;
		}
	}

	/**
	 * The arrow stops at the hit point, slightly pulled back, and starts to shake.
	 */
	protected void onHitBlock(HitPosition hit) {
		this.tile = hit.block;
		this.inTile = this.worldObj.getState(this.tile);
		// Motion becomes the vector to the hit point; onUpdate adds it right after.
		this.motionX = hit.vec.x - this.posX;
		this.motionY = hit.vec.y - this.posY;
		this.motionZ = hit.vec.z - this.posZ;
		float len = ExtMath.sqrtd(this.motionX * this.motionX + this.motionY * this.motionY + this.motionZ * this.motionZ);
		if(len > 0.0F) {
			// The position moves 0.05 back along that vector; for a zero vector it stays.
			this.posX -= this.motionX / len * 0.05000000074505806D;
			this.posY -= this.motionY / len * 0.05000000074505806D;
			this.posZ -= this.motionZ / len * 0.05000000074505806D;
		}
		this.playSound(SoundsAll.BOWHIT, 1.0F);
		this.inGround = true;
		this.arrowShake = 7;
		this.setIsCritical(false);
		if(this.inTile.getBlock() != BlockMap.air)
			this.inTile.getBlock().onCollide(this.worldObj, this.tile, this.inTile, this);
	}

	/**
	 * A stuck arrow goes into the player's inventory once it has stopped shaking.
	 */
	@Override
	public void onCollideWithPlayer(Living player) {
		if(this.inGround && this.arrowShake <= 0 && !this.noPickup && player.addItemStackToInventory(new ItemStack(Items.arrow))) {
			this.playSound(SoundsAll.POP, 0.2F);
			player.onItemPickup(this, 1);
			this.setDead();
		}
	}

	@Override
	public void writeEntity(TagObject tag) {
		// Tile coordinates are written only with the block name, which readEntity uses as the sign
		// that they exist.
		if(this.tile != null) {
			tag.setInt("TileX", this.tile.getX());
			tag.setInt("TileY", this.tile.getY());
			tag.setInt("TileZ", this.tile.getZ());
			tag.setString("InTile", BlockMap.getName(this.inTile));
		}
		tag.setShort("Life", (short)this.ticksInGround);
		tag.setByte("Shake", (byte)this.arrowShake);
		tag.setBool("InGround", this.inGround);
		tag.setBool("NoPickup", this.noPickup);
		tag.setDouble("Damage", this.damage);
	}

	@Override
	public void readEntity(TagObject tag) {
		if(tag.hasString("InTile")) {
			this.tile = new LocalPos(tag.getInt("TileX"), tag.getInt("TileY"), tag.getInt("TileZ"));
			this.inTile = BlockMap.byName(tag.getString("InTile"), null);
		}
		this.ticksInGround = tag.getShort("Life");
		// Masking reads the byte as 0 to 255.
		this.arrowShake = tag.getByte("Shake") & 255;
		// Without a known block the arrow loads flying.
		this.inGround = tag.getBool("InGround") && this.inTile != null;
		this.noPickup = tag.getBool("NoPickup");
		// A missing Damage entry keeps 2.0.
		if(tag.hasDouble("Damage"))
			this.damage = tag.getDouble("Damage");
	}

	@Override
	protected boolean canTriggerWalking() {
		return false;
	}

	public void setDamage(double damage) {
		this.damage = damage;
	}

	public double getDamage() {
		return this.damage;
	}

	public void setKnockbackStrength(int strength) {
		this.knockbackStrength = strength;
	}

	public void setIsCritical(boolean critical) {
		this.dataWatcher.updateObject(0, (byte)(critical ? 1 : 0));
	}

	public boolean getIsCritical() {
		return this.dataWatcher.getWatchableObjectByte(0) != 0;
	}

	/**
	 * A burning arrow ignites what it hits, such as TNT.
	 */
	public boolean isBurning() {
		return this.hasFire();
	}

	@Override
	public boolean canAttackWithItem() {
		return false;
	}

	@Override
	public float getEyeHeight() {
		return 0.0F;
	}

	/**
	 * Sends the shooter's id, or the arrow's own id without a shooter, like Bullet.
	 */
	@Override
	public int getPacketData() {
		return this.shootingEntity != null ? this.shootingEntity.getId() : this.getId();
	}

	@Override
	public boolean hasSpawnVelocity() {
		return true;
	}

	@Override
	public EntityType getType() {
		return EntityType.PROJECTILE;
	}

	@Override
	public String getName() {
		return "Pfeil";
	}
}
