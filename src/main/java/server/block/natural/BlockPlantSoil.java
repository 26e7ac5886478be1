/*
 * Stands in for a base block: the base's getDrop chooses the drop, it has no registered item, and
 * silk harvest is refused.
 */
package server.block.natural;

import common.data.CheatTab;
import common.util.Random;

import server.block.Block;
import server.item.Item;
import server.world.State;

public class BlockPlantSoil extends Block
{
	private final Block base;

	public BlockPlantSoil(Block base)
	{
		this.base = base;
		this.setTab(CheatTab.DM_BLOCKS);
	}

	public Item getDrop(State state, Random rand, int fortune)
	{
		return this.base.getDrop(state, rand, fortune);
	}

	@Override
	public boolean hasRegisteredItem()
	{
		return false;
	}

	@Override
	public boolean canSilkHarvest()
	{
		return false;
	}
}
