package server.entity.item;

import common.data.Color;
import common.data.ParticleType;
import common.util.ExtMath;
import common.util.LocalPos;

import server.entity.DamageSource;
import server.entity.Entity;
import server.entity.EntityType;
import server.entity.living.Living;
import server.init.ItemMap;
import server.init.SoundsAll;
import server.item.ItemStack;
import server.tags.TagObject;
import server.vars.Vars;
import server.world.World;

/**
 * An item stack lying in the world. Data watcher slot 10 holds the stack for the clients. Equal
 * stacks nearby merge, drops vanish after 6000 ticks, burn in fire when item burning is on and
 * fragile items break when they fall too far.
 */
public class Drop extends Entity
{
	/**
	 * Fragile items break from falls of at least this many blocks.
	 */
	private static final float FRAGILE_FALL = 2.0F;

	private int age;
	private int delayBeforeCanPickup;
	private int health = 5;

	public Drop(World worldIn)
	{
		super(worldIn);
		this.setSize(0.25F, 0.25F);
	}

	public Drop(World worldIn, double x, double y, double z)
	{
		this(worldIn);
		this.setPosition(x, y, z);
		this.rotYaw = this.rand.floatv() * 360.0F;
		this.motionX = this.rand.floatv() * 0.2F - 0.1F;
		this.motionY = 0.20000000298023224D;
		this.motionZ = this.rand.floatv() * 0.2F - 0.1F;
	}

	public Drop(World worldIn, double x, double y, double z, ItemStack stack)
	{
		this(worldIn, x, y, z);
		this.setEntityItemStack(stack);
	}

	/**
	 * Breaks a fragile item that falls the given distance, with the breaking sound and item
	 * particles. Returns true if the stack is gone, so the caller must not keep it.
	 */
	public static boolean handleFall(ItemStack stack, World world, double x, double y, double z, float distance)
	{
		if(!Vars.itemFallDamage || stack == null || !stack.getItem().isFragile() || distance < FRAGILE_FALL)
			return false;
		world.sendSound(SoundsAll.GLASS, x, y, z, 1.0F);
		int id = ItemMap.getId(stack.getItem());
		for(int n = 0; n < 8; ++n)
		{
			world.spawnParticles(ParticleType.ITEM_CRACK, x, y, z, id);
		}
		return true;
	}

	@Override
	protected boolean canTriggerWalking()
	{
		return false;
	}

	/**
	 * The slot is declared without a value, so a drop without a stack sends an empty one.
	 */
	@Override
	protected void entityInit()
	{
		this.dataWatcher.addObjectByDataType(10, 5);
	}

	@Override
	public void onUpdate()
	{
		ItemStack stack = this.getEntityItem();
		if(stack == null || stack.isEmpty())
		{
			this.setDead();
			return;
		}

		super.onUpdate();

		if(this.delayBeforeCanPickup > 0 && this.delayBeforeCanPickup != 32767)
			--this.delayBeforeCanPickup;

		this.prevX = this.posX;
		this.prevY = this.posY;
		this.prevZ = this.posZ;
		this.motionY -= 0.03999999910593033D;
		// Uses the vertical centre of the box; noClip stays on while the drop is pushed out of a
		// block.
		this.noClip = this.pushOutOfBlocks(this.posX, (this.getEntityBoundingBox().minY + this.getEntityBoundingBox().maxY) / 2.0D, this.posZ);
		this.moveEntity(this.motionX, this.motionY, this.motionZ);
		boolean moved = (int)this.prevX != (int)this.posX || (int)this.prevY != (int)this.posY || (int)this.prevZ != (int)this.posZ;

		if(moved || this.ticksExisted % 25 == 0)
		{
			if(this.worldObj.getState(new LocalPos(this.posX, this.posY, this.posZ)).getBlock().isHotLiquid())
			{
				this.motionY = 0.20000000298023224D;
				this.motionX = (this.rand.floatv() - this.rand.floatv()) * 0.2F;
				this.motionZ = (this.rand.floatv() - this.rand.floatv()) * 0.2F;
				this.playSound(SoundsAll.FIZZ, 0.4F);
			}
			this.searchForOtherItemsNearby();
		}

		float friction = 0.98F;
		if(this.onGround)
			friction = this.worldObj.getState(new LocalPos(ExtMath.floord(this.posX), ExtMath.floord(this.getEntityBoundingBox().minY) - 1, ExtMath.floord(this.posZ))).getBlock().getSlipperiness() * 0.98F;

		this.motionX *= friction;
		this.motionY *= 0.9800000190734863D;
		this.motionZ *= friction;
		if(this.onGround)
			this.motionY *= -0.5D;

		++this.age;
		if(this.age >= 6000)
			this.setDead();
	}

	/**
	 * Merges equal stacks within half a block; the bigger stack takes the smaller one.
	 */
	private void searchForOtherItemsNearby()
	{
		for(Drop other : this.worldObj.getEntitiesWithinAABB(Drop.class, this.getEntityBoundingBox().expand(0.5D, 0.0D, 0.5D)))
		{
			this.combineItems(other);
		}
	}

	private boolean combineItems(Drop other)
	{
		if(other == this || !other.isEntityAlive() || !this.isEntityAlive())
			return false;
		ItemStack stack = this.getEntityItem();
		ItemStack otherStack = other.getEntityItem();
		if(stack == null || otherStack == null || this.delayBeforeCanPickup == 32767 || other.delayBeforeCanPickup == 32767)
			return false;
		if(!stack.itemEquals(otherStack) || !stack.dataEquals(otherStack))
			return false;
		if(otherStack.getSize() < stack.getSize())
			return other.combineItems(this);
		otherStack.incrSize(stack.getSize());
		other.delayBeforeCanPickup = Math.max(other.delayBeforeCanPickup, this.delayBeforeCanPickup);
		other.age = Math.min(other.age, this.age);
		other.setEntityItemStack(otherStack);
		this.setDead();
		return true;
	}

	@Override
	public boolean handleWaterMovement()
	{
		if(this.worldObj.handleLiquidAcceleration(this.getEntityBoundingBox(), this))
		{
			if(!this.inLiquid && !this.firstUpdate)
				this.onEnterLiquid();
			this.inLiquid = true;
		}
		else
		{
			this.inLiquid = false;
		}
		return this.inLiquid;
	}

	@Override
	protected void dealFireDamage(int amount)
	{
		this.attackEntityFrom(DamageSource.inFire, amount);
	}

	@Override
	public void fall(float distance, float damageMultiplier)
	{
		super.fall(distance, damageMultiplier);
		ItemStack stack = this.getEntityItem();
		if(stack != null && !this.dead && handleFall(stack, this.worldObj, this.posX, this.posY, this.posZ, distance))
			this.setDead();
	}

	/**
	 * Only fire hurts a drop, and only while item burning is on. A burnt explosive stack goes
	 * off, stronger for bigger stacks.
	 */
	@Override
	public boolean attackEntityFrom(DamageSource source, int amount)
	{
		if(this.dead || !source.isFireDamage() || !Vars.itemBurn)
			return false;
		this.setBeenAttacked();
		this.health -= amount;
		if(this.health <= 0)
		{
			ItemStack stack = this.getEntityItem();
			this.setDead();
			if(Vars.itemExplosion && stack != null && stack.getItem().getExplosive() > 0)
				this.worldObj.explode(null, this, this.posX, this.posY, this.posZ, stack.getItem().getExplosive() * (1.0F + (Math.min(stack.getSize(), 20) - 1) / 24.0F), true, true, true);
		}
		return true;
	}

	@Override
	public void onCollideWithPlayer(Living player)
	{
		ItemStack stack = this.getEntityItem();
		if(this.dead || stack == null || this.delayBeforeCanPickup > 0)
			return;
		int size = stack.getSize();
		if(player.addItemStackToInventory(stack))
		{
			this.playSound(SoundsAll.POP, 0.2F);
			player.onItemPickup(this, size - stack.getSize());
			if(stack.isEmpty())
				this.setDead();
			else
				this.setEntityItemStack(stack);
		}
	}

	@Override
	public void writeEntity(TagObject tag)
	{
		tag.setShort("Health", (short)this.health);
		tag.setShort("Age", (short)this.age);
		tag.setShort("PickupDelay", (short)this.delayBeforeCanPickup);
		if(this.getEntityItem() != null)
			tag.setObject("Item", this.getEntityItem().writeTags(new TagObject()));
	}

	@Override
	public void readEntity(TagObject tag)
	{
		this.health = tag.getShort("Health") & 255;
		this.age = tag.getShort("Age");
		if(tag.hasShort("PickupDelay"))
			this.delayBeforeCanPickup = tag.getShort("PickupDelay");
		ItemStack stack = ItemStack.readFromTag(tag.getObject("Item"));
		// A drop without a readable item is removed on load.
		if(stack == null)
			this.setDead();
		else
			this.setEntityItemStack(stack);
	}

	@Override
	public String getName()
	{
		ItemStack stack = this.getEntityItem();
		return stack == null ? "Gegenstand" : (stack.getSize() != 1 ? (Color.YELLOW + "" + stack.getSize() + "x ") : "") + stack.getColoredName();
	}

	@Override
	public boolean canAttackWithItem()
	{
		return false;
	}

	public ItemStack getEntityItem()
	{
		return this.dataWatcher.getWatchableObjectItemStack(10);
	}

	/**
	 * The stack may be the one already held and changed in place, so it is always marked for
	 * sending.
	 */
	public void setEntityItemStack(ItemStack stack)
	{
		this.dataWatcher.updateObject(10, stack);
		this.dataWatcher.setObjectWatched(10);
	}

	public void setDefaultPickupDelay()
	{
		this.delayBeforeCanPickup = 10;
	}

	public void setPickupDelay(int ticks)
	{
		this.delayBeforeCanPickup = ticks;
	}

	public boolean cannotPickup()
	{
		return this.delayBeforeCanPickup > 0;
	}

	@Override
	public boolean hasSpawnVelocity()
	{
		return true;
	}

	@Override
	public EntityType getType()
	{
		return EntityType.OBJECT;
	}
}
