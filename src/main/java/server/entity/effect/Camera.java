/*
 * An invisible, no-clip viewpoint entity that may move only inside a cube of half-width radius
 * around its spawn point, and may move or turn only as its CameraType allows. setMovement turns
 * rider-style input into a velocity. onUpdate copies the current position and rotation into the
 * previous-tick fields, then applies that velocity through setPositionClamped. A velocity set
 * between ticks therefore takes effect on the next update.
 */
package server.entity.effect;

import common.data.CameraType;
import common.util.ExtMath;

import server.world.World;

public class Camera extends EffectNode
{
	/**
	 * The spawn coordinates; every position clamp is centred on them.
	 */
	public final double baseX, baseY, baseZ;
	public final int radius;
	public final float speed;
	public final CameraType type;
	public final boolean fixed;

	public Camera(World worldIn, double x, double y, double z, float yaw, float pitch, int radius, float speed, CameraType type, boolean fixed)
	{
		super(worldIn);
		this.setSize(0.1F, 0.1F);
		this.setPosition(x, y, z);
		// PLANE and MOVEABLE start facing yaw 0 and keep it, because setAnglesClamped and
		// setRotationClamped only turn ROTATABLE and FREE cameras.
		this.setRotation(type == CameraType.PLANE || type == CameraType.MOVEABLE ? 0.0F : yaw, pitch);
		this.noClip = true;
		this.prevX = x;
		baseX = x;
		this.prevY = y;
		baseY = y;
		this.prevZ = z;
		baseZ = z;
		this.radius = radius;
		this.speed = speed;
		this.type = type;
		this.fixed = fixed;
	}

	@Override
	public void onUpdate()
	{
		lastTickPosX = posX;
		lastTickPosY = posY;
		lastTickPosZ = posZ;
		prevX = posX;
		prevY = posY;
		prevZ = posZ;
		prevPitch = rotPitch;
		prevYaw = rotYaw;
		// For types other than MOVEABLE, PLANE and FREE, setPositionClamped does nothing, so such
		// cameras stay where they spawned.
		setPositionClamped(posX + motionX, posY + motionY, posZ + motionZ);
	}

	@Override
	public float getEyeHeight()
	{
		return 0.0F;
	}

	public void setVelocity(double x, double y, double z)
	{
		this.motionX = x;
		this.motionY = y;
		this.motionZ = z;
	}

	public void setMovement(float strafe, float forward, boolean jumping, boolean sneaking)
	{
		if (this.type == CameraType.MOVEABLE || this.type == CameraType.PLANE || this.type == CameraType.FREE)
		{
			double x, y, z;
			// Analog input is reduced to -1, 0 or 1 with a 0.5 dead zone; for example, strafe 0.3
			// gives 0 and strafe 0.8 gives 1.
			x = strafe > 0.5F ? 1.0D : strafe < -0.5F ? -1.0D : 0.0D;
			// Jumping and sneaking together cancel to 0, and PLANE never gets vertical motion.
			y = this.type == CameraType.PLANE ? 0.0D : (jumping ? (sneaking ? 0.0D : 1.0D) : (sneaking ? -1.0D : 0.0D));
			z = forward > 0.5F ? 1.0D : forward < -0.5F ? -1.0D : 0.0D;

			if (this.type == CameraType.FREE)
			{
				// Horizontal motion is zeroed first so that, after moveFlying, motionX and motionZ
				// hold only this call's heading-relative input, which is then scaled by speed.
				this.motionX = this.motionZ = 0.0D;
				this.moveFlying((float) x, (float) z, 1.0F);
				this.setVelocity(this.motionX * this.speed, y * this.speed, this.motionZ * this.speed);
			}
			else
			{
				this.setVelocity(x * this.speed, y * this.speed, z * this.speed);
			}
		}
	}

	public void setPositionClamped(double x, double y, double z)
	{
		if (this.type == CameraType.MOVEABLE || this.type == CameraType.PLANE || this.type == CameraType.FREE)
		{
			// Each axis is clamped to base plus or minus radius, and PLANE pins Y to baseY; with
			// baseX 100 and radius 5, an x of 107 becomes 105.
			this.setPosition(ExtMath.clampd(x, this.baseX - this.radius, this.baseX + this.radius),
					this.type == CameraType.PLANE ? this.baseY : ExtMath.clampd(y, this.baseY - this.radius, this.baseY + this.radius),
					ExtMath.clampd(z, this.baseZ - this.radius, this.baseZ + this.radius));
		}
	}

	public void setAnglesClamped(float yaw, float pitch)
	{
		if (this.type == CameraType.ROTATABLE || this.type == CameraType.FREE)
		{
			this.setAngles(yaw, pitch);
		}
	}

	public void setRotationClamped(float yaw, float pitch)
	{
		if (this.type == CameraType.ROTATABLE || this.type == CameraType.FREE)
		{
			this.setRotation(yaw, pitch);
		}
	}

	@Override
	public String getName()
	{
		return "Kamera";
	}
}
