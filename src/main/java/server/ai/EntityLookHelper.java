/*
 * Each update, onUpdateLook uses the target stored by one of the setters and clears it, so a task
 * has to set the target again before every update to keep looking. Pitch and head yaw move towards
 * the target by at most the given steps, or ease back by 10 degrees; in both cases the head is
 * then held within 75 degrees of the body yaw.
 */
package server.ai;

import common.util.ExtMath;

import server.entity.Entity;
import server.entity.living.Living;

/**
 * Turns head and pitch towards the position set during an update. Without one, the head turns
 * back to the body and the pitch back to level.
 */
public class EntityLookHelper {
    private final Living entity;
    private float deltaLookYaw;
    private float deltaLookPitch;
    private boolean looking;
    private double posX;
    private double posY;
    private double posZ;

    public EntityLookHelper(Living entity) {
        this.entity = entity;
    }

    /**
     * Living targets are looked at in the eyes, others at the middle of their box.
     */
    public void setLookPositionWithEntity(Entity target, float deltaYaw, float deltaPitch) {
        this.posX = target.posX;
        this.posY = target instanceof Living ? target.posY + target.getEyeHeight() : (target.getEntityBoundingBox().minY + target.getEntityBoundingBox().maxY) / 2.0D;
        this.posZ = target.posZ;
        this.deltaLookYaw = deltaYaw;
        this.deltaLookPitch = deltaPitch;
        this.looking = true;
    }

    public void setLookPosition(double x, double y, double z, float deltaYaw, float deltaPitch) {
        this.posX = x;
        this.posY = y;
        this.posZ = z;
        this.deltaLookYaw = deltaYaw;
        this.deltaLookPitch = deltaPitch;
        this.looking = true;
    }

    public void onUpdateLook() {
        if(this.looking) {
            this.looking = false;
            double dx = this.posX - this.entity.posX;
            double dy = this.posY - (this.entity.posY + this.entity.getEyeHeight());
            double dz = this.posZ - this.entity.posZ;
            // Horizontal distance only, so the pitch is the angle above or below the horizontal
            // plane.
            double dist = Math.sqrt(dx * dx + dz * dz);
            // atan2 measures from +x towards +z; subtracting 90 turns that into this yaw, so a
            // target straight along +z (dx 0, dz 1) gives 90 - 90 = 0.
            float yaw = (float)(ExtMath.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
            // Negated, so a target above the eyes gives a negative pitch: dy 1 at a horizontal
            // distance of 1 gives -45.
            float pitch = (float)(-(ExtMath.atan2(dy, dist) * 180.0D / Math.PI));
            this.entity.rotPitch = this.turn(this.entity.rotPitch, pitch, this.deltaLookPitch);
            this.entity.headYaw = this.turn(this.entity.headYaw, yaw, this.deltaLookYaw);
        } else {
            this.entity.rotPitch = this.turn(this.entity.rotPitch, 0.0F, 10.0F);
            this.entity.headYaw = this.turn(this.entity.headYaw, this.entity.yawOffset, 10.0F);
        }

        // The head never turns more than 75 degrees away from the body.
        float offset = ExtMath.wrapf(this.entity.headYaw - this.entity.yawOffset);
        if(offset < -75.0F)
            this.entity.headYaw = this.entity.yawOffset - 75.0F;
        else if(offset > 75.0F)
            this.entity.headYaw = this.entity.yawOffset + 75.0F;
    }

    private float turn(float current, float target, float max) {
        // wrapf takes the short way round: current 170 and target -170 give a delta of 20 rather
        // than -340, so the result is 190, which is not wrapped again.
        float delta = ExtMath.wrapf(target - current);
        if(delta > max)
            delta = max;
        if(delta < -max)
            delta = -max;
        return current + delta;
    }
}
