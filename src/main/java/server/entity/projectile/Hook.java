package server.entity.projectile;

import common.data.ParticleType;
import common.util.BoundingBox;
import common.util.ExtMath;
import common.util.Vec3;

import java.util.List;

import server.enchantment.EnchantmentHelper;
import server.entity.DamageSource;
import server.entity.Entity;
import server.entity.EntityType;
import server.entity.living.Living;
import server.init.Items;
import server.init.SoundsAll;
import server.tags.TagObject;
import server.vars.Vars;
import server.world.World;

/**
 * The hook of a fishing rod. It is cast from the angler, can hook an entity it hits and floats on
 * liquids, where a fish bites after a while. While ticksCatchable is above zero, reeling in (see
 * ItemHandlers.handleHookRetraction) lands a catch. The hook is removed when the angler stops
 * holding the rod or gets too far away. Nothing of it is saved.
 */
public class Hook extends Entity {
	public Living angler;
	public Entity caughtEntity;
	public int ticksCatchable;

	private int ticksInAir;
	private int ticksOnGround;
	private int ticksCatchDelay;

	public Hook(World worldIn) {
		super(worldIn);
		this.setSize(0.25F, 0.25F);
	}

	/**
	 * Cast from the angler's eyes along its look direction. The angler holds the hook as
	 * fishEntity until it is removed.
	 */
	public Hook(World worldIn, Living angler) {
		this(worldIn);
		this.angler = angler;
		this.angler.fishEntity = this;
		this.setLocationAndAngles(angler.posX, angler.posY + angler.getEyeHeight(), angler.posZ, angler.rotYaw, angler.rotPitch);
		this.posX -= ExtMath.cos(this.rotYaw / 180.0F * (float)Math.PI) * 0.16F;
		this.posY -= 0.10000000149011612D;
		this.posZ -= ExtMath.sin(this.rotYaw / 180.0F * (float)Math.PI) * 0.16F;
		this.setPosition(this.posX, this.posY, this.posZ);
		double x = -ExtMath.sin(this.rotYaw / 180.0F * (float)Math.PI) * ExtMath.cos(this.rotPitch / 180.0F * (float)Math.PI);
		double z = ExtMath.cos(this.rotYaw / 180.0F * (float)Math.PI) * ExtMath.cos(this.rotPitch / 180.0F * (float)Math.PI);
		double y = -ExtMath.sin(this.rotPitch / 180.0F * (float)Math.PI);
		this.setHeading(x, y, z, 1.5F, 1.0F);
	}

	/**
	 * Normalizes the direction, adds Gaussian jitter of 0.0075 × inaccuracy per axis and scales
	 * it by velocity.
	 */
	private void setHeading(double x, double y, double z, float velocity, float inaccuracy) {
		float len = ExtMath.sqrtd(x * x + y * y + z * z);
		x = x / len + this.rand.gaussian() * 0.007499999832361937D * inaccuracy;
		y = y / len + this.rand.gaussian() * 0.007499999832361937D * inaccuracy;
		z = z / len + this.rand.gaussian() * 0.007499999832361937D * inaccuracy;
		this.motionX = x * velocity;
		this.motionY = y * velocity;
		this.motionZ = z * velocity;
		float xz = ExtMath.sqrtd(this.motionX * this.motionX + this.motionZ * this.motionZ);
		this.prevYaw = this.rotYaw = (float)(ExtMath.atan2(this.motionX, this.motionZ) * 180.0D / Math.PI);
		this.prevPitch = this.rotPitch = (float)(ExtMath.atan2(this.motionY, xz) * 180.0D / Math.PI);
	}

	@Override
	protected void entityInit() {
	}

	@Override
	protected boolean canTriggerWalking() {
		return false;
	}

	/**
	 * Removes the hook and frees the angler's rod.
	 */
	private void release() {
		this.setDead();
		if(this.angler != null && this.angler.fishEntity == this)
			this.angler.fishEntity = null;
	}

	@Override
	public void onUpdate() {
		super.onUpdate();

		if(this.angler == null || this.angler.dead || this.angler.fishEntity != this || this.angler.getHeldItem() == null
				|| this.angler.getHeldItem().getItem() != Items.fishing_rod || this.getDistanceSqToEntity(this.angler) > 1024.0D) {
			this.release();
			return;
		}

		// A hooked entity drags the hook along at 80 % of its height.
		if(this.caughtEntity != null) {
			if(!this.caughtEntity.dead) {
				this.setPosition(this.caughtEntity.posX, this.caughtEntity.getEntityBoundingBox().minY + this.caughtEntity.height * 0.8D, this.caughtEntity.posZ);
				return;
			}
			this.caughtEntity = null;
		}

		if(!this.onGround)
			this.catchEntity();

		this.moveEntity(this.motionX, this.motionY, this.motionZ);
		float xz = ExtMath.sqrtd(this.motionX * this.motionX + this.motionZ * this.motionZ);
		this.rotYaw = (float)(ExtMath.atan2(this.motionX, this.motionZ) * 180.0D / Math.PI);
		this.rotPitch = (float)(ExtMath.atan2(this.motionY, xz) * 180.0D / Math.PI);
		while(this.rotPitch - this.prevPitch < -180.0F) this.prevPitch -= 360.0F;
		while(this.rotPitch - this.prevPitch >= 180.0F) this.prevPitch += 360.0F;
		while(this.rotYaw - this.prevYaw < -180.0F) this.prevYaw -= 360.0F;
		while(this.rotYaw - this.prevYaw >= 180.0F) this.prevYaw += 360.0F;
		this.rotPitch = this.prevPitch + (this.rotPitch - this.prevPitch) * 0.2F;
		this.rotYaw = this.prevYaw + (this.rotYaw - this.prevYaw) * 0.2F;

		// A hook lying on the ground disappears after a minute.
		if(this.onGround && !this.isInLiquid()) {
			if(++this.ticksOnGround >= 1200) {
				this.release();
				return;
			}
		}
		else {
			this.ticksOnGround = 0;
		}

		if(this.isInLiquid())
			this.updateFishing();

		// Liquid lifts the hook against gravity, so it floats at the surface.
		this.motionY += this.isInLiquid() ? 0.04D : -0.03D;
		float drag = this.isInLiquid() ? 0.8F : 0.92F;
		if(this.onGround)
			drag *= 0.5F;
		this.motionX *= drag;
		this.motionY *= drag;
		this.motionZ *= drag;
		this.setPosition(this.posX, this.posY, this.posZ);
	}

	/**
	 * Looks for an entity along this tick's path. The angler is skipped during the first 5 ticks.
	 * With smacking on the hit deals 0 damage; hooking needs entity fishing and, if required, an
	 * accepted hit.
	 */
	private void catchEntity() {
		++this.ticksInAir;
		Vec3 pos = new Vec3(this.posX, this.posY, this.posZ);
		Vec3 move = new Vec3(this.posX + this.motionX, this.posY + this.motionY, this.posZ + this.motionZ);
		Entity best = null;
		double dist = 0.0D;
		List<Entity> list = this.worldObj.getEntitiesWithinAABBExcludingEntity(this, this.getEntityBoundingBox().addCoord(this.motionX, this.motionY, this.motionZ).expand(1.0D, 1.0D, 1.0D));
		for(Entity entity : list) {
			if(entity.canBeCollidedWith() && (entity != this.angler || this.ticksInAir >= 5)) {
				BoundingBox box = entity.getEntityBoundingBox().expand(0.3D, 0.3D, 0.3D);
				Vec3 hit = box.calculateIntercept(pos, move);
				if(hit != null) {
					double newDist = pos.distanceSq(hit);
					if(newDist < dist || dist == 0.0D) {
						best = entity;
						dist = newDist;
					}
				}
			}
		}
		if(best == null)
			return;
		boolean hit = Vars.knockHook && best.attackEntityFrom(DamageSource.causeThrownDamage(this, this.angler), 0);
		if(Vars.hookEntity && (hit || !Vars.hookCheckDamage))
			this.caughtEntity = best;
	}

	/**
	 * After a random wait a fish bites: the hook dips and a catch is possible for 10 to 30 ticks.
	 * Each lure level shortens the wait by 100 ticks, and rain lets it run faster.
	 */
	private void updateFishing() {
		if(this.ticksCatchable > 0) {
			--this.ticksCatchable;
			return;
		}
		if(this.ticksCatchDelay <= 0) {
			int lure = EnchantmentHelper.getLureModifier(this.angler);
			this.ticksCatchDelay = Math.max(20, this.rand.range(100, 600) - lure * 100);
			return;
		}
		this.ticksCatchDelay -= this.isInDownfall() && this.rand.chance(4) ? 2 : 1;
		if(this.ticksCatchDelay <= 0) {
			this.ticksCatchable = this.rand.range(10, 30);
			this.motionY -= 0.20000000298023224D;
			this.playSound(SoundsAll.SPLASH, 0.25F);
			for(int n = 0; n < 8; ++n) {
				this.worldObj.spawnParticles(ParticleType.SPLASH, this.posX + this.rand.drange(-0.3D, 0.3D), this.posY + this.height, this.posZ + this.rand.drange(-0.3D, 0.3D));
			}
		}
	}

	@Override
	protected void writeEntity(TagObject tag) {
	}

	@Override
	protected void readEntity(TagObject tag) {
	}

	/**
	 * Hooks are never saved; an angler that is not there after loading would leave them stuck.
	 */
	@Override
	public boolean writeMount(TagObject tag) {
		return false;
	}

	@Override
	public boolean writeOptional(TagObject tag) {
		return false;
	}

	/**
	 * The angler's id; clients attach the line to it.
	 */
	@Override
	public int getPacketData() {
		return this.angler == null ? this.getId() : this.angler.getId();
	}

	@Override
	public EntityType getType() {
		return EntityType.PROJECTILE;
	}

	@Override
	public String getName() {
		return "Angelhaken";
	}
}
