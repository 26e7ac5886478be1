/*
 * Client-side fishing hook tied to a living owner whose id comes in the spawn data; without one it
 * is marked dead. setClientPosition does not move the hook. It stores a target and a three-step
 * counter, and onUpdate closes a share of the remaining gap each tick until the counter reaches
 * zero. setVelocity keeps a copy of the motion so that each position update can restore it.
 */
package client.entity.projectile;

import client.entity.EntityClient;
import client.entity.living.LivingClient;
import client.world.WorldClient;

import common.util.ExtMath;

public class HookClient extends EntityClient
{
    public LivingClient angler;
    private int fishPosRotationIncrements;
    private double fishX;
    private double fishY;
    private double fishZ;
    private double fishYaw;
    private double fishPitch;
    private double clientMotionX;
    private double clientMotionY;
    private double clientMotionZ;

    public HookClient(WorldClient worldIn, double x, double y, double z, int data)
    {
        super(worldIn);
        this.setSize(0.25F, 0.25F);
        this.noFrustumCheck = true;
        this.setPosition(x, y, z);
        EntityClient owner = worldIn.getEntityByID(data);

        if (owner instanceof LivingClient)
        {
            this.angler = (LivingClient)owner;
        }
        else
        {
            this.setDead();
        }
    }

    @Override
	protected void entityInit() {}

    @Override
	public void setClientPosition(double x, double y, double z, float yaw, float pitch, boolean teleport)
    {
        this.fishX = x;
        this.fishY = y;
        this.fishZ = z;
        this.fishYaw = yaw;
        this.fishPitch = pitch;
        // With three steps, the updates cover 1/3, then 1/2, then all of what remains.
        this.fishPosRotationIncrements = 3;
        // Motion is reset to the last velocity given to setVelocity.
        this.motionX = this.clientMotionX;
        this.motionY = this.clientMotionY;
        this.motionZ = this.clientMotionZ;
    }

    @Override
    public void setVelocity(double x, double y, double z)
    {
        this.motionX = x;
        this.clientMotionX = x;
        this.motionY = y;
        this.clientMotionY = y;
        this.motionZ = z;
        this.clientMotionZ = z;
    }

    /**
     * Called to update the entity's position/logic.
     */
    @Override
    public void onUpdate()
    {
        super.onUpdate();
        if (this.angler == null)
        {
        	this.setDead();
            return;
        }

        if (this.fishPosRotationIncrements > 0)
        {
            // Dividing the remaining gap by the steps left gives a straight path; for example, x
            // from 0 to 3 moves through 1, 2 and 3.
            double targetX = this.posX + (this.fishX - this.posX) / this.fishPosRotationIncrements;
            double targetY = this.posY + (this.fishY - this.posY) / this.fishPosRotationIncrements;
            double targetZ = this.posZ + (this.fishZ - this.posZ) / this.fishPosRotationIncrements;
            // The yaw difference is wrapped so the hook turns the short way; pitch is not wrapped.
            double yawDelta = ExtMath.wrapd(this.fishYaw - this.rotYaw);
            this.rotYaw = (float)(this.rotYaw + yawDelta / this.fishPosRotationIncrements);
            this.rotPitch = (float)(this.rotPitch + (this.fishPitch - this.rotPitch) / this.fishPosRotationIncrements);
            --this.fishPosRotationIncrements;
            this.setPosition(targetX, targetY, targetZ);
            this.setRotation(this.rotYaw, this.rotPitch);
        }
    }
}
