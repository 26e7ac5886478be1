/*
 * A rideable vehicle. Each tick it tests five horizontal slices of its box for liquid to get a
 * buoyancy force, adds thrust from a Living passenger's yaw and input, caps horizontal speed at
 * 0.35, moves, and then turns toward its direction of travel by at most 20 degrees.
 * speedMultiplier ramps up while the boat speeds up and decays toward 0.07 otherwise. Damage from
 * hits adds up, falls by one per tick, and breaks the boat once it exceeds 40. The primary control
 * picks the boat up and the secondary control boards it. Nothing is written to or read from tags.
 */
package server.entity.item;

import common.data.ItemControl;
import common.util.BoundingBox;
import common.util.ExtMath;
import common.util.LocalPos;

import java.util.List;

import server.block.Block;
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
import server.world.World;

public class Boat extends Entity
{
	/**
	 * Thrust scale, kept between 0.07 and 0.35 by onUpdate.
	 */
	private double speedMultiplier;
	private int damage;

	public Boat(World worldIn)
	{
		super(worldIn);
		this.speedMultiplier = 0.07D;
		this.isBlocking = true;
		this.setSize(1.5F, 0.6F);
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
	public boolean canBePushed()
	{
		return true;
	}

	public Boat(World worldIn, double x, double y, double z)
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
	public double getMountedYOffset()
	{
		return -0.3D;
	}

	@Override
	public boolean attackEntityFrom(DamageSource source, int amount)
	{
		if (!this.dead)
		{
			// Indirect damage caused by the boat's own passenger is ignored.
			if (this.passenger != null && this.passenger == source.getEntity() && source instanceof EntityDamageSourceIndirect)
			{
				return false;
			}
			else
			{
				this.setBeenAttacked();
				// Each point of damage counts as 10, so a single 5-point hit (50) breaks the boat.
				// Smaller hits break it only if they add up past 40 faster than onUpdate removes
				// one per tick.
				this.damage += amount * 10;

				if (this.damage > 40)
				{
					if (this.passenger != null)
					{
						this.passenger.mountEntity(null);
					}

					this.setDead();

					if (Vars.objectDrop)
					{
						this.dropItemWithOffset(Items.boat, 1, 0.0F);
					}
				}

				return true;
			}
		}
		else
		{
			// A boat that is already dead still reports the hit as handled.
			return true;
		}
	}

	@Override
	public boolean canBeCollidedWith()
	{
		return !this.dead;
	}

	@Override
	public void onUpdate()
	{
		super.onUpdate();

		if (this.damage > 0)
		{
			--this.damage;
		}

		this.prevX = this.posX;
		this.prevY = this.posY;
		this.prevZ = this.posZ;
		int segments = 5;
		double submergedFraction = 0.0D;

		for (int segment = 0; segment < segments; ++segment)
		{
			// Each slice is one fifth of the box height, shifted down 0.125; with a height of 0.6,
			// every slice is 0.12 tall and the lowest starts at minY - 0.125.
			double bandBottom = this.getEntityBoundingBox().minY + (this.getEntityBoundingBox().maxY - this.getEntityBoundingBox().minY) * (segment + 0) / segments - 0.125D;
			double bandTop = this.getEntityBoundingBox().minY + (this.getEntityBoundingBox().maxY - this.getEntityBoundingBox().minY) * (segment + 1) / segments - 0.125D;
			BoundingBox band = new BoundingBox(this.getEntityBoundingBox().minX, bandBottom, this.getEntityBoundingBox().minZ,
					this.getEntityBoundingBox().maxX, bandTop, this.getEntityBoundingBox().maxZ);

			if (this.worldObj.isAABBInLiquid(band))
			{
				submergedFraction += 1.0D / segments;
			}
		}

		double prevSpeed = Math.sqrt(this.motionX * this.motionX + this.motionZ * this.motionZ);

		if (submergedFraction < 1.0D)
		{
			// lift runs from -1 when dry to 0.6 when four of five slices are wet; at 0.4
			// submerged, lift is -0.2 and motionY drops by 0.008. Fully submerged, downward motion
			// is halved and a small rise is added.
			double lift = submergedFraction * 2.0D - 1.0D;
			this.motionY += 0.03999999910593033D * lift;
		}
		else
		{
			if (this.motionY < 0.0D)
			{
				this.motionY /= 2.0D;
			}

			this.motionY += 0.007000000216066837D;
		}

		if (this.passenger instanceof Living)
		{
			Living rider = (Living) this.passenger;
			// The heading is turned by strafe times 90 degrees, but thrust is scaled by
			// moveForward, so strafing with no forward input adds nothing.
			float heading = this.passenger.rotYaw + -rider.moveStrafe * 90.0F;
			this.motionX += -Math.sin(heading * (float) Math.PI / 180.0F) * this.speedMultiplier * rider.moveForward * 0.05000000074505806D;
			this.motionZ += Math.cos(heading * (float) Math.PI / 180.0F) * this.speedMultiplier * rider.moveForward * 0.05000000074505806D;
		}
		else
		{
			// Without a living rider, horizontal motion halves each tick and snaps to zero once
			// both parts are below 0.005.
			this.motionX *= 0.5D;
			this.motionZ *= 0.5D;

			if (Math.abs(this.motionX) < 0.005D && Math.abs(this.motionZ) < 0.005D)
			{
				this.motionZ = 0.0D;
				this.motionX = 0.0D;
			}
		}

		double speed = Math.sqrt(this.motionX * this.motionX + this.motionZ * this.motionZ);

		// For example, a horizontal speed of 0.5 gives a scale of 0.7, bringing the speed back to
		// 0.35.
		if (speed > 0.35D)
		{
			double scale = 0.35D / speed;
			this.motionX *= scale;
			this.motionZ *= scale;
			speed = 0.35D;
		}

		if (speed > prevSpeed && this.speedMultiplier < 0.35D)
		{
			// Each tick that ends faster than it began moves the multiplier 1/35 of the way to
			// 0.35; from 0.07 it rises by 0.008 to 0.078.
			this.speedMultiplier += (0.35D - this.speedMultiplier) / 35.0D;

			if (this.speedMultiplier > 0.35D)
			{
				this.speedMultiplier = 0.35D;
			}
		}
		else
		{
			this.speedMultiplier -= (this.speedMultiplier - 0.07D) / 35.0D;

			if (this.speedMultiplier < 0.07D)
			{
				this.speedMultiplier = 0.07D;
			}
		}

		if (this.onGround)
		{
			this.motionX *= 0.5D;
			this.motionY *= 0.5D;
			this.motionZ *= 0.5D;
		}

		this.moveEntity(this.motionX, this.motionY, this.motionZ);
		// Drag is applied after the move, so it shapes next tick's velocity.
		this.motionX *= 0.9900000095367432D;
		this.motionY *= 0.949999988079071D;
		this.motionZ *= 0.9900000095367432D;
		this.rotPitch = 0.0F;
		double targetYaw = this.rotYaw;
		double dx = this.prevX - this.posX;
		double dz = this.prevZ - this.posZ;

		// Yaw is only retargeted when the horizontal displacement this tick exceeds about 0.032,
		// which keeps a nearly still boat from spinning.
		if (dx * dx + dz * dz > 0.001D)
		{
			targetYaw = (float) (ExtMath.atan2(dz, dx) * 180.0D / Math.PI);
		}

		// The wrapped difference is clamped to plus or minus 20, so the boat turns at most 20
		// degrees per tick.
		double yawDelta = ExtMath.wrapd(targetYaw - this.rotYaw);

		if (yawDelta > 20.0D)
		{
			yawDelta = 20.0D;
		}

		if (yawDelta < -20.0D)
		{
			yawDelta = -20.0D;
		}

		this.rotYaw = (float) (this.rotYaw + yawDelta);
		this.setRotation(this.rotYaw, this.rotPitch);
		// Only other boats near the boat's edges are pushed by it.
		List<Entity> nearby = this.worldObj.getEntitiesWithinAABBExcludingEntity(this, this.getEntityBoundingBox().expand(0.20000000298023224D, 0.0D, 0.20000000298023224D));

		if (nearby != null && !nearby.isEmpty())
		{
			for (int n = 0; n < nearby.size(); ++n)
			{
				Entity entity = nearby.get(n);

				if (entity != this.passenger && entity.canBePushed() && entity instanceof Boat)
				{
					entity.applyEntityCollision(this);
				}
			}
		}

		// A dead passenger is dropped so that later ticks stop treating it as the rider.
		if (this.passenger != null && this.passenger.dead)
		{
			this.passenger = null;
		}
	}

	@Override
	public void updateRiderPosition()
	{
		if (this.passenger != null)
		{
			// The rider sits 0.4 along the boat's yaw direction, at the boat's Y minus 0.3 plus
			// the rider's own offset.
			double offsetX = Math.cos(this.rotYaw * Math.PI / 180.0D) * 0.4D;
			double offsetZ = Math.sin(this.rotYaw * Math.PI / 180.0D) * 0.4D;
			this.passenger.setPosition(this.posX + offsetX, this.posY + this.getMountedYOffset() + this.passenger.getYOffset(), this.posZ + offsetZ);
		}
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
	public void interactFirst(Living player, ItemControl action)
	{
		if (action == ItemControl.SECONDARY)
		{
			// Boarding is allowed only when the boat is empty or the player is already its rider.
			if (this.passenger == null || this.passenger == player)
			{
				player.mountEntity(this);
			}

			return;
		}
		else if (action == ItemControl.PRIMARY)
		{
			// The current rider cannot pick the boat up. Otherwise any rider is dismounted, the
			// boat item goes to the player's inventory or, if that fails and objectDrop is set, to
			// the ground, and the boat is removed either way.
			if (this.passenger != null && this.passenger == player)
			{
				return;
			}

			if (this.passenger != null)
			{
				this.passenger.mountEntity(null);
			}

			if (player.addItemStackToInventory(new ItemStack(Items.boat)))
			{
				player.worldObj.playSoundAtEntity(player, SoundsAll.POP, 0.2F);
				player.onItemPickup(this, 1);
			}
			else if (Vars.objectDrop)
			{
				this.dropItemWithOffset(Items.boat, 1, 0.0F);
			}

			this.setDead();
		}

		// The secondary action returns above, so only primary and other actions reach the
		// superclass.
		super.interactFirst(player, action);
	}

	@Override
	public String getActionDesc(ItemControl action)
	{
		return action == ItemControl.PRIMARY ? "Entfernen" : action == ItemControl.SECONDARY ? "Einsteigen" : null;
	}

	@Override
	protected void updateFallState(double y, boolean onGroundIn, Block blockIn, LocalPos pos)
	{
		// Landing after more than 3 blocks deals fall damage unless ignoreFall is set, which skips
		// it once. While airborne, distance accumulates only when the block below is not a cold
		// liquid.
		if (onGroundIn)
		{
			if (this.fallDistance > 3.0F)
			{
				if (this.ignoreFall)
				{
					this.ignoreFall = false;
				}
				else
				{
					this.fall(this.fallDistance, 1.0F);
				}

				this.fallDistance = 0.0F;
			}
		}
		else if (!this.worldObj.getState(new LocalPos(this.posX, this.posY, this.posZ).down()).getBlock().isColdLiquid() && y < 0.0D)
		{
			this.fallDistance = (float) (this.fallDistance - y);
		}
	}

	@Override
	public EntityType getType()
	{
		return EntityType.VEHICLE;
	}

	@Override
	public String getName()
	{
		return "Boot";
	}
}
