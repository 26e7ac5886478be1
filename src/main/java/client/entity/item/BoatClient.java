package client.entity.item;

import client.entity.EntityClient;
import client.entity.living.LivingClient;
import client.world.WorldClient;

import common.util.BoundingBox;
import common.util.ExtMath;

/**
 * A boat that floats on liquid. While the player of this client rides it, it is moved here the
 * same way the server moves it; otherwise it follows the positions the server sends.
 */
public class BoatClient extends EntityClient {
    private boolean isBoatEmpty = true;
    private double speedMultiplier = 0.07D;
    private int posIncrements;
    private double boatX;
    private double boatY;
    private double boatZ;
    private double boatYaw;
    private double boatPitch;
    private double velocityX;
    private double velocityY;
    private double velocityZ;

    public BoatClient(WorldClient worldIn, double x, double y, double z, int data) {
        super(worldIn);
        this.setSize(1.5F, 0.6F);
        this.setPosition(x, y, z);
        this.motionX = 0.0D;
        this.motionY = 0.0D;
        this.motionZ = 0.0D;
        this.prevX = x;
        this.prevY = y;
        this.prevZ = z;
    }

    @Override
    protected boolean canTriggerWalking() {
        return false;
    }

    @Override
    protected void entityInit() {
    }

    @Override
    public boolean canBePushed() {
        return true;
    }

    @Override
    public boolean canBeCollidedWith() {
        return !this.dead;
    }

    @Override
    public double getMountedYOffset() {
        return -0.3D;
    }

    /**
     * Set when the player of this client gets in (false) or anyone else does (true).
     */
    public void setIsBoatEmpty(boolean empty) {
        this.isBoatEmpty = empty;
    }

    /**
     * A teleport of a ridden boat is applied at once. Other positions become a target that is
     * reached over 5 ticks, or 3 while the player rides it.
     */
    @Override
    public void setClientPosition(double x, double y, double z, float yaw, float pitch, boolean teleport) {
        if (teleport && this.passenger != null) {
            this.prevX = this.posX = x;
            this.prevY = this.posY = y;
            this.prevZ = this.posZ = z;
            this.rotYaw = yaw;
            this.rotPitch = pitch;
            this.posIncrements = 0;
            this.setPosition(x, y, z);
            this.motionX = this.velocityX = 0.0D;
            this.motionY = this.velocityY = 0.0D;
            this.motionZ = this.velocityZ = 0.0D;
        } else {
            this.posIncrements = this.isBoatEmpty ? 5 : 3;
            this.boatX = x;
            this.boatY = y;
            this.boatZ = z;
            this.boatYaw = yaw;
            this.boatPitch = pitch;
            this.motionX = this.velocityX;
            this.motionY = this.velocityY;
            this.motionZ = this.velocityZ;
        }
    }

    @Override
    public void setVelocity(double x, double y, double z) {
        this.velocityX = this.motionX = x;
        this.velocityY = this.motionY = y;
        this.velocityZ = this.motionZ = z;
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        this.prevX = this.posX;
        this.prevY = this.posY;
        this.prevZ = this.posZ;

        if (this.isBoatEmpty) {
            if (this.posIncrements > 0) {
                // Each tick covers 1/n of the way to the target; the yaw turns the short way.
                double x = this.posX + (this.boatX - this.posX) / this.posIncrements;
                double y = this.posY + (this.boatY - this.posY) / this.posIncrements;
                double z = this.posZ + (this.boatZ - this.posZ) / this.posIncrements;
                double yaw = ExtMath.wrapd(this.boatYaw - this.rotYaw);
                this.rotYaw = (float)(this.rotYaw + yaw / this.posIncrements);
                this.rotPitch = (float)(this.rotPitch + (this.boatPitch - this.rotPitch) / this.posIncrements);
                --this.posIncrements;
                this.setPosition(x, y, z);
                this.setRotation(this.rotYaw, this.rotPitch);
            } else {
                this.setPosition(this.posX + this.motionX, this.posY + this.motionY, this.posZ + this.motionZ);

                if (this.onGround) {
                    this.motionX *= 0.5D;
                    this.motionY *= 0.5D;
                    this.motionZ *= 0.5D;
                }

                this.motionX *= 0.9900000095367432D;
                this.motionY *= 0.949999988079071D;
                this.motionZ *= 0.9900000095367432D;
            }

            return;
        }

        int segments = 5;
        double submerged = 0.0D;

        // The hull is cut into 5 horizontal bands shifted down 0.125; each band touching liquid
        // adds 0.2 to the submerged part.
        for (int n = 0; n < segments; ++n) {
            BoundingBox bb = this.getEntityBoundingBox();
            double bottom = bb.minY + (bb.maxY - bb.minY) * (n + 0) / segments - 0.125D;
            double top = bb.minY + (bb.maxY - bb.minY) * (n + 1) / segments - 0.125D;

            if (this.worldObj.isAABBInLiquid(new BoundingBox(bb.minX, bottom, bb.minZ, bb.maxX, top, bb.maxZ))) {
                submerged += 1.0D / segments;
            }
        }

        double prevSpeed = Math.sqrt(this.motionX * this.motionX + this.motionZ * this.motionZ);

        if (submerged < 1.0D) {
            // Sinks while less than half is submerged and rises above that.
            this.motionY += 0.03999999910593033D * (submerged * 2.0D - 1.0D);
        } else {
            if (this.motionY < 0.0D) {
                this.motionY /= 2.0D;
            }

            this.motionY += 0.007000000216066837D;
        }

        if (this.passenger instanceof LivingClient rider) {
            // Strafing turns the thrust by up to 90 degrees, forward input scales it.
            float heading = this.passenger.rotYaw + -rider.moveStrafe * 90.0F;
            this.motionX += -Math.sin(heading * (float)Math.PI / 180.0F) * this.speedMultiplier * rider.moveForward * 0.05000000074505806D;
            this.motionZ += Math.cos(heading * (float)Math.PI / 180.0F) * this.speedMultiplier * rider.moveForward * 0.05000000074505806D;
        }

        double speed = Math.sqrt(this.motionX * this.motionX + this.motionZ * this.motionZ);

        // Horizontal speed is capped at 0.35, keeping the direction.
        if (speed > 0.35D) {
            double scale = 0.35D / speed;
            this.motionX *= scale;
            this.motionZ *= scale;
            speed = 0.35D;
        }

        // While speeding up, the multiplier closes 1/35 of the gap to 0.35, otherwise it decays
        // the same way to 0.07.
        if (speed > prevSpeed && this.speedMultiplier < 0.35D) {
            this.speedMultiplier += (0.35D - this.speedMultiplier) / 35.0D;

            if (this.speedMultiplier > 0.35D) {
                this.speedMultiplier = 0.35D;
            }
        } else {
            this.speedMultiplier -= (this.speedMultiplier - 0.07D) / 35.0D;

            if (this.speedMultiplier < 0.07D) {
                this.speedMultiplier = 0.07D;
            }
        }

        if (this.onGround) {
            this.motionX *= 0.5D;
            this.motionY *= 0.5D;
            this.motionZ *= 0.5D;
        }

        this.moveEntity(this.motionX, this.motionY, this.motionZ);
        this.motionX *= 0.9900000095367432D;
        this.motionY *= 0.949999988079071D;
        this.motionZ *= 0.9900000095367432D;
        this.rotPitch = 0.0F;
        double yaw = this.rotYaw;
        double dx = this.prevX - this.posX;
        double dz = this.prevZ - this.posZ;

        // The yaw follows the movement once the boat moves more than about 0.032 per tick, by at
        // most 20 degrees per tick.
        if (dx * dx + dz * dz > 0.001D) {
            yaw = (float)(ExtMath.atan2(dz, dx) * 180.0D / Math.PI);
        }

        double turn = ExtMath.clampd(ExtMath.wrapd(yaw - this.rotYaw), -20.0D, 20.0D);
        this.rotYaw = (float)(this.rotYaw + turn);
        this.setRotation(this.rotYaw, this.rotPitch);

        if (this.passenger != null && this.passenger.dead) {
            this.passenger = null;
        }
    }

    /**
     * The rider sits 0.4 from the centre along the boat's yaw.
     */
    @Override
    public void updateRiderPosition() {
        if (this.passenger != null) {
            double x = Math.cos(this.rotYaw * Math.PI / 180.0D) * 0.4D;
            double z = Math.sin(this.rotYaw * Math.PI / 180.0D) * 0.4D;
            this.passenger.setPosition(this.posX + x, this.posY + this.getMountedYOffset() + this.passenger.getYOffset(), this.posZ + z);
        }
    }
}
