package server.ai;

import common.util.BoundingBox;

import server.entity.living.Living;

/**
 * Flies the entity straight towards the position set with setMoveTo. Unlike walking, the target
 * stays active until it is reached or the way there is blocked.
 */
public class FlyMoveHelper extends EntityMoveHelper {
    private int courseChangeCooldown;

    public FlyMoveHelper(Living entity) {
        super(entity);
    }

    public void onUpdateMoveHelper() {
        if(!this.update)
            return;

        double dx = this.posX - this.entity.posX;
        double dy = this.posY - this.entity.posY;
        double dz = this.posZ - this.entity.posZ;

        // The course is checked every 2 to 6 updates, and motion is only added on those.
        if(this.courseChangeCooldown-- <= 0) {
            this.courseChangeCooldown += this.entity.getRNG().range(2, 6);
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);

            if(dist < 1.0D || !this.isNotColliding(dx, dy, dz, dist)) {
                this.update = false;
            } else {
                double accel = 0.1D * this.speed;
                this.entity.motionX += dx / dist * accel;
                this.entity.motionY += dy / dist * accel;
                this.entity.motionZ += dz / dist * accel;
            }
        }
    }

    /**
     * Moves the bounding box along the line to the target in steps of one block and checks each
     * step for block collisions.
     */
    private boolean isNotColliding(double dx, double dy, double dz, double dist) {
        double sx = dx / dist;
        double sy = dy / dist;
        double sz = dz / dist;
        BoundingBox bb = this.entity.getEntityBoundingBox();

        for(int i = 1; i < dist; ++i) {
            bb = bb.offset(sx, sy, sz);
            if(!this.entity.worldObj.getCollidingBoundingBoxes(this.entity, bb).isEmpty())
                return false;
        }

        return true;
    }
}
