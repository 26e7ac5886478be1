/*
 * Client camera entity whose CameraType decides what it may do: MOVEABLE, PLANE and FREE may
 * translate inside a cube of the given radius around the spawn point, with PLANE held at the base
 * height, while ROTATABLE and FREE accept angle changes. setMovement turns input into velocity,
 * and each onUpdate applies that velocity through setPositionClamped, so types that cannot move
 * keep their position.
 */
package client.entity.effect;

import client.world.WorldClient;

import common.data.CameraType;
import common.util.ExtMath;

public class CameraClient extends EffectNodeClient {
    public final double baseX;
    public final double baseY;
    public final double baseZ;
    public final int radius;
    public final float speed;
    public final CameraType type;
    public final boolean fixed;

    public CameraClient(WorldClient worldIn, double x, double y, double z, float yaw, float pitch, int radius, float speed, CameraType type, boolean fixed) {
        super(worldIn);
        this.setSize(0.1F, 0.1F);
        this.setPosition(x, y, z);
        // PLANE and MOVEABLE cameras start facing yaw 0; the other types keep the given yaw.
        this.setRotation(type == CameraType.PLANE || type == CameraType.MOVEABLE ? 0.0F : yaw, pitch);
        this.noClip = true;
        this.prevX = x;
        this.baseX = x;
        this.prevY = y;
        this.baseY = y;
        this.prevZ =  z;
        this.baseZ = z;
        this.radius = radius;
        this.speed = speed;
        this.type = type;
        this.fixed = fixed;
    }

    public void onUpdate() {
        this.lastTickPosX = this.posX;
        this.lastTickPosY = this.posY;
        this.lastTickPosZ = this.posZ;
        this.prevX = this.posX;
        this.prevY = this.posY;
        this.prevZ = this.posZ;
        this.prevPitch = this.rotPitch;
        this.prevYaw = this.rotYaw;
        this.setPositionClamped(this.posX + this.motionX, this.posY + this.motionY, this.posZ + this.motionZ);
    }

    public float getEyeHeight() {
        return 0.0F;
    }

    /**
     * Input axes snap to -1, 0 or 1 outside a dead zone of 0.5; jump and sneak together cancel to
     * zero vertical, and PLANE never moves vertically. Each axis is then scaled by speed.
     */
    public void setMovement(float hor, float ver, boolean jumping, boolean sneaking) {
        if (this.type != CameraType.MOVEABLE && this.type != CameraType.PLANE && this.type != CameraType.FREE) {
            return;
        }
        double x = hor > 0.5F ? 1.0 : (hor < -0.5F ? -1.0 : 0.0);
        double y = this.type == CameraType.PLANE ? 0.0 : (jumping ? (sneaking ? 0.0 : 1.0) : (sneaking ? -1.0 : 0.0));
        double z = ver > 0.5F ? 1.0 : (ver < -0.5F ? -1.0 : 0.0);

        // FREE turns strafe and forward input through moveFlying, read back from motionX and
        // motionZ, which are zeroed first so only this input counts.
        if (this.type == CameraType.FREE) {
            this.motionZ = 0.0;
            this.motionX = 0.0;
            this.moveFlying((float)x, (float)z, 1.0F);
            this.setVelocity(this.motionX * (double)this.speed, y * (double)this.speed, this.motionZ * (double)this.speed);
        } else {
            this.setVelocity(x * (double)this.speed, y * (double)this.speed, z * (double)this.speed);
        }
    }

    /**
     * Clamps each axis to base plus or minus radius, so baseX 10, radius 3 and x 14 give 13; for
     * ROTATABLE and other fixed types the call leaves the position unchanged.
     */
    public void setPositionClamped(double x, double y, double z) {
        if (this.type == CameraType.MOVEABLE || this.type == CameraType.PLANE || this.type == CameraType.FREE) {
            this.setPosition(ExtMath.clampd(x, this.baseX - (double)this.radius, this.baseX + (double)this.radius),
                    this.type == CameraType.PLANE ? this.baseY : ExtMath.clampd(y, this.baseY - (double)this.radius, this.baseY + (double)this.radius),
                    ExtMath.clampd(z, this.baseZ - (double)this.radius, this.baseZ + (double)this.radius));
        }
    }

    /**
     * Only ROTATABLE and FREE cameras accept new angles; for the other types the call does
     * nothing.
     */
    public void setAnglesClamped(float yaw, float pitch) {
        if (this.type == CameraType.ROTATABLE || this.type == CameraType.FREE) {
            this.setAngles(yaw, pitch);
        }
    }

    public void setRotationClamped(float yaw, float pitch) {
        if (this.type == CameraType.ROTATABLE || this.type == CameraType.FREE) {
            this.setRotation(yaw, pitch);
        }
    }

    @Override
    public String getName() {
        return "Kamera";
    }
}
