/*
 * Thrown die whose watched slot 16 holds its value and slot 17 its colour, which start at 0 and
 * 0xffffff. While the value is zero, it uses the parent's thrown update and cannot be collided
 * with. Once the value is nonzero, it switches to simple falling physics and becomes collidable.
 */
package client.entity.projectile;

import client.world.WorldClient;

public class DieClient extends ThrownClient
{
    public DieClient(WorldClient worldIn, double x, double y, double z, int data)
    {
        super(worldIn, x, y, z);
        this.setSize(0.1F, 0.1F);
    }

    @Override
    protected void entityInit()
    {
        super.entityInit();
        this.dataWatcher.addObject(16, Integer.valueOf(0));
        this.dataWatcher.addObject(17, Integer.valueOf(0xffffff));
    }

    public int getValue()
    {
        return this.dataWatcher.getWatchableObjectInt(16);
    }
    
    public int getDieColor()
    {
        return this.dataWatcher.getWatchableObjectInt(17);
    }

    /**
     * Called to update the entity's position/logic.
     */
    @Override
    public void onUpdate()
    {
        if (this.getValue() != 0)
        {
        	this.prevX = this.posX;
        	this.prevY = this.posY;
        	this.prevZ = this.posZ;
            // Gravity of about 0.04 is applied before the move, and all motion is then damped by
            // about 2 percent.
            this.motionY -= 0.03999999910593033D;
            this.moveEntity(this.motionX, this.motionY, this.motionZ);
            this.motionX *= 0.9800000190734863D;
            this.motionY *= 0.9800000190734863D;
            this.motionZ *= 0.9800000190734863D;
        }
        else
        {
            super.onUpdate();
        }
    }

	@Override
	public boolean canBeCollidedWith() {
		if(this.getValue() != 0)
			return true;
		return false;
	}
}
