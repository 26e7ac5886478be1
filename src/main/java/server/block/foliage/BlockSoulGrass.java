/*
 * A low, flat plant that lives only on hell sand. Both placement and staying depend only on the
 * block below, with no height limit. On harvest it drops, with chance 5, one item picked from
 * four, and otherwise nothing.
 */
package server.block.foliage;

import common.assets.Model;
import common.data.CheatTab;
import common.util.LocalPos;
import common.util.Random;

import server.block.Block;
import server.block.natural.BlockHellSand;
import server.init.Items;
import server.item.Item;
import server.world.IBlockArea;
import server.world.State;

public class BlockSoulGrass extends BlockBush {
	
	public BlockSoulGrass() {
		super();
		float f = 0.5F;
		// With f = 0.5 it fills the full block width and is 0.25 tall.
		this.setBlockBounds(0.5F - f, 0.0F, 0.5F - f, 0.5F + f, 0.25F, 0.5F + f);
		this.setTab(CheatTab.DM_BLOCKS);
		this.setForceReplaceable();
	}
	
	@Override
	protected boolean canPlaceBlockOn(Block ground) {
		return ground instanceof BlockHellSand;
	}
	
	@Override
	public boolean canBlockStay(IBlockArea worldIn, LocalPos pos, State state) {
		// This replaces the inherited staying rule, so only the block directly below decides
		// whether the plant survives.
		return this.canPlaceBlockOn(worldIn.getState(pos.down()).getBlock());
	}
	
	@Override
	public Item getDrop(State state, Random rand, int fortune) {
		// The four-item array is built anew on every call and handed to rand.pick.
		return rand.chance(5) ? rand.pick(new Item[] { Items.meat, Items.skin, Items.eye, Items.bone }) : null;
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
		return BlockCrops.crop(name);
	}
	
}
