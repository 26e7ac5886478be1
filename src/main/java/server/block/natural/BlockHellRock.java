/*
 * A pickaxe-mined rock-tab block whose canKeepFire check always answers true.
 */
package server.block.natural;

import common.data.CheatTab;
import common.data.Equipment;

import server.block.Block;

public class BlockHellRock extends Block
{
	public BlockHellRock()
	{
		this.setTab(CheatTab.ROCK);
		this.setMiningTool(Equipment.PICKAXE, 0);
	}

	@Override
	public boolean canKeepFire()
	{
		return true;
	}
}
