/*
 * Thrown projectiles (fixed 0.25 by 0.25 size) take one step per tick along their motion, sweeping
 * that segment first against blocks and then against nearby entities. The nearest entity hit takes
 * precedence over the block hit. Subclasses supply onImpact, which runs for any hit except a block
 * with a portal, where setPortal is called instead. After the collision check, position is
 * advanced, facing is eased toward the travel direction, and motion is damped and pulled down by
 * gravity. The thrower is kept so its own throw cannot hit it for the first few ticks.
 */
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

public abstract class Thrown extends Entity {
	
	/**
	 * Null for the constructors without a thrower; in that case no entity is exempt from
	 * collision.
	 */
	private final Living thrower;
	/**
	 * Ticks survived, incremented once per onUpdate before collisions are tested.
	 */
	private int existed;
	
	public Thrown(World world) {
		super(world);
		thrower = null;
		setSize(0.25f, 0.25f);
	}
	
	public Thrown(World world, Living thrower, float velocity, float pitch) {
		super(world);
		this.thrower = thrower;
		setSize(0.25f, 0.25f);
		setLocationAndAngles(thrower.posX, thrower.posY + thrower.getEyeHeight(), thrower.posZ, thrower.rotYaw, thrower.rotPitch);
		// Starts from the thrower's eyes, then shifts 0.16 sideways and 0.1 down.
		posX -= ExtMath.cos(rotYaw / 180.0f * 3.1415927f) * 0.16f;
		posY -= 0.1f;
		posZ -= ExtMath.sin(rotYaw / 180.0f * 3.1415927f) * 0.16f;
		setPosition(posX, posY, posZ);
		// Only the direction of this vector matters, because setThrowableHeading normalizes it
		// before applying velocity.
		float factor = 0.4f;
		motionX = -ExtMath.sin(rotYaw / 180.0f * 3.1415927f) * ExtMath.cos(rotPitch / 180.0f * 3.1415927f) * factor;
		motionZ =  ExtMath.cos(rotYaw / 180.0f * 3.1415927f) * ExtMath.cos(rotPitch / 180.0f * 3.1415927f) * factor;
		// The extra pitch tilts the launch vertically without changing the yaw.
		motionY = -ExtMath.sin((rotPitch + pitch) / 180.0f * 3.1415927f) * factor;
		setThrowableHeading(motionX, motionY, motionZ, velocity, 1.0f);
	}
	
	public Thrown(World world, double x, double y, double z) {
		super(world);
		thrower = null;
		setSize(0.25f, 0.25f);
		setPosition(x, y, z);
	}
	
	public final Living getThrower() { return thrower; }
	
	/**
	 * Normalizes the direction, adds Gaussian jitter of spread 0.0075 times f, then scales by
	 * velocity. Previous rotation is set equal to the new one, so there is no turn to interpolate.
	 */
	public final void setThrowableHeading(double x, double y, double z, float velocity, float f) {
		float length = ExtMath.sqrtd(x * x + y * y + z * z);
		x /= length;
		y /= length;
		z /= length;
		x += rand.gaussian() * 0.0075f * f;
		y += rand.gaussian() * 0.0075f * f;
		z += rand.gaussian() * 0.0075f * f;
		x *= velocity;
		y *= velocity;
		z *= velocity;
		motionX = x;
		motionY = y;
		motionZ = z;
		float pitch = ExtMath.sqrtd(x * x + z * z);
		prevYaw = rotYaw   = (float) (ExtMath.atan2(x, z) * 180.0 / 3.141592653589793);
		prevPitch = rotPitch = (float) (ExtMath.atan2(y, pitch) * 180.0 / 3.141592653589793);
	}

	public final void setVelocity(double x, double y, double z) {
		motionX = x;
		motionY = y;
		motionZ = z;

		// Orientation is derived from motion only while both previous angles are still zero,
		// meaning no heading has been set yet.
		if (prevPitch == 0.0f && prevYaw == 0.0f) {
			float pitch = ExtMath.sqrtd(x * x + z * z);
			prevYaw = rotYaw   = (float) (ExtMath.atan2(x, z) * 180.0 / 3.141592653589793);
			prevPitch = rotPitch = (float) (ExtMath.atan2(y, pitch) * 180.0 / 3.141592653589793);
		}
	}

	@Override
	public void onUpdate() {
		lastTickPosX = posX;
		lastTickPosY = posY;
		lastTickPosZ = posZ;
		super.onUpdate();
		existed++;
		
		Vec3 hit, pos = new Vec3(posX, posY, posZ), move = new Vec3(posX + motionX, posY + motionY, posZ + motionZ);
		HitPosition found = worldObj.rayTraceBlocks(pos, move);
		pos = new Vec3(posX, posY, posZ);
		move = new Vec3(posX + motionX, posY + motionY, posZ + motionZ);
		
		if (found != null) {
			// Cuts the sweep at the block hit, so entities behind a wall cannot be struck.
			move = new Vec3(found.vec.x, found.vec.y, found.vec.z);
		}
		Entity best = null;
		// Candidates lie in the box swept by this tick's motion, grown by 1 on every side.
		List<Entity> list = worldObj.getEntitiesWithinAABBExcludingEntity(this, getEntityBoundingBox().addCoord(motionX, motionY, motionZ).expand(1.0, 1.0, 1.0));
		double dist = 0.0;
		Living thrower = getThrower();
		
		for (int i = 0; i < list.size(); ++i) {
			Entity entity = list.get(i);
			// Because existed is incremented first, the thrower cannot be hit on ticks 1 to 4.
			if (entity.canBeCollidedWith() && (entity != thrower || existed >= 5)) {
				float expand = 0.3f;
				BoundingBox box = entity.getEntityBoundingBox().expand(expand, expand, expand);
				hit = box.calculateIntercept(pos, move);
				if (hit != null) {
					double newDist = pos.distanceSq(hit);
					// Zero marks that no hit has been recorded yet; otherwise the closest
					// intercept by squared distance wins.
					if (newDist < dist || dist == 0.0) {
						best = entity;
						dist = newDist;
					}
				}
			}
		}
		// An entity hit replaces any block hit.
		if (best != null) found = new HitPosition(best);
		
		if (found != null) {
			PortalType portal;
			if (found.type == HitPosition.ObjectType.BLOCK && (portal = worldObj.getPortalAt(found.block)) != null)
				setPortal(portal);
			else onImpact(found);
		}
		// The move is applied even on a tick where an impact happened.
		posX += motionX;
		posY += motionY;
		posZ += motionZ;
		float pitch = ExtMath.sqrtd(motionX * motionX + motionZ * motionZ);
		rotYaw = (float) (ExtMath.atan2(motionX, motionZ) * 180.0 / 3.141592653589793);
		rotPitch = (float) (ExtMath.atan2(motionY, pitch) * 180.0 / 3.141592653589793);
		while (rotPitch - prevPitch < -180.0f) prevPitch -= 360.0f;
		while (rotPitch - prevPitch >= 180.0f) prevPitch += 360.0f;
		while (rotYaw   - prevYaw   < -180.0f) prevYaw   -= 360.0f;
		while (rotYaw   - prevYaw   >= 180.0f) prevYaw   += 360.0f;
		rotPitch = prevPitch + (rotPitch - prevPitch) * 0.2f;
		rotYaw   = prevYaw   + (rotYaw   - prevYaw  ) * 0.2f;
		float slow = 0.99f, down = 0.03f;
		
		// Drag is applied before gravity: motionY 0.5 in air becomes 0.5 times 0.99 minus 0.03,
		// which is 0.465.
		if (isInLiquid()) slow = 0.8f;

		motionX *= slow;
		motionY *= slow;
		motionZ *= slow;
		motionY -= down;

		setPosition(posX, posY, posZ);
	}

	protected abstract void onImpact(HitPosition position);
	
	@Override
	protected void entityInit() {
	}

	/**
	 * Nothing is stored at this level, so neither the thrower nor the tick count is written.
	 */
	@Override
	public void writeEntity(TagObject nbt) {
	}

	@Override
	public void readEntity(TagObject nbt) {
	}
	
	@Override
	public EntityType getType() { return EntityType.PROJECTILE; }
	
}
