/*
 * Client-side bullet that moves by its full motion each tick and traces blocks and nearby entities
 * along that step. It dies when an entity is struck. The constructor resolves the shooter from the
 * spawn data id. setVelocity and onUpdate derive the angles from motion while the previous angles
 * are still zero, and onUpdate then eases rotation toward the direction of motion. Watched slot 0
 * holds an explosive value that turns on smoke.
 */
package client.entity.projectile;

import client.entity.EntityClient;
import client.entity.living.LivingClient;
import client.world.HitPositionClient;
import client.world.WorldClient;

import common.data.ParticleType;
import common.util.BoundingBox;
import common.util.ExtMath;
import common.util.Vec3;

import java.util.List;

public class BulletClient extends EntityClient
{
	protected LivingClient shooter;
    /**
     * Counts onUpdate calls; the shooter can be hit only once this reaches 5.
     */
    private int ticksMoved;

    private int age;

    public BulletClient(WorldClient world, double x, double y, double z, int data)
    {
    	super(world);
        this.renderDistWeight = 10.0D;
        this.setSize(0.5F, 0.5F);
        this.setPosition(x, y, z);
        // data is the shooter's entity id; if it names no living entity, shooter stays null and no
        // entity is exempt.
        EntityClient entity = world.getEntityByID(data);
        if(entity instanceof LivingClient)
        	this.shooter = (LivingClient)entity;
    }

    @Override
    protected void entityInit()
    {
        // Slot 0 is read by getExplosive; its starting value of zero means no smoke.
        this.dataWatcher.addObject(0, Float.valueOf(0F));
    }

    @Override
	public void setClientPosition(double x, double y, double z, float yaw, float pitch, boolean teleport)
    {
        this.setPosition(x, y, z);
        this.setRotation(yaw, pitch);
    }

    @Override
	public void setVelocity(double x, double y, double z)
    {
        this.motionX = x;
        this.motionY = y;
        this.motionZ = z;

        // Angles are derived only while both previous angles are zero; for example, motion (1,1,0)
        // gives xz 1, yaw 90 and pitch 45.
        if (this.prevPitch == 0.0F && this.prevYaw == 0.0F)
        {
            float xz = ExtMath.sqrtd(x * x + z * z);
            this.prevYaw = this.rotYaw = (float)(ExtMath.atan2(x, z) * 180.0D / Math.PI);
            this.prevPitch = this.rotPitch = (float)(ExtMath.atan2(y, xz) * 180.0D / Math.PI);
            this.prevPitch = this.rotPitch;
            this.prevYaw = this.rotYaw;
            this.setLocationAndAngles(this.posX, this.posY, this.posZ, this.rotYaw, this.rotPitch);
        }
    }

    /**
     * Called to update the entity's position/logic.
     */
    @Override
    public void onUpdate()
    {
        super.onUpdate();

        if (this.prevPitch == 0.0F && this.prevYaw == 0.0F)
        {
            float xz = ExtMath.sqrtd(this.motionX * this.motionX + this.motionZ * this.motionZ);
            this.prevYaw = this.rotYaw = (float)(ExtMath.atan2(this.motionX, this.motionZ) * 180.0D / Math.PI);
            this.prevPitch = this.rotPitch = (float)(ExtMath.atan2(this.motionY, xz) * 180.0D / Math.PI);
        }

        ++this.ticksMoved;
        Vec3 current = new Vec3(this.posX, this.posY, this.posZ);
        Vec3 next = new Vec3(this.posX + this.motionX, this.posY + this.motionY, this.posZ + this.motionZ);
        // Block trace over this tick's step; a block hit shortens the segment used for the entity
        // test below.
        HitPositionClient hit = this.worldObj.rayTraceBlocks(current, next, false, true, false);
        current = new Vec3(this.posX, this.posY, this.posZ);
        next = new Vec3(this.posX + this.motionX, this.posY + this.motionY, this.posZ + this.motionZ);

        if (hit != null)
        {
            next = new Vec3(hit.vec.x, hit.vec.y, hit.vec.z);
        }

        EntityClient entity = null;
        List<EntityClient> list = this.worldObj.getEntitiesWithinAABBExcludingEntity(this, this.getEntityBoundingBox().addCoord(this.motionX, this.motionY, this.motionZ).expand(1.0D, 1.0D, 1.0D));
        // A min of 0 marks that nothing has been found yet, so the first intercept is taken and
        // later ones only if nearer.
        double min = 0.0D;

        for (int i = 0; i < list.size(); ++i)
        {
            EntityClient ent = list.get(i);

            if (ent.canBeCollidedWith() && (ent != this.shooter || this.ticksMoved >= 5))
            {
                // Target boxes are grown by 0.3 per side, so paths slightly off an entity still
                // intercept it.
                float expand = 0.3F;
                BoundingBox bb = ent.getEntityBoundingBox().expand(expand, expand, expand);
                Vec3 entityHit = bb.calculateIntercept(current, next);

                if (entityHit != null)
                {
                    double dist = current.distanceSq(entityHit);

                    if (dist < min || min == 0.0D)
                    {
                        entity = ent;
                        min = dist;
                    }
                }
            }
        }

        if (entity != null)
        {
            // An entity result replaces any block result; only a hit that carries an entity kills
            // the bullet.
            hit = new HitPositionClient(entity);
        }

        if (hit != null && hit.entity != null)
        {
        	this.setDead();
        }

        // Position advances by the whole motion, with no drag or gravity, even on the tick it is
        // marked dead.
        this.posX += this.motionX;
        this.posY += this.motionY;
        this.posZ += this.motionZ;
        float xzMotion = ExtMath.sqrtd(this.motionX * this.motionX + this.motionZ * this.motionZ);
        this.rotYaw = (float)(ExtMath.atan2(this.motionX, this.motionZ) * 180.0D / Math.PI);

        // These loops shift the previous angles by whole turns until each is within 180 degrees of
        // the new one; for example, prevYaw 350 and new yaw 10 gives prevYaw -10.
        for (this.rotPitch = (float)(ExtMath.atan2(this.motionY, xzMotion) * 180.0D / Math.PI); this.rotPitch - this.prevPitch < -180.0F; this.prevPitch -= 360.0F)
        {
            ;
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

        // Rotation moves a fifth of the way each tick; from -10 toward 10 that gives -6.
        this.rotPitch = this.prevPitch + (this.rotPitch - this.prevPitch) * 0.2F;
        this.rotYaw = this.prevYaw + (this.rotYaw - this.prevYaw) * 0.2F;
        this.setPosition(this.posX, this.posY, this.posZ);
        
        // Smoke appears at the new position while the watched explosive value is positive.
        if (this.getExplosive() > 0.0F)
        {
            if (this.age % 2 < 2)
            {
                this.worldObj.clientParticle(ParticleType.SMOKE, this.posX, this.posY, this.posZ);
            }
        }
    }

    @Override
	protected boolean canTriggerWalking()
    {
        return false;
    }

    public float getExplosive()
    {
        return this.dataWatcher.getWatchableObjectFloat(0);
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
