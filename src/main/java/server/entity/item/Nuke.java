package server.entity.item;

import server.entity.Entity;
import server.entity.EntityType;
import server.entity.living.Living;
import server.init.BlockMap;
import server.tags.TagObject;
import server.world.State;
import server.world.World;

/**
 * A primed nuke. It rises slowly on spawn, falls and bounces like its client mirror and, when the
 * fuse runs out, starts an Explosion that clears a large sphere over several ticks.
 */
public class Nuke extends Entity
{
	/**
	 * Radius of the sphere the nuke clears.
	 */
	private static final int RADIUS = 64;

	public int fuse;
	private Living source;
	private State state;

	public Nuke(World worldIn)
	{
		super(worldIn);
		this.isBlocking = true;
		this.setSize(0.98F, 0.98F);
		this.fuse = 200;
	}

	public Nuke(World worldIn, double x, double y, double z, Living source, State state)
	{
		this(worldIn);
		this.setPosition(x, y, z);
		// A random horizontal push of 0.005 against an upward 0.1, as the client shows it.
		float angle = (float)(Math.random() * Math.PI * 2.0D);
		this.motionX = -((float)Math.sin(angle)) * 0.005F;
		this.motionY = 0.1D;
		this.motionZ = -((float)Math.cos(angle)) * 0.005F;
		this.prevX = x;
		this.prevY = y;
		this.prevZ = z;
		this.source = source;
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
			this.worldObj.spawnEntityInWorld(new Explosion(this.worldObj, this.posX, this.posY + this.height / 2.0F, this.posZ, RADIUS, this.source));
		}
		else
		{
			this.handleWaterMovement();
		}
	}

	@Override
	protected void writeEntity(TagObject tag)
	{
		tag.setShort("Fuse", (short)this.fuse);
		if(this.state != null)
			tag.setString("Block", BlockMap.getName(this.state));
	}

	@Override
	protected void readEntity(TagObject tag)
	{
		this.fuse = tag.getShort("Fuse");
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
		return "T-17";
	}
}
