package server.entity.item;

import common.util.ExtMath;
import common.util.LocalPos;

import java.util.ArrayList;
import java.util.List;

import server.block.Block;
import server.block.BlockFalling;
import server.entity.DamageSource;
import server.entity.Entity;
import server.entity.EntityType;
import server.init.BlockMap;
import server.item.Item;
import server.item.ItemStack;
import server.tags.TagObject;
import server.vars.Vars;
import server.world.State;
import server.world.World;

/**
 * A falling block. It removes its block on the first tick, falls with gravity and drag and is
 * placed again where it lands. If it cannot be placed there, or falls for too long, it drops as an
 * item. With setHurtEntities it damages what it lands on, like an anvil.
 */
public class Falling extends Entity
{
	private State state;
	private int fallTime;
	private boolean shouldDropItem = true;
	private boolean hurtEntities;
	private int fallHurtMax = 40;
	private int fallHurtAmount = 2;

	public Falling(World worldIn)
	{
		super(worldIn);
		this.isBlocking = true;
		this.setSize(0.98F, 0.98F);
	}

	public Falling(World worldIn, double x, double y, double z, State state)
	{
		this(worldIn);
		this.state = state;
		this.setPosition(x, y, z);
		this.motionX = 0.0D;
		this.motionY = 0.0D;
		this.motionZ = 0.0D;
		this.prevX = x;
		this.prevY = y;
		this.prevZ = z;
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
	public boolean canBeCollidedWith()
	{
		return !this.dead;
	}

	@Override
	public void onUpdate()
	{
		Block block = this.state == null ? BlockMap.air : this.state.getBlock();
		if(block == BlockMap.air)
		{
			this.setDead();
			return;
		}
		this.prevX = this.posX;
		this.prevY = this.posY;
		this.prevZ = this.posZ;

		// The first tick takes the block out of the world. If it is no longer there, the entity
		// was spawned for nothing and goes away.
		if(this.fallTime++ == 0)
		{
			LocalPos pos = new LocalPos(this.posX, this.posY, this.posZ);
			if(this.worldObj.getState(pos).getBlock() == block)
			{
				this.worldObj.setBlockToAir(pos);
			}
			else
			{
				this.setDead();
				return;
			}
		}

		this.motionY -= 0.03999999910593033D;
		this.moveEntity(this.motionX, this.motionY, this.motionZ);
		this.motionX *= 0.9800000190734863D;
		this.motionY *= 0.9800000190734863D;
		this.motionZ *= 0.9800000190734863D;
		LocalPos pos = new LocalPos(this.posX, this.posY, this.posZ);

		if(this.onGround)
		{
			this.motionX *= 0.699999988079071D;
			this.motionZ *= 0.699999988079071D;
			this.motionY *= -0.5D;
			this.setDead();
			if(this.worldObj.getState(pos).getBlock().isReplaceable() && !BlockFalling.canFallInto(this.worldObj, pos.down()) && this.worldObj.setState(pos, this.state, true))
			{
				if(block instanceof BlockFalling falling)
					falling.onEndFalling(this.worldObj, pos);
			}
			else
			{
				this.dropBlock();
			}
		}
		else if(this.fallTime > 100 && !World.isValid(pos) || this.fallTime > 600)
		{
			this.dropBlock();
			this.setDead();
		}
	}

	private void dropBlock()
	{
		Item item = this.state.getBlock().getItem();
		if(this.shouldDropItem && Vars.objectDrop && item != null)
			this.entityDropItem(new ItemStack(item), 0.0F);
	}

	/**
	 * A block that hurts entities deals 2 per block fallen after the first, at most 40.
	 */
	@Override
	public void fall(float distance, float damageMultiplier)
	{
		if(this.hurtEntities)
		{
			int blocks = ExtMath.ceilf(distance - 1.0F);
			if(blocks > 0)
			{
				List<Entity> list = new ArrayList<>(this.worldObj.getEntitiesWithinAABBExcludingEntity(this, this.getEntityBoundingBox()));
				for(Entity entity : list)
				{
					entity.attackEntityFrom(DamageSource.anvil, Math.min(blocks * this.fallHurtAmount, this.fallHurtMax));
				}
			}
		}
	}

	@Override
	protected void writeEntity(TagObject tag)
	{
		if(this.state != null)
			tag.setString("Block", BlockMap.getName(this.state));
		tag.setInt("Time", this.fallTime);
		tag.setBool("DropItem", this.shouldDropItem);
		tag.setBool("HurtEntities", this.hurtEntities);
		tag.setFloat("FallHurtAmount", this.fallHurtAmount);
		tag.setInt("FallHurtMax", this.fallHurtMax);
	}

	@Override
	protected void readEntity(TagObject tag)
	{
		this.state = BlockMap.byName(tag.getString("Block"), null);
		this.fallTime = tag.getInt("Time");
		this.shouldDropItem = !tag.hasBool("DropItem") || tag.getBool("DropItem");
		this.hurtEntities = tag.getBool("HurtEntities");
		if(tag.hasFloat("FallHurtAmount"))
			this.fallHurtAmount = (int)tag.getFloat("FallHurtAmount");
		if(tag.hasInt("FallHurtMax"))
			this.fallHurtMax = tag.getInt("FallHurtMax");
		if(this.state == null || this.state.getBlock() == BlockMap.air)
			this.setDead();
	}

	public void setHurtEntities(boolean hurt)
	{
		this.hurtEntities = hurt;
	}

	/**
	 * The state id; clients show the block from it.
	 */
	@Override
	public int getPacketData()
	{
		return BlockMap.getId(this.state);
	}

	@Override
	public EntityType getType()
	{
		return EntityType.OBJECT;
	}

	@Override
	public String getName()
	{
		return "Fallender Block";
	}
}
