/*
 * A pickaxe-mined rock-tab block that drops blackened quarrystone, whatever its state, random
 * source or fortune.
 */
package server.block.natural;

import common.data.CheatTab;
import common.data.Equipment;
import common.util.Random;

import server.block.Block;
import server.init.Items;
import server.item.Item;
import server.world.State;

public class BlockBlackenedStone extends Block
{
	public BlockBlackenedStone()
	{
		this.setTab(CheatTab.ROCK);
		this.setMiningTool(Equipment.PICKAXE, 0);
	}

	public Item getDrop(State state, Random rand, int fortune)
	{
		return Items.blackened_quarrystone;
	}
}
