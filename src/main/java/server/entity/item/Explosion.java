package server.entity.item;

import common.util.BoundingBox;
import common.util.LocalPos;

import server.entity.DamageSource;
import server.entity.Entity;
import server.entity.EntityType;
import server.entity.living.Living;
import server.init.BlockMap;
import server.init.SoundsAll;
import server.tags.TagObject;
import server.vars.Vars;
import server.world.State;
import server.world.World;

/**
 * A large explosion that clears a sphere over several ticks, at most Vars.maxExplosionIters cells
 * per tick, and then removes itself. It is saved with the world, so an unfinished explosion goes
 * on after loading. It exists only on the server and is never sent to clients.
 */
public class Explosion extends Entity
{
	private Living source;
	private int radius;
	private int index;
	private boolean started;

	public Explosion(World worldIn)
	{
		super(worldIn);
		this.setSize(0.0F, 0.0F);
		this.noClip = true;
	}

	public Explosion(World worldIn, double x, double y, double z, int radius, Living source)
	{
		this(worldIn);
		this.setPosition(x, y, z);
		this.radius = radius;
		this.source = source;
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

	/**
	 * The first tick plays the sound and hurts every entity in the sphere, more the closer it is
	 * to the centre. Then the cells of the cube around the sphere are walked in order and the
	 * blocks inside the sphere are removed.
	 */
	@Override
	public void onUpdate()
	{
		this.prevX = this.posX;
		this.prevY = this.posY;
		this.prevZ = this.posZ;
		if(this.radius <= 0)
		{
			this.setDead();
			return;
		}
		double range = this.radius;
		if(!this.started)
		{
			this.started = true;
			this.worldObj.sendSound(SoundsAll.EXPLODE_ALT, this.posX, this.posY, this.posZ, 10.0F);
			for(Entity entity : this.worldObj.getEntitiesWithinAABBExcludingEntity(this, new BoundingBox(this.posX - range, this.posY - range, this.posZ - range, this.posX + range, this.posY + range, this.posZ + range)))
			{
				double dist = entity.getDistance(this.posX, this.posY, this.posZ);
				if(!entity.isImmuneToExplosions() && dist <= range)
					entity.attackEntityFrom(DamageSource.causeExplosionDamage(this.source), (int)((1.0D - dist / range) * range * 4.0D) + 1);
			}
		}
		int size = this.radius * 2 + 1;
		int cells = size * size * size;
		for(int budget = Vars.maxExplosionIters; this.index < cells && budget > 0; this.index++, budget--)
		{
			int dx = this.index % size - this.radius;
			int dz = this.index / size % size - this.radius;
			int dy = this.index / size / size - this.radius;
			if(dx * dx + dy * dy + dz * dz > this.radius * this.radius)
				continue;
			LocalPos pos = new LocalPos(this.posX + dx, this.posY + dy, this.posZ + dz);
			State state = this.worldObj.getState(pos);
			if(state.getBlock() != BlockMap.air && this.worldObj.setState(pos, BlockMap.air.getState(), false))
				state.getBlock().onDestroyedExplosion(this.worldObj, pos, this.source, state);
		}
		if(this.index >= cells)
			this.setDead();
	}

	@Override
	protected void writeEntity(TagObject tag)
	{
		tag.setInt("Radius", this.radius);
		tag.setInt("Index", this.index);
		tag.setBool("Started", this.started);
	}

	@Override
	protected void readEntity(TagObject tag)
	{
		this.radius = tag.getInt("Radius");
		this.index = tag.getInt("Index");
		this.started = tag.getBool("Started");
	}

	@Override
	public boolean isImmuneToExplosions()
	{
		return true;
	}

	@Override
	public boolean attackEntityFrom(DamageSource source, int amount)
	{
		return false;
	}

	@Override
	public EntityType getType()
	{
		return EntityType.EXPLOSIVE;
	}

	@Override
	public String getName()
	{
		return "Explosion";
	}
}
