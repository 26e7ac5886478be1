package server.entity.projectile;

import common.util.BoundingBox;
import common.util.ExtMath;
import common.util.Vec3;

import java.util.List;

import server.entity.Entity;
import server.entity.EntityType;
import server.entity.living.Living;
import server.tags.TagObject;
import server.world.HitPosition;
import server.world.PortalType;
import server.world.World;

/**
 * A self-propelled projectile. Each tick its acceleration is added to the motion before drag is
 * applied, so it speeds up towards a top speed instead of falling. Spawn packets carry the
 * acceleration, so clients can follow the flight.
 */
public abstract class Projectile extends Entity {
	public Living shootingEntity;
	public double accelerationX;
	public double accelerationY;
	public double accelerationZ;

	/**
	 * Length of the acceleration vector set by setAcceleration.
	 */
	private double accel = 0.1;
	private int ticksInAir;

	public Projectile(World worldIn) {
		super(worldIn);
		this.setSize(1.0F, 1.0F);
	}

	public Projectile(World worldIn, double x, double y, double z) {
		super(worldIn);
		this.setSize(1.0F, 1.0F);
		this.setLocationAndAngles(x, y, z, this.rotYaw, this.rotPitch);
		this.setPosition(x, y, z);
	}

	/**
	 * Starts at the shooter and flies towards the given direction, which is spread by a random
	 * offset of up to about 0.4 per axis. The projectile accelerates by accel per tick and starts
	 * with the given velocity along that direction.
	 */
	public Projectile(World worldIn, Living shooter, double accelX, double accelY, double accelZ, double accel, double velocity) {
		super(worldIn);
		this.shootingEntity = shooter;
		this.accel = accel;
		this.setSize(1.0F, 1.0F);
		this.setLocationAndAngles(shooter.posX, shooter.posY, shooter.posZ, shooter.rotYaw, shooter.rotPitch);
		this.setPosition(this.posX, this.posY, this.posZ);
		accelX += this.rand.gaussian() * 0.4D;
		accelY += this.rand.gaussian() * 0.4D;
		accelZ += this.rand.gaussian() * 0.4D;
		this.setAcceleration(accelX, accelY, accelZ);
		double len = ExtMath.sqrtd(accelX * accelX + accelY * accelY + accelZ * accelZ);
		if(len > 0.0D) {
			this.motionX = accelX / len * velocity;
			this.motionY = accelY / len * velocity;
			this.motionZ = accelZ / len * velocity;
		}
	}

	/**
	 * Points the acceleration along the given direction, scaled to this projectile's
	 * acceleration. A zero vector stops the acceleration.
	 */
	public void setAcceleration(double x, double y, double z) {
		double len = ExtMath.sqrtd(x * x + y * y + z * z);
		if(len <= 0.0D) {
			this.accelerationX = this.accelerationY = this.accelerationZ = 0.0D;
			return;
		}
		this.accelerationX = x / len * this.accel;
		this.accelerationY = y / len * this.accel;
		this.accelerationZ = z / len * this.accel;
	}

	@Override
	protected void entityInit() {
	}

	@Override
	protected boolean canTriggerWalking() {
		return false;
	}

	@Override
	public void onUpdate() {
		super.onUpdate();
		++this.ticksInAir;

		Vec3 pos = new Vec3(this.posX, this.posY, this.posZ);
		Vec3 move = new Vec3(this.posX + this.motionX, this.posY + this.motionY, this.posZ + this.motionZ);
		HitPosition found = this.worldObj.rayTraceBlocks(pos, move);
		pos = new Vec3(this.posX, this.posY, this.posZ);
		move = new Vec3(this.posX + this.motionX, this.posY + this.motionY, this.posZ + this.motionZ);

		// The segment ends at a block hit, so entities behind that block are not intercepted.
		if(found != null)
			move = new Vec3(found.vec.x, found.vec.y, found.vec.z);

		Entity best = null;
		List<Entity> list = this.worldObj.getEntitiesWithinAABBExcludingEntity(this, this.getEntityBoundingBox().addCoord(this.motionX, this.motionY, this.motionZ).expand(1.0D, 1.0D, 1.0D));
		double dist = 0.0D;

		for(Entity entity : list) {
			// The shooter can only be hit after 25 ticks in the air, so it is safe at launch.
			if(entity.canBeCollidedWith() && (entity != this.shootingEntity || this.ticksInAir >= 25)) {
				float expand = 0.3F;
				BoundingBox box = entity.getEntityBoundingBox().expand(expand, expand, expand);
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

		if(best != null)
			found = new HitPosition(best);

		if(found != null) {
			PortalType portal;
			if(found.type == HitPosition.ObjectType.BLOCK && (portal = this.worldObj.getPortalAt(found.block)) != null)
				this.setPortal(portal);
			else
				this.onImpact(found);
		}

		this.posX += this.motionX;
		this.posY += this.motionY;
		this.posZ += this.motionZ;
		float horizontal = ExtMath.sqrtd(this.motionX * this.motionX + this.motionZ * this.motionZ);
		this.rotYaw = (float)(ExtMath.atan2(this.motionX, this.motionZ) * 180.0D / Math.PI);
		this.rotPitch = (float)(ExtMath.atan2(this.motionY, horizontal) * 180.0D / Math.PI);
		while(this.rotPitch - this.prevPitch < -180.0F) this.prevPitch -= 360.0F;
		while(this.rotPitch - this.prevPitch >= 180.0F) this.prevPitch += 360.0F;
		while(this.rotYaw - this.prevYaw < -180.0F) this.prevYaw -= 360.0F;
		while(this.rotYaw - this.prevYaw >= 180.0F) this.prevYaw += 360.0F;
		this.rotPitch = this.prevPitch + (this.rotPitch - this.prevPitch) * 0.2F;
		this.rotYaw = this.prevYaw + (this.rotYaw - this.prevYaw) * 0.2F;

		// Acceleration comes before drag: 5 % in air, 20 % in liquids.
		float drag = this.isInLiquid() ? 0.8F : 0.95F;
		this.motionX += this.accelerationX;
		this.motionY += this.accelerationY;
		this.motionZ += this.accelerationZ;
		this.motionX *= drag;
		this.motionY *= drag;
		this.motionZ *= drag;
		this.setPosition(this.posX, this.posY, this.posZ);
	}

	protected abstract void onImpact(HitPosition position);

	@Override
	public void writeEntity(TagObject tag) {
		tag.setDouble("AccelX", this.accelerationX);
		tag.setDouble("AccelY", this.accelerationY);
		tag.setDouble("AccelZ", this.accelerationZ);
	}

	@Override
	public void readEntity(TagObject tag) {
		this.accelerationX = tag.getDouble("AccelX");
		this.accelerationY = tag.getDouble("AccelY");
		this.accelerationZ = tag.getDouble("AccelZ");
	}

	@Override
	public boolean canBeCollidedWith() {
		return true;
	}

	@Override
	public float getCollisionBorderSize() {
		return 1.0F;
	}

	@Override
	public EntityType getType() {
		return EntityType.PROJECTILE;
	}
}
