package server.ai;

import common.util.ExtMath;

import server.entity.living.Living;

/**
 * Walks the entity towards the position set with setMoveTo. Each call to setMoveTo allows one
 * update; without a new call the forward movement stops.
 */
public class EntityMoveHelper {
    protected final Living entity;
    protected final LivingAi node;
    protected double posX;
    protected double posY;
    protected double posZ;
    protected double speed;
    protected boolean update;

    public EntityMoveHelper(Living entity) {
        this.entity = entity;
        this.node = entity.node;
        this.posX = entity.posX;
        this.posY = entity.posY;
        this.posZ = entity.posZ;
    }

    public boolean isUpdating() {
        return this.update;
    }

    public void setMoveTo(double x, double y, double z, double speed) {
        this.posX = x;
        this.posY = y;
        this.posZ = z;
        this.speed = speed;
        this.update = true;
    }

    public void onUpdateMoveHelper() {
        this.entity.setMoveForward(0.0F);

        if(!this.update)
            return;
        this.update = false;

        double dx = this.posX - this.entity.posX;
        double dz = this.posZ - this.entity.posZ;
        double dy = this.posY - this.entity.getEntityBoundingBox().minY;
        double dist = dx * dx + dy * dy + dz * dz;

        // Closer than a hundredth of a block counts as arrived.
        if(dist < 1.0E-4D)
            return;

        // Faces the target, turning by at most 90 degrees per update, and walks forward.
        float yaw = (float)(ExtMath.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
        this.entity.rotYaw = this.limitAngle(this.entity.rotYaw, yaw, 90.0F);
        this.entity.setAIMoveSpeed((float)(this.speed * this.entity.getMovementSpeed()));

        // A target higher than one step and less than a block away horizontally needs a jump.
        if(dy > this.entity.stepHeight && dx * dx + dz * dz < Math.max(1.0F, this.entity.width * this.entity.width))
            this.node.getJumpHelper().setJumping();
    }

    /**
     * Turns from current towards target by at most max degrees, taking the short way round.
     */
    protected float limitAngle(float current, float target, float max) {
        float delta = ExtMath.wrapf(target - current);
        if(delta > max)
            delta = max;
        if(delta < -max)
            delta = -max;
        float angle = current + delta;
        if(angle < 0.0F)
            angle += 360.0F;
        else if(angle > 360.0F)
            angle -= 360.0F;
        return angle;
    }

    public double getX() {
        return this.posX;
    }

    public double getY() {
        return this.posY;
    }

    public double getZ() {
        return this.posZ;
    }
}
