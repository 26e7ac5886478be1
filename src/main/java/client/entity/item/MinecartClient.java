package client.entity.item;

import client.entity.EntityClient;
import client.world.WorldClient;

import common.util.ExtMath;

/**
 * A rideable cart. It follows the positions and velocities the server sends; its speed sets the
 * volume of its rolling sound.
 */
public class MinecartClient extends EntityClient {
    private int posIncrements;
    private double cartX;
    private double cartY;
    private double cartZ;
    private double cartYaw;
    private double cartPitch;
    private double velocityX;
    private double velocityY;
    private double velocityZ;

    public MinecartClient(WorldClient worldIn, double x, double y, double z, int data) {
        super(worldIn);
        this.setSize(0.98F, 0.7F);
        this.setPosition(x, y, z);
        this.prevX = x;
        this.prevY = y;
        this.prevZ = z;
    }

    @Override
    protected void entityInit() {
    }

    @Override
    protected boolean canTriggerWalking() {
        return false;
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
        return 0.0D;
    }

    /**
     * Server positions become a target reached over 5 ticks, and the motion is reset to the last
     * velocity the server sent.
     */
    @Override
    public void setClientPosition(double x, double y, double z, float yaw, float pitch, boolean teleport) {
        this.cartX = x;
        this.cartY = y;
        this.cartZ = z;
        this.cartYaw = yaw;
        this.cartPitch = pitch;
        this.posIncrements = 5;
        this.motionX = this.velocityX;
        this.motionY = this.velocityY;
        this.motionZ = this.velocityZ;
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

        if (this.posIncrements > 0) {
            // Each tick covers 1/n of the way to the target; the yaw turns the short way.
            double x = this.posX + (this.cartX - this.posX) / this.posIncrements;
            double y = this.posY + (this.cartY - this.posY) / this.posIncrements;
            double z = this.posZ + (this.cartZ - this.posZ) / this.posIncrements;
            double yaw = ExtMath.wrapd(this.cartYaw - this.rotYaw);
            this.rotYaw = (float)(this.rotYaw + yaw / this.posIncrements);
            this.rotPitch = (float)(this.rotPitch + (this.cartPitch - this.rotPitch) / this.posIncrements);
            --this.posIncrements;
            this.setPosition(x, y, z);
            this.setRotation(this.rotYaw, this.rotPitch);
        } else {
            this.setPosition(this.posX + this.motionX, this.posY + this.motionY, this.posZ + this.motionZ);
            this.setRotation(this.rotYaw, this.rotPitch);
        }
    }
}
