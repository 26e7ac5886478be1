/*
 * Self-propelled projectiles are stepped on the client each tick. onUpdate traces blocks along the
 * step, then finds the nearest collidable entity whose box, grown by 0.3, the segment crosses. An
 * entity hit replaces the block hit, and the result goes to the subclass through onImpact. The
 * position then advances by the full motion, rotation is eased towards it, and acceleration and
 * drag are applied. With fixed acceleration a, speed settles where v = (v + a) * 0.95 in air, so v
 * = 19a.
 */
package client.entity.projectile;

import client.entity.EntityClient;
import client.world.HitPositionClient;
import client.world.WorldClient;

import common.util.BoundingBox;
import common.util.ExtMath;
import common.util.Vec3;

import java.util.List;

/**
 * A self-propelled projectile. Its acceleration, sent with the spawn packet, is added to the
 * motion each tick before drag, so it speeds up towards a top speed instead of falling.
 */
public abstract class ProjectileClient extends EntityClient
{
    /**
     * Added to the motion every tick; set only through setAcceleration.
     */
    public double accelerationX;
    public double accelerationY;
    public double accelerationZ;

    public ProjectileClient(WorldClient worldIn, double x, double y, double z)
    {
        super(worldIn);
        this.setSize(1.0F, 1.0F);
        this.setLocationAndAngles(x, y, z, this.rotYaw, this.rotPitch);
        this.setPosition(x, y, z);
    }

    /**
     * The server sends the acceleration already scaled, so it is taken as it is.
     */
    public void setAcceleration(double x, double y, double z)
    {
        this.accelerationX = x;
        this.accelerationY = y;
        this.accelerationZ = z;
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

    @Override
    public void onUpdate()
    {
        super.onUpdate();
        Vec3 pos = new Vec3(this.posX, this.posY, this.posZ);
        Vec3 move = new Vec3(this.posX + this.motionX, this.posY + this.motionY, this.posZ + this.motionZ);
        HitPositionClient found = this.worldObj.rayTraceBlocks(pos, move);
        pos = new Vec3(this.posX, this.posY, this.posZ);
        move = new Vec3(this.posX + this.motionX, this.posY + this.motionY, this.posZ + this.motionZ);

        // The segment ends at a block hit, so entities behind that block are not intercepted.
        if (found != null)
        {
            move = new Vec3(found.vec.x, found.vec.y, found.vec.z);
        }

        EntityClient best = null;
        // Candidates lie in the box swept by this tick's motion, grown by 1 on each side; the
        // projectile itself is excluded.
        List<EntityClient> list = this.worldObj.getEntitiesWithinAABBExcludingEntity(this, this.getEntityBoundingBox().addCoord(this.motionX, this.motionY, this.motionZ).expand(1.0D, 1.0D, 1.0D));
        // Zero marks that nothing has been found yet; the entity with the smallest squared
        // distance from pos wins.
        double dist = 0.0D;

        for (EntityClient entity : list)
        {
            if (entity.canBeCollidedWith())
            {
                float expand = 0.3F;
                BoundingBox box = entity.getEntityBoundingBox().expand(expand, expand, expand);
                Vec3 hit = box.calculateIntercept(pos, move);

                if (hit != null)
                {
                    double newDist = pos.distanceSq(hit);

                    if (newDist < dist || dist == 0.0D)
                    {
                        best = entity;
                        dist = newDist;
                    }
                }
            }
        }

        if (best != null)
        {
            // Any entity hit lies before the block hit, since the segment stopped there, so the
            // entity takes precedence.
            found = new HitPositionClient(best);
        }

        if (found != null)
        {
            // onImpact runs before the move, and the full motion is still added below once it
            // returns.
            this.onImpact(found);
        }

        this.posX += this.motionX;
        this.posY += this.motionY;
        this.posZ += this.motionZ;
        float horizontal = ExtMath.sqrtd(this.motionX * this.motionX + this.motionZ * this.motionZ);
        this.rotYaw = (float)(ExtMath.atan2(this.motionX, this.motionZ) * 180.0D / Math.PI);
        this.rotPitch = (float)(ExtMath.atan2(this.motionY, horizontal) * 180.0D / Math.PI);

        // Unwraps the previous angles into a half turn of the new ones, the same way ArrowClient
        // does, so the 20 % easing takes the short way.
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

        this.rotPitch = this.prevPitch + (this.rotPitch - this.prevPitch) * 0.2F;
        this.rotYaw = this.prevYaw + (this.rotYaw - this.prevYaw) * 0.2F;
        // Acceleration comes before drag: 5 % in air, 20 % in liquids.
        float drag = this.isInLiquid() ? 0.8F : 0.95F;
        // Example: in air with a = 0.1 and motion 0, the next motion is 0.095, then 0.185,
        // approaching 1.9.
        this.motionX += this.accelerationX;
        this.motionY += this.accelerationY;
        this.motionZ += this.accelerationZ;
        this.motionX *= drag;
        this.motionY *= drag;
        this.motionZ *= drag;
        this.setPosition(this.posX, this.posY, this.posZ);
    }

    protected abstract void onImpact(HitPositionClient position);

    @Override
    public boolean canBeCollidedWith()
    {
        return true;
    }

    @Override
    public float getCollisionBorderSize()
    {
        return 1.0F;
    }
}
