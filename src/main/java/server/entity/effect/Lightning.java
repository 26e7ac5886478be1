/*
 * A lightning bolt that plays thunder and explosion sounds on its first tick, then strikes every
 * nearby entity except its summoner on each tick while lightningState is zero or more. Once the
 * state falls below zero, the bolt either dies, when boltLivingTime is zero, or after a random
 * pause re-flashes. Each re-flash uses up one of boltLivingTime, picks a new boltVertex and may
 * set fire at its block.
 */
package server.entity.effect;

import common.util.BoundingBox;
import common.util.LocalPos;

import java.util.List;

import server.entity.Entity;
import server.entity.living.Living;
import server.init.SoundsAll;
import server.world.World;

public class Lightning extends EffectNode
{
	public final int color;
	public final int damage;
	public final boolean fire;
	public final Living summoner;
	private int lightningState;
	public long boltVertex;
	private int boltLivingTime;

	public Lightning(World worldIn, double posX, double posY, double posZ, int color, int damage, boolean fire, Living summoner)
	{
		super(worldIn);
		this.setLocationAndAngles(posX, posY, posZ, 0.0F, 0.0F);
		// Starting at 2 makes the sounds play on the first update only; the decrement that follows
		// gives striking ticks at states 1 and 0.
		this.lightningState = 2;
		this.color = color;
		this.fire = fire;
		this.damage = damage;
		this.summoner = summoner;
		this.boltVertex = this.rand.longv();
		this.boltLivingTime = this.rand.roll(3);
	}

	@Override
	public void onUpdate()
	{
		super.onUpdate();

		if (this.lightningState == 2)
		{
			this.worldObj.sendSound(SoundsAll.THUNDER, this.posX, this.posY, this.posZ, 10000.0F);
			this.worldObj.sendSound(SoundsAll.EXPLODE, this.posX, this.posY, this.posZ, 2.0F);
		}

		--this.lightningState;

		if (this.lightningState < 0)
		{
			// While the state is below zero, a new random bound is drawn each tick, so the gap
			// before a re-flash varies. A re-flash resets the state to 1, which yields two more
			// striking ticks.
			if (this.boltLivingTime == 0)
			{
				this.setDead();
			}
			else if (this.lightningState < -this.rand.zrange(10))
			{
				--this.boltLivingTime;
				this.lightningState = 1;
				this.boltVertex = this.rand.longv();
				LocalPos pos = new LocalPos(this.posX, this.posY, this.posZ);

				// Fire is only attempted when fire was requested and the area within 10 blocks of
				// the bolt is loaded.
				if (this.fire && this.worldObj.isAreaLoaded(pos, 10))
				{
					this.worldObj.setFireToBlock(pos);
				}
			}
		}

		if (this.lightningState >= 0)
		{
			// The strike box reaches 3 blocks out on every side and a further 6 blocks upward.
			double reach = 3.0;
			List<Entity> entities = this.worldObj.getEntitiesWithinAABBExcludingEntity(this,
					new BoundingBox(this.posX - reach, this.posY - reach, this.posZ - reach, this.posX + reach, this.posY + 6.0 + reach, this.posZ + reach));

			for (int i = 0; i < entities.size(); ++i)
			{
				Entity entity = entities.get(i);

				// The summoner is never struck by its own bolt.
				if (entity != this.summoner)
				{
					entity.onStruckByLightning(this);
				}
			}
		}
	}

	@Override
	public String getName()
	{
		return "Blitz";
	}
}
