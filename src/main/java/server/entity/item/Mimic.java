/*
 * onUpdate only carries the position over and counts the bite cooldown down. Contact, damage and
 * saving share three fields: block state, health and cooldown. A landed bite makes the next one
 * wait for 20 calls of onUpdate. A save whose block cannot be resolved loads as a dead mimic.
 */
package server.entity.item;

import common.data.ItemControl;

import server.entity.DamageSource;
import server.entity.Entity;
import server.entity.EntityType;
import server.entity.living.Living;
import server.init.BlockMap;
import server.init.SoundsAll;
import server.item.Item;
import server.item.ItemStack;
import server.tags.TagObject;
import server.vars.Vars;
import server.world.State;
import server.world.World;

/**
 * A chest that came alive. It stays where it was released, looks like the chest state it was made
 * from and bites anyone who touches it, at most once per second. Enough damage kills it, and the
 * chest then drops as an item.
 */
public class Mimic extends Entity
{
	/**
	 * Null when built by the world-only constructor until readEntity sets it. While it is null,
	 * nothing drops, nothing is saved under Block and the packet data is 0.
	 */
	private State state;
	private int health = 20;
	/**
	 * Ticks left before the next bite; only a bite the player accepts resets it.
	 */
	private int biteCooldown;

	public Mimic(World worldIn)
	{
		super(worldIn);
		this.isBlocking = true;
		this.setSize(0.875F, 0.875F);
	}

	public Mimic(World worldIn, double x, double y, double z, State state)
	{
		this(worldIn);
		this.setPosition(x, y, z);
		this.prevX = x;
		this.prevY = y;
		this.prevZ = z;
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
	public void onUpdate()
	{
		this.prevX = this.posX;
		this.prevY = this.posY;
		this.prevZ = this.posZ;
		if(this.biteCooldown > 0)
			--this.biteCooldown;
	}

	@Override
	public void onCollideWithPlayer(Living player)
	{
		// A refused attack leaves the cooldown at 0, so the mimic tries again on the next contact.
		if(!this.dead && this.biteCooldown <= 0 && player.attackEntityFrom(DamageSource.eaten, this.rand.range(2, 5)))
		{
			this.biteCooldown = 20;
			this.playSound(SoundsAll.CHESTCLOSED, 1.0F);
		}
	}

	@Override
	public boolean attackEntityFrom(DamageSource source, int amount)
	{
		if(this.dead)
			return false;
		this.setBeenAttacked();
		// Health can go negative: at 20, a hit of 25 leaves -5 and kills it.
		this.health -= amount;
		if(this.health <= 0)
		{
			this.setDead();
			Item item = this.state == null ? null : this.state.getBlock().getItem();
			if(Vars.objectDrop && item != null)
				this.entityDropItem(new ItemStack(item), 0.0F);
		}
		return true;
	}

	@Override
	public boolean canBeCollidedWith()
	{
		return true;
	}

	@Override
	public boolean canBePushed()
	{
		return true;
	}

	@Override
	public float getEyeHeight()
	{
		return 0.8F;
	}

	@Override
	protected void writeEntity(TagObject tag)
	{
		if(this.state != null)
			tag.setString("Block", BlockMap.getName(this.state));
		tag.setShort("Health", (short)this.health);
	}

	@Override
	protected void readEntity(TagObject tag)
	{
		// An unknown or absent name yields the null default, and the mimic is then removed.
		this.state = BlockMap.byName(tag.getString("Block"), null);
		// Without a Health entry the starting 20 stays.
		if(tag.hasShort("Health"))
			this.health = tag.getShort("Health");
		if(this.state == null)
			this.setDead();
	}

	/**
	 * The state id; clients show the chest from it.
	 */
	@Override
	public int getPacketData()
	{
		return this.state == null ? 0 : BlockMap.getId(this.state);
	}

	@Override
	public String getActionDesc(ItemControl action)
	{
		return action == ItemControl.PRIMARY ? "Angreifen" : null;
	}

	@Override
	public EntityType getType()
	{
		return EntityType.OBJECT;
	}

	@Override
	public String getName()
	{
		return "Mimic";
	}
}
