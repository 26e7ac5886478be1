/*
 * Simulates a small thrown projectile on the client. Each tick it moves by the current motion,
 * turns its rotation toward the direction of travel, and then applies drag and gravity to the
 * motion. setVelocity sets the motion. Only while both previous angles are zero does it also snap
 * the rotation to the heading, so the first ticks do not swing in from zero. onUpdate keeps the
 * previous angles within 180 degrees of the new ones, so the partial turn goes the short way
 * round.
 */
package client.entity.projectile;

import client.entity.EntityClient;
import client.world.WorldClient;

import common.util.ExtMath;

/**
 * Something thrown: it flies with drag and gravity until the server reports where it landed.
 */
public abstract class ThrownClient extends EntityClient
{
    public ThrownClient(WorldClient worldIn, double x, double y, double z)
    {
        super(worldIn);
        this.setSize(0.25F, 0.25F);
        this.setPosition(x, y, z);
    }

    /**
     * Rotation is derived from the motion only while both previous angles are still zero.
     */
    @Override
    public final void setVelocity(double x, double y, double z)
    {
        this.motionX = x;
        this.motionY = y;
        this.motionZ = z;

        if (this.prevPitch == 0.0F && this.prevYaw == 0.0F)
        {
            float xz = ExtMath.sqrtd(x * x + z * z);
            // atan2(x, z) measures yaw from the z axis in degrees; for example, motion (1, 0, 0)
            // gives a yaw of 90.
            this.prevYaw = this.rotYaw = (float)(ExtMath.atan2(x, z) * 180.0D / Math.PI);
            this.prevPitch = this.rotPitch = (float)(ExtMath.atan2(y, xz) * 180.0D / Math.PI);
        }
    }

    @Override
    public void onUpdate()
    {
        this.lastTickPosX = this.posX;
        this.lastTickPosY = this.posY;
        this.lastTickPosZ = this.posZ;
        super.onUpdate();
        this.posX += this.motionX;
        this.posY += this.motionY;
        this.posZ += this.motionZ;
        float xz = ExtMath.sqrtd(this.motionX * this.motionX + this.motionZ * this.motionZ);
        this.rotYaw = (float)(ExtMath.atan2(this.motionX, this.motionZ) * 180.0D / Math.PI);
        this.rotPitch = (float)(ExtMath.atan2(this.motionY, xz) * 180.0D / Math.PI);

        // This loop and the three after it shift the previous angle by whole turns until the
        // difference lies in [-180, 180). For example, rot 170 with prev -170 differs by 340, so
        // prev becomes 190 and the 20 % step moves by -4 instead of +68.
        while (this.rotPitch - this.prevPitch < -180.0F)
        {
            this.prevPitch -= 360.0F;
        }

        while (this.rotPitch - this.prevPitch >= 180.0F)
        {
            this.prevPitch += 360.0F;
        }

        while (this.rotYaw - this.prevYaw < -180.0F)
        {
            this.prevYaw -= 360.0F;
        }

        while (this.rotYaw - this.prevYaw >= 180.0F)
        {
            this.prevYaw += 360.0F;
        }

        // The rotation only moves 20 % of the way to the new heading each tick.
        this.rotPitch = this.prevPitch + (this.rotPitch - this.prevPitch) * 0.2F;
        this.rotYaw = this.prevYaw + (this.rotYaw - this.prevYaw) * 0.2F;
        // Drag comes before gravity: 1 % in air, 20 % in liquids.
        float slow = this.isInLiquid() ? 0.8F : 0.99F;
        this.motionX *= slow;
        this.motionY *= slow;
        this.motionZ *= slow;
        // In air, a vertical motion of 0 becomes -0.03 this tick and 0.99 * -0.03 - 0.03 = -0.0597
        // on the next.
        this.motionY -= 0.03F;
        this.setPosition(this.posX, this.posY, this.posZ);
    }

    @Override
    protected void entityInit()
    {
    }

    @Override
    protected boolean canTriggerWalking()
    {
        return false;
    }
}
