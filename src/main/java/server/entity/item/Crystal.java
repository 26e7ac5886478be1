/*
 * A stationary, collidable object whose tick only records its position and advances innerRotation,
 * a counter that starts at a random value below 100000. Any attack on a live crystal removes it
 * and sets off an explosion of strength 6 at its position; hits on a dead crystal only return
 * true.
 */
package server.entity.item;

import common.data.ItemControl;

import server.entity.DamageSource;
import server.entity.Entity;
import server.entity.EntityType;
import server.tags.TagObject;
import server.world.World;

public class Crystal extends Entity
{
	public int innerRotation;

	public Crystal(World worldIn)
	{
		super(worldIn);
		this.isBlocking = true;
		this.setSize(2.0F, 2.0F);
		this.innerRotation = this.rand.zrange(100000);
	}

	public Crystal(World worldIn, double x, double y, double z)
	{
		this(worldIn);
		this.setPosition(x, y, z);
	}

	@Override
	protected boolean canTriggerWalking()
	{
		return false;
	}

	@Override
	protected void entityInit()
	{
	}

	@Override
	public void onUpdate()
	{
		this.prevX = this.posX;
		this.prevY = this.posY;
		this.prevZ = this.posZ;
		++this.innerRotation;
	}

	@Override
	protected void writeEntity(TagObject tagCompound)
	{
	}

	@Override
	protected void readEntity(TagObject tagCompund)
	{
	}

	@Override
	public boolean canBeCollidedWith()
	{
		return true;
	}

	@Override
	public boolean attackEntityFrom(DamageSource source, int amount)
	{
		if (!this.dead)
		{
			// Marking it dead before the explosion means any hit the explosion deals back to this
			// crystal fails the dead check instead of exploding again.
			this.setDead();
			this.worldObj.explode(null, this, this.posX, this.posY, this.posZ, 6.0F, false, true, false);
		}

		return true;
	}

	@Override
	public String getActionDesc(ItemControl action)
	{
		return action == ItemControl.PRIMARY ? "Zerstören" : null;
	}

	@Override
	public EntityType getType()
	{
		return EntityType.OBJECT;
	}

	@Override
	public String getName()
	{
		return "Kristall";
	}
}
