/*
 * Arrow flight is simulated on the client, one step per tick. onUpdate traces the segment the
 * arrow would cover this tick, and a block hit goes to onHitBlock, which records the block and its
 * state and sets inGround. From then on each tick returns early until the world reports a
 * different state there. Rotation is derived from the motion and eased towards it. setVelocity and
 * onUpdate both seed the angles while the previous angles are still zero, so a new arrow faces its
 * flight at once instead of swinging in from zero.
 */
package client.entity.projectile;

import client.entity.EntityClient;
import client.world.HitPositionClient;
import client.world.StateClient;
import client.world.WorldClient;

import common.data.ParticleType;
import common.util.ExtMath;
import common.util.LocalPos;
import common.util.Vec3;

/**
 * An arrow flies with gravity and drag and sticks in the block it hits, shaking for a moment.
 * Hits on entities are left to the server. Watcher slot 0 holds the critical flag, which draws a
 * trail.
 */
public class ArrowClient extends EntityClient
{
    /**
     * Ticks of shake left: set to 7 on a hit and counted down once per tick to 0, also while the
     * arrow is stuck.
     */
    public int arrowShake;

    /**
     * Block the arrow is stuck in and its state at the moment of the hit; the state is compared by
     * reference each tick.
     */
    private LocalPos tile;
    private StateClient inTile;
    private boolean inGround;

    public ArrowClient(WorldClient worldIn, double x, double y, double z)
    {
        super(worldIn);
        this.setSize(0.5F, 0.5F);
        this.setPosition(x, y, z);
    }

    /**
     * The data value is the id of the shooter, which the client does not need.
     */
    public ArrowClient(WorldClient worldIn, double x, double y, double z, int data)
    {
        this(worldIn, x, y, z);
    }

    @Override
    protected void entityInit()
    {
        // A nonzero byte means critical; only getIsCritical reads it.
        this.dataWatcher.addObject(0, Byte.valueOf((byte)0));
    }

    @Override
    public void setClientPosition(double x, double y, double z, float yaw, float pitch, boolean teleport)
    {
        // Server positions are applied at once, with no interpolation, and the teleport flag is
        // ignored.
        this.setPosition(x, y, z);
        this.setRotation(yaw, pitch);
    }

    /**
     * Rotation is taken from the velocity only while both previous angles are still zero.
     */
    @Override
    public void setVelocity(double x, double y, double z)
    {
        this.motionX = x;
        this.motionY = y;
        this.motionZ = z;

        if (this.prevPitch == 0.0F && this.prevYaw == 0.0F)
        {
            // Example: velocity (1, 1, 0) gives xz 1, yaw atan2(1, 0) = 90 and pitch atan2(1, 1) =
            // 45.
            float xz = ExtMath.sqrtd(x * x + z * z);
            this.prevYaw = this.rotYaw = (float)(ExtMath.atan2(x, z) * 180.0D / Math.PI);
            this.prevPitch = this.rotPitch = (float)(ExtMath.atan2(y, xz) * 180.0D / Math.PI);
            this.setLocationAndAngles(this.posX, this.posY, this.posZ, this.rotYaw, this.rotPitch);
        }
    }

    @Override
    public void onUpdate()
    {
        super.onUpdate();

        // Seeds the angles for an arrow whose previous angles are still zero after setVelocity,
        // for example one with no velocity sent yet.
        if (this.prevPitch == 0.0F && this.prevYaw == 0.0F)
        {
            float xz = ExtMath.sqrtd(this.motionX * this.motionX + this.motionZ * this.motionZ);
            this.prevYaw = this.rotYaw = (float)(ExtMath.atan2(this.motionX, this.motionZ) * 180.0D / Math.PI);
            this.prevPitch = this.rotPitch = (float)(ExtMath.atan2(this.motionY, xz) * 180.0D / Math.PI);
        }

        // An arrow only stays stuck while the block it hit is unchanged.
        if (this.inGround && this.tile != null && this.worldObj.getState(this.tile) != this.inTile)
        {
            this.inGround = false;
            // Each axis is scaled by its own random factor times 0.2, so the freed arrow drops
            // loosely.
            this.motionX *= this.rand.floatv() * 0.2F;
            this.motionY *= this.rand.floatv() * 0.2F;
            this.motionZ *= this.rand.floatv() * 0.2F;
        }

        if (this.arrowShake > 0)
        {
            --this.arrowShake;
        }

        if (this.inGround)
        {
            return;
        }

        Vec3 pos = new Vec3(this.posX, this.posY, this.posZ);
        Vec3 move = new Vec3(this.posX + this.motionX, this.posY + this.motionY, this.posZ + this.motionZ);
        HitPositionClient hit = this.worldObj.rayTraceBlocks(pos, move, false, true, false);

        if (hit != null)
        {
            // After the hit, motion spans from the pulled-back position to the hit point. The step
            // below therefore lands 0.05 short of the hit, and the next tick returns early because
            // inGround is set.
            this.onHitBlock(hit);
        }

        if (this.getIsCritical())
        {
            for (int n = 0; n < 4; ++n)
            {
                // Four particles at 0, 1/4, 1/2 and 3/4 of this tick's step.
                this.worldObj.clientParticle(ParticleType.CRIT, this.posX + this.motionX * n / 4.0D, this.posY + this.motionY * n / 4.0D, this.posZ + this.motionZ * n / 4.0D);
            }
        }

        this.posX += this.motionX;
        this.posY += this.motionY;
        this.posZ += this.motionZ;
        float xz = ExtMath.sqrtd(this.motionX * this.motionX + this.motionZ * this.motionZ);
        this.rotYaw = (float)(ExtMath.atan2(this.motionX, this.motionZ) * 180.0D / Math.PI);
        this.rotPitch = (float)(ExtMath.atan2(this.motionY, xz) * 180.0D / Math.PI);

        // Shifts the previous angles by whole turns until the difference lies in [-180, 180), so
        // the easing turns the short way. Example: prevYaw 170 and rotYaw -170 give -340; prevYaw
        // becomes -190 and the difference is 20.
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

        // Each tick the angles close 20 % of the gap to the flight direction; in the example above
        // yaw becomes -186.
        this.rotPitch = this.prevPitch + (this.rotPitch - this.prevPitch) * 0.2F;
        this.rotYaw = this.prevYaw + (this.rotYaw - this.prevYaw) * 0.2F;
        // Drag of 1 % in air and 40 % in liquids, then gravity of 0.05.
        float slow = this.isInLiquid() ? 0.6F : 0.99F;
        this.motionX *= slow;
        this.motionY *= slow;
        this.motionZ *= slow;
        this.motionY -= 0.05000000074505806D;
        this.setPosition(this.posX, this.posY, this.posZ);
        this.doBlockCollisions();
    }

    /**
     * The arrow stops at the hit point, pulled back slightly, and starts to shake.
     */
    private void onHitBlock(HitPositionClient hit)
    {
        this.tile = hit.block;
        this.inTile = this.worldObj.getState(this.tile);
        this.motionX = hit.vec.x - this.posX;
        this.motionY = hit.vec.y - this.posY;
        this.motionZ = hit.vec.z - this.posZ;
        float len = ExtMath.sqrtd(this.motionX * this.motionX + this.motionY * this.motionY + this.motionZ * this.motionZ);

        // len is zero when the hit lies exactly at the current position; the pull-back is skipped
        // then.
        if (len > 0.0F)
        {
            this.posX -= this.motionX / len * 0.05000000074505806D;
            this.posY -= this.motionY / len * 0.05000000074505806D;
            this.posZ -= this.motionZ / len * 0.05000000074505806D;
        }

        this.inGround = true;
        this.arrowShake = 7;
    }

    public boolean getIsCritical()
    {
        return this.dataWatcher.getWatchableObjectByte(0) != 0;
    }

    @Override
    protected boolean canTriggerWalking()
    {
        return false;
    }

    @Override
    public boolean canAttackWithItem()
    {
        return false;
    }

    @Override
    public float getEyeHeight()
    {
        return 0.0F;
    }

    @Override
    public boolean hasSpawnVelocity()
    {
        return true;
    }
}
