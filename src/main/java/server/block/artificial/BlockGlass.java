/*
 * Defines a transparent glass block listed under the blocks tab that drops nothing by default,
 * allows silk harvesting and is destroyed by any projectile hit.
 */
package server.block.artificial;

import common.data.CheatTab;
import common.util.LocalPos;
import common.util.Random;

import server.block.Block;
import server.entity.Entity;
import server.world.State;
import server.world.World;

public class BlockGlass extends Block
{
	public BlockGlass()
	{
		super();
		this.setTab(CheatTab.BLOCKS);
		this.setTransparent();
	}
	
	@Override
	protected int getDropAmount(Random rand)
	{
		return 0;
	}
	
	@Override
	public boolean canSilkHarvest()
	{
		return true;
	}
	
	@Override
	public boolean onShot(World world, LocalPos pos, State state, Entity projectile)
	{
		// Destroys the block on any projectile hit, then returns false to the caller.
		world.destroyBlock(pos, true, true);
		return false;
	}
}
