package server.entity.item;

import common.data.IBlockRail.RailDirection;
import common.data.ItemControl;
import common.util.ExtMath;
import common.util.LocalPos;

import server.block.tech.BlockRail;
import server.entity.DamageSource;
import server.entity.Entity;
import server.entity.EntityDamageSourceIndirect;
import server.entity.EntityType;
import server.entity.living.Living;
import server.init.Items;
import server.init.SoundsAll;
import server.item.ItemStack;
import server.tags.TagObject;
import server.vars.Vars;
import server.world.State;
import server.world.World;

/**
 * Rideable cart. On a rail it is held on the track: its speed is turned along the rail, slopes
 * pull it downhill and a rider walking forward pushes it off from standstill. Off the rails it
 * rolls with gravity and strong ground friction. Like the boat, its damage is not saved.
 */
public class Minecart extends Entity
{
	/**
	 * The two ends of each rail shape as block offsets, in the order of RailDirection.
	 */
	private static final int[][][] RAIL_ENDS = {
		{{0, 0, -1}, {0, 0, 1}},
		{{-1, 0, 0}, {1, 0, 0}},
		{{-1, -1, 0}, {1, 0, 0}},
		{{-1, 0, 0}, {1, -1, 0}},
		{{0, 0, -1}, {0, -1, 1}},
		{{0, -1, -1}, {0, 0, 1}},
		{{0, 0, 1}, {1, 0, 0}},
		{{0, 0, 1}, {-1, 0, 0}},
		{{0, 0, -1}, {-1, 0, 0}},
		{{0, 0, -1}, {1, 0, 0}}
	};
	private static final double MAX_SPEED = 0.4D;

	private int damage;

	public Minecart(World worldIn)
	{
		super(worldIn);
		this.isBlocking = true;
		this.setSize(0.98F, 0.7F);
	}

	public Minecart(World worldIn, double x, double y, double z)
	{
		this(worldIn);
		this.setPosition(x, y, z);
		this.motionX = 0.0D;
		this.motionY = 0.0D;
		this.motionZ = 0.0D;
		this.prevX = x;
		this.prevY = y;
		this.prevZ = z;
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
	public boolean canBePushed()
	{
		return true;
	}

	@Override
	public boolean canBeCollidedWith()
	{
		return !this.dead;
	}

	@Override
	public double getMountedYOffset()
	{
		return this.height * 0.5D - 0.2D;
	}

	/**
	 * Each point of damage adds 10 and every tick takes 1 away; above 40 the cart breaks. The
	 * rider's own projectiles do not hurt it.
	 */
	@Override
	public boolean attackEntityFrom(DamageSource source, int amount)
	{
		if(this.dead)
			return true;
		if(this.passenger != null && this.passenger == source.getEntity() && source instanceof EntityDamageSourceIndirect)
			return false;
		this.setBeenAttacked();
		this.damage += amount * 10;
		if(this.damage > 40)
		{
			if(this.passenger != null)
				this.passenger.mountEntity(null);
			this.setDead();
			if(Vars.objectDrop)
				this.dropItemWithOffset(Items.minecart, 1, 0.0F);
		}
		return true;
	}

	@Override
	public void onUpdate()
	{
		super.onUpdate();
		if(this.damage > 0)
			--this.damage;
		this.motionY -= 0.03999999910593033D;

		int x = ExtMath.floord(this.posX);
		int y = ExtMath.floord(this.posY);
		int z = ExtMath.floord(this.posZ);
		// A cart resting on top of a rail block belongs to the rail below it.
		if(BlockRail.isRailBlock(this.worldObj, new LocalPos(x, y - 1, z)))
			--y;
		LocalPos pos = new LocalPos(x, y, z);
		State state = this.worldObj.getState(pos);

		if(BlockRail.isRailBlock(state))
			this.moveAlongTrack(pos, state);
		else
			this.moveDerailed();

		this.doBlockCollisions();
		double dx = this.prevX - this.posX;
		double dz = this.prevZ - this.posZ;
		if(dx * dx + dz * dz > 0.001D)
			this.rotYaw = (float)(ExtMath.atan2(dz, dx) * 180.0D / Math.PI);
		this.setRotation(this.rotYaw, this.rotPitch);
	}

	private void moveAlongTrack(LocalPos pos, State state)
	{
		this.fallDistance = 0.0F;
		RailDirection dir = state.getBlock() instanceof BlockRail ? state.getValue(BlockRail.SHAPE) : RailDirection.NORTH_SOUTH;
		double slope = 0.0078125D;

		// Slopes pull the cart towards their lower end.
		switch(dir)
		{
		case ASCENDING_EAST:
			this.motionX -= slope;
			break;
		case ASCENDING_WEST:
			this.motionX += slope;
			break;
		case ASCENDING_NORTH:
			this.motionZ += slope;
			break;
		case ASCENDING_SOUTH:
			this.motionZ -= slope;
			break;
		default:
			break;
		}

		int[][] ends = RAIL_ENDS[dir.ordinal()];
		double railX = ends[1][0] - ends[0][0];
		double railZ = ends[1][2] - ends[0][2];
		double railLen = Math.sqrt(railX * railX + railZ * railZ);
		if(this.motionX * railX + this.motionZ * railZ < 0.0D)
		{
			railX = -railX;
			railZ = -railZ;
		}
		double speed = Math.min(Math.sqrt(this.motionX * this.motionX + this.motionZ * this.motionZ), 2.0D);
		this.motionX = speed * railX / railLen;
		this.motionZ = speed * railZ / railLen;

		// A rider walking forward gets a standing cart rolling in the direction it looks.
		if(this.passenger instanceof Living rider && rider.moveForward > 0.0F && speed < 0.01D)
		{
			this.motionX += -ExtMath.sin(rider.rotYaw * (float)Math.PI / 180.0F) * 0.1D;
			this.motionZ += ExtMath.cos(rider.rotYaw * (float)Math.PI / 180.0F) * 0.1D;
		}

		// The cart is put onto the line between the two block edges the rail joins. A sloped
		// rail runs from the top of its block at the low end to one block higher.
		boolean ascending = dir.isAscending();
		double sx = pos.getX() + 0.5D + ends[0][0] * 0.5D;
		double sy = pos.getY() + 0.0625D + (ascending && ends[0][1] >= 0 ? 1.0D : 0.0D);
		double sz = pos.getZ() + 0.5D + ends[0][2] * 0.5D;
		double ex = pos.getX() + 0.5D + ends[1][0] * 0.5D;
		double ey = pos.getY() + 0.0625D + (ascending && ends[1][1] >= 0 ? 1.0D : 0.0D);
		double ez = pos.getZ() + 0.5D + ends[1][2] * 0.5D;
		double lx = ex - sx;
		double lz = ez - sz;
		double t = ExtMath.clampd(((this.posX - sx) * lx + (this.posZ - sz) * lz) / (lx * lx + lz * lz), 0.0D, 1.0D);
		this.posX = sx + lx * t;
		this.posZ = sz + lz * t;
		this.posY = sy + (ey - sy) * t;

		// The track decides the path, so the cart moves without block collisions; the next tick
		// finds the rail it has rolled onto.
		double mx = ExtMath.clampd(this.motionX, -MAX_SPEED, MAX_SPEED);
		double mz = ExtMath.clampd(this.motionZ, -MAX_SPEED, MAX_SPEED);
		if(ascending)
			this.posY += (lx * mx + lz * mz) / (lx * lx + lz * lz) * (ey - sy);
		this.setPosition(this.posX + mx, this.posY, this.posZ + mz);
		this.onGround = true;

		// Carts with a rider roll much further.
		double friction = this.passenger != null ? 0.997D : 0.96D;
		this.motionX *= friction;
		this.motionY = 0.0D;
		this.motionZ *= friction;
	}

	private void moveDerailed()
	{
		this.motionX = ExtMath.clampd(this.motionX, -MAX_SPEED, MAX_SPEED);
		this.motionZ = ExtMath.clampd(this.motionZ, -MAX_SPEED, MAX_SPEED);
		if(this.onGround)
		{
			this.motionX *= 0.5D;
			this.motionY *= 0.5D;
			this.motionZ *= 0.5D;
		}
		this.moveEntity(this.motionX, this.motionY, this.motionZ);
		if(!this.onGround)
		{
			this.motionX *= 0.949999988079071D;
			this.motionY *= 0.949999988079071D;
			this.motionZ *= 0.949999988079071D;
		}
	}

	@Override
	public void applyEntityCollision(Entity entityIn)
	{
		if(entityIn != this.passenger)
			super.applyEntityCollision(entityIn);
	}

	@Override
	protected void writeEntity(TagObject tag)
	{
	}

	@Override
	protected void readEntity(TagObject tag)
	{
	}

	/**
	 * Secondary mounts the cart. Primary by anyone but the rider ejects the rider and takes the
	 * cart into the inventory, or drops it if there is no room.
	 */
	@Override
	public void interactFirst(Living player, ItemControl action)
	{
		if(action == ItemControl.SECONDARY)
		{
			if(this.passenger == null || this.passenger == player)
				player.mountEntity(this);
			return;
		}
		else if(action == ItemControl.PRIMARY)
		{
			if(this.passenger != null && this.passenger == player)
				return;
			if(this.passenger != null)
				this.passenger.mountEntity(null);
			if(player.addItemStackToInventory(new ItemStack(Items.minecart)))
			{
				player.worldObj.playSoundAtEntity(player, SoundsAll.POP, 0.2F);
				player.onItemPickup(this, 1);
			}
			else if(Vars.objectDrop)
			{
				this.dropItemWithOffset(Items.minecart, 1, 0.0F);
			}
			this.setDead();
		}
		super.interactFirst(player, action);
	}

	@Override
	public String getActionDesc(ItemControl action)
	{
		return action == ItemControl.PRIMARY ? "Entfernen" : action == ItemControl.SECONDARY ? "Einsteigen" : null;
	}

	@Override
	public EntityType getType()
	{
		return EntityType.VEHICLE;
	}

	@Override
	public String getName()
	{
		return "Lore";
	}
}
