/*
 * A pickaxe-mined block with the DEPTH display type and no tab set here.
 */
package server.block.natural;

import common.data.DisplayType;
import common.data.Equipment;

import server.block.Block;

public class BlockHardRock extends Block
{
	public BlockHardRock()
	{
		this.setDisplayType(DisplayType.DEPTH);
		this.setMiningTool(Equipment.PICKAXE, 0);
	}
}
