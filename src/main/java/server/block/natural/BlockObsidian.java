/*
 * A rock-tab block needing a pickaxe of level 3, while the other rocks here accept level 0.
 */
package server.block.natural;

import common.data.CheatTab;
import common.data.Equipment;

import server.block.Block;

public class BlockObsidian extends Block
{
	public BlockObsidian()
	{
		this.setTab(CheatTab.ROCK);
		this.setMiningTool(Equipment.PICKAXE, 3);
	}
}
