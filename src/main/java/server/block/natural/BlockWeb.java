/*
 * Cobweb with no collision box, so entities move into it, where setMotionFactor(0) sets their
 * motion factor to zero. It uses the same crossed-plane model as bushes, is mined with a sword and
 * always drops string. Silk harvesting is refused, so the web itself cannot be collected that way.
 */
package server.block.natural;

import common.assets.GuiPosition;
import common.assets.Model;
import common.data.CheatTab;
import common.data.Equipment;
import common.util.BoundingBox;
import common.util.Random;

import server.block.Block;
import server.block.foliage.BlockBush;
import server.init.Items;
import server.item.Item;
import server.world.State;

public class BlockWeb extends Block {
	public BlockWeb() {
		super();
		setTab(CheatTab.DM_BLOCKS);
		setNoCube();
		setMotionFactor(0.0F);
		setItemPosition(GuiPosition.CROSS);
		setMiningTool(Equipment.SWORD);
	}
	
	@Override
	public BoundingBox getCollisionBox(State state) {
		// A null box lets entities enter the block instead of being stopped at its edge.
		return null;
	}

	/**
	 * Returns the item that this block should drop.
	 */
	@Override
	public Item getDrop(State state, Random rand, int fortune) {
		return Items.string;
	}
	
	@Override
	public Model getModel(String name, State state) {
		return BlockBush.makeCrossModel(new Model("web"));
	}
	
	@Override
	public boolean hasDmItem() {
		return true;
	}
	
	@Override
	public boolean canSilkHarvest() {
		return false;
	}
}
