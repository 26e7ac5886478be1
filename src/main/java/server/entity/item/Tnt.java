package server.entity.item;

import server.entity.Entity;
import server.entity.EntityType;
import server.entity.living.Living;
import server.init.BlockMap;
import server.tags.TagObject;
import server.world.State;
import server.world.World;

/**
 * Primed TNT. It hops up on spawn, falls and bounces like its client mirror and explodes when the
 * fuse runs out. Each power level adds the strength of one plain TNT. The state is only kept so
 * clients can show the right block.
 */
public class Tnt extends Entity
{
	public int fuse;
	private int power;
	private Living tntPlacedBy;
	private State state;

	public Tnt(World worldIn)
	{
		super(worldIn);
		this.isBlocking = true;
		this.setSize(0.98F, 0.98F);
		this.fuse = 80;
	}

	public Tnt(World worldIn, double x, double y, double z, Living igniter, int power, State state)
	{
		this(worldIn);
		this.setPosition(x, y, z);
		// A random horizontal push of 0.02 against an upward 0.2, as the client shows it.
		float angle = (float)(Math.random() * Math.PI * 2.0D);
		this.motionX = -((float)Math.sin(angle)) * 0.02F;
		this.motionY = 0.20000000298023224D;
		this.motionZ = -((float)Math.cos(angle)) * 0.02F;
		this.prevX = x;
		this.prevY = y;
		this.prevZ = z;
		this.tntPlacedBy = igniter;
		this.power = power;
		this.state = state;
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
	public boolean canBeCollidedWith()
	{
		return !this.dead;
	}

	@Override
	public void onUpdate()
	{
		this.prevX = this.posX;
		this.prevY = this.posY;
		this.prevZ = this.posZ;
		this.motionY -= 0.03999999910593033D;
		this.moveEntity(this.motionX, this.motionY, this.motionZ);
		this.motionX *= 0.9800000190734863D;
		this.motionY *= 0.9800000190734863D;
		this.motionZ *= 0.9800000190734863D;

		if(this.onGround)
		{
			this.motionX *= 0.699999988079071D;
			this.motionZ *= 0.699999988079071D;
			this.motionY *= -0.5D;
		}

		if(this.fuse-- <= 0)
		{
			this.setDead();
			this.explode();
		}
		else
		{
			this.handleWaterMovement();
		}
	}

	private void explode()
	{
		float strength = 4.0F * (1 + this.power);
		this.worldObj.explode(this.tntPlacedBy, this, this.posX, this.posY + this.height / 16.0F, this.posZ, strength, false, true, false);
	}

	@Override
	protected void writeEntity(TagObject tag)
	{
		tag.setByte("Fuse", (byte)this.fuse);
		tag.setByte("Power", (byte)this.power);
		if(this.state != null)
			tag.setString("Block", BlockMap.getName(this.state));
	}

	@Override
	protected void readEntity(TagObject tag)
	{
		this.fuse = tag.getByte("Fuse");
		this.power = tag.getByte("Power");
		this.state = BlockMap.byName(tag.getString("Block"), null);
	}

	@Override
	public float getEyeHeight()
	{
		return 0.0F;
	}

	/**
	 * The state id; clients show the block from it.
	 */
	@Override
	public int getPacketData()
	{
		return this.state == null ? 0 : BlockMap.getId(this.state);
	}

	@Override
	public EntityType getType()
	{
		return EntityType.EXPLOSIVE;
	}

	@Override
	public String getName()
	{
		return "Gezündetes TNT";
	}
}
