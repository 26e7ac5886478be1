/*
 * A nature-tab block that drops clay lumps, with its getDropAmount override fixing the base count
 * at four.
 */
package server.block.natural;

import common.data.CheatTab;
import common.util.Random;

import server.block.Block;
import server.init.Items;
import server.item.Item;
import server.world.State;

public class BlockClay extends Block
{
	public BlockClay()
	{
		this.setTab(CheatTab.NATURE);
	}

	public Item getDrop(State state, Random rand, int fortune)
	{
		return Items.clay_lump;
	}

	protected int getDropAmount(Random random)
	{
		return 4;
	}
}
