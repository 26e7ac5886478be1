/*
 * Stone that needs at least a level 0 pickaxe and always drops quarrystone instead of itself.
 */
package server.block.natural;

import common.data.CheatTab;
import common.data.Equipment;
import common.util.Random;

import server.block.Block;
import server.init.Items;
import server.item.Item;
import server.world.State;

public class BlockStone extends Block {
	public BlockStone() {
		super();
		setTab(CheatTab.ROCK);
		setMiningTool(Equipment.PICKAXE, 0);
	}
	
	/**
	 * Returns the item that this block should drop.
	 */
	@Override
	public Item getDrop(State state, Random rand, int fortune) {
		return Items.quarrystone;
	}
}
