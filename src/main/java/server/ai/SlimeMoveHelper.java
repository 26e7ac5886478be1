/*
 * Makes an entity move in hops. Tasks set a target yaw and an accelerate flag through setYawAccel,
 * and setSpeed arms one movement update. Each onUpdateMoveHelper call turns the entity up to 30
 * degrees toward that yaw. If an update is armed, the entity either jumps or is held still while
 * on the ground, and keeps its speed while in the air. The update flag is cleared whenever it is
 * used, so setSpeed has to be called again before each tick that should move the entity.
 */
package server.ai;

import server.entity.living.Living;
import server.init.SoundsAll;

/**
 * Controls the acceleration and yaw for entities using AISlimeAttack and AISlimeFaceRandom
 */
public class SlimeMoveHelper extends EntityMoveHelper {
    /** Rotates the entity's yaw towards this value */
    private float currentYaw;
    /**
     * Ticks left before the next jump. It counts down only on armed updates that happen while the
     * entity is on the ground.
     */
    private int jumpDelay;
    private Living slime;
    private boolean accelerate;

    public SlimeMoveHelper(Living slimeIn) {
        super(slimeIn);
        this.slime = slimeIn;
    }

    public void setYawAccel(float yaw, boolean accel) {
        this.currentYaw = yaw;
        this.accelerate = accel;
    }

    public void setSpeed(double speedIn) {
        this.speed = speedIn;
        this.update = true;
    }

    public void onUpdateMoveHelper() {
        this.entity.rotYaw = this.limitAngle(this.entity.rotYaw, this.currentYaw, 30.0F);
        this.entity.headYaw = this.entity.rotYaw;
        this.entity.yawOffset = this.entity.rotYaw;

        if(!this.update) {
            this.entity.setMoveForward(0.0F);
        } else {
            this.update = false;

            if(this.entity.onGround) {
                this.entity.setAIMoveSpeed((float)(this.speed * this.entity.getMovementSpeed()));

                // The post-decrement compares the old value, so a delay of 0 jumps on this call.
                // The new delay comes from excl(10, 30), and accelerating divides it by 3 with
                // integer division, so a roll of 29 becomes 9.
                if(this.jumpDelay-- <= 0) {
                    this.jumpDelay = this.slime.rand.excl(10, 30);

                    if(this.accelerate) {
                        this.jumpDelay /= 3;
                    }

                    this.node.getJumpHelper().setJumping();
                    this.slime.jumpHeight = this.slime.getJumpMovement();
                    this.slime.playSound(SoundsAll.SLIME, this.slime.getSoundVolume());
                } else {
                    // Between jumps, forward and strafe input and the AI speed are zeroed, so the
                    // slime sits still on the ground until its delay runs out.
                    Living slime = this.slime;
                    this.slime.moveForward = 0.0F;
                    slime.moveStrafe = 0.0F;
                    this.entity.setAIMoveSpeed(0.0F);
                }
            } else {
                // In the air the speed is kept, so a jump already started carries the slime
                // forward.
                this.entity.setAIMoveSpeed((float)(this.speed * this.entity.getMovementSpeed()));
            }
        }
    }
}
