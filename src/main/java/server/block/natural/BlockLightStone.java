/*
 * A nature-tab block that drops glowing powder and destroys itself, with drops, when a projectile
 * hits it.
 */
package server.block.natural;

import common.data.CheatTab;
import common.util.ExtMath;
import common.util.LocalPos;
import common.util.Random;

import server.block.Block;
import server.entity.Entity;
import server.init.Items;
import server.item.Item;
import server.world.State;
import server.world.World;

public class BlockLightStone extends Block
{
	public BlockLightStone()
	{
		this.setTab(CheatTab.NATURE);
	}

	protected int getDropAmount(int fortune, Random random)
	{
		// The base roll plus a fortune bonus is clamped to between 1 and 4, so no fortune level
		// can raise the count above four.
		return ExtMath.clampi(this.getDropAmount(random) + random.zrange(fortune + 1), 1, 4);
	}

	protected int getDropAmount(Random random)
	{
		return random.range(2, 4);
	}

	public Item getDrop(State state, Random rand, int fortune)
	{
		return Items.glowing_powder;
	}

	public boolean onShot(World world, LocalPos pos, State state, Entity projectile)
	{
		world.destroyBlock(pos, true, true);
		return false;
	}
}
