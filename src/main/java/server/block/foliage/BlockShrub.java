/*
 * A replaceable cross-shaped shrub. Besides the ground BlockBush allows, it accepts sand, hardened
 * clay and coloured clay. It drops a stick with chance 5 and otherwise nothing, and silk harvest
 * is refused.
 */
package server.block.foliage;

import common.assets.GuiPosition;
import common.assets.Model;
import common.data.CheatTab;
import common.util.LocalPos;
import common.util.Random;

import server.block.Block;
import server.block.natural.BlockColoredClay;
import server.block.natural.BlockHardenedClay;
import server.block.natural.BlockSand;
import server.init.Items;
import server.item.Item;
import server.world.State;
import server.world.World;

public class BlockShrub extends BlockBush {
	
	public BlockShrub() {
		super();
		float f = 0.4F;
		// The bounds span 0.1 to 0.9 horizontally and are 0.8 tall.
		this.setBlockBounds(0.5F - f, 0.0F, 0.5F - f, 0.5F + f, 0.8F, 0.5F + f);
		this.setFlammable(60, 100);
		this.setItemPosition(GuiPosition.CROSS);
		this.setReplaceable();
		this.setTab(CheatTab.DM_BLOCKS);
	}
	
	@Override
	protected boolean canPlaceBlockOn(Block ground) {
		if(!super.canPlaceBlockOn(ground) && !(ground instanceof BlockSand) && !(ground instanceof BlockHardenedClay) && !(ground instanceof BlockColoredClay)) return false;
		return true;
	}
	
	@Override
	public boolean canReplace(World worldIn, LocalPos pos) {
		// This always returns true, whatever worldIn and pos are.
		return true;
	}
	
	@Override
	public Item getDrop(State state, Random rand, int fortune) {
		// A null result means no item is dropped.
		return rand.chance(5) ? Items.stick : null;
	}
	
	@Override
	public boolean hasDmItem() {
		return true;
	}
	
	@Override
	public boolean canSilkHarvest() {
		return false;
	}
	
	@Override
	public Model getModel(String name, State state) {
		return this.makeCrossModel(new Model(name));
	}
	
}
