/*
 * A rock-tab block mined with a pickaxe at level 0.
 */
package server.block.natural;

import common.data.CheatTab;
import common.data.Equipment;

import server.block.Block;

public class BlockHardenedClay extends Block
{
	public BlockHardenedClay()
	{
		this.setTab(CheatTab.ROCK);
		this.setMiningTool(Equipment.PICKAXE, 0);
	}
}
