/*
 * Solid block of snow that melts on random ticks when Vars.snowFullMelt is set and the world
 * cannot freeze at its position. When broken with a shovel it gives 8 snowballs, the same as a
 * full 8-layer snow cover. Breaking it any other way yields nothing, because getDropAmount is 0.
 */
package server.block.natural;

import common.data.CheatTab;
import common.data.Equipment;
import common.util.LocalPos;
import common.util.Random;

import server.block.Block;
import server.entity.living.Living;
import server.init.ItemTag;
import server.init.Items;
import server.item.ItemStack;
import server.vars.Vars;
import server.world.State;
import server.world.World;

public class BlockSnowBlock extends Block {
	public BlockSnowBlock() {
		super();
		setTicked();
		setTab(CheatTab.DM_BLOCKS);
	}
	
	@Override
	protected int getDropAmount(Random rand) {
		return 0;
	}
	
	@Override
	public void postBroken(World worldIn, Living player, LocalPos pos, State state) {
		if(player.getHeldItem() != null) {
			ItemTag tag = player.getHeldItem().getItem().getTag();
			if(tag instanceof ItemTag.ToolInfo && ((ItemTag.ToolInfo)tag).type() == Equipment.SHOVEL) {
				// The fixed count of 8 matches what a shovel gets from an 8-layer BlockSnow.
				dropItem(worldIn, pos, new ItemStack(Items.snowball, 8), player);
				return;
			}
		}
		super.postBroken(worldIn, player, pos, state);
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
	public void tick(World world, LocalPos pos, State state, Random rand) {
		if(Vars.snowFullMelt && !world.canFreezeAt(pos))
			world.setBlockToAir(pos);
	}
}
