package server.block.foliage;

import common.assets.GuiPosition;
import common.assets.Model;
import common.data.CheatTab;
import common.util.LocalPos;
import common.util.Random;

import server.block.Block;
import server.init.BlockMap;
import server.init.Items;
import server.item.Item;
import server.vars.Vars;
import server.world.State;
import server.world.World;

/**
 * Short grass and ferns: replaceable ground cover that sometimes drops a seed and dries up in
 * great heat.
 */
public class BlockTallGrass extends BlockBush {
	private final Block dried;
	
	public BlockTallGrass(Block dried) {
		super();
		this.dried = dried;
		float f = 0.4F;
		this.setBlockBounds(0.5F - f, 0.0F, 0.5F - f, 0.5F + f, 0.8F, 0.5F + f);
		this.setFlammable(60, 100);
		this.setItemPosition(GuiPosition.CROSS);
		this.setReplaceable();
		this.setTab(CheatTab.DM_BLOCKS);
	}
	
	@Override
	public void tick(World worldIn, LocalPos pos, State state, Random rand) {
		// At 50 °C or more the grass becomes air, or the dried block when chance(20) passes.
		if(Vars.tallgrassDry && worldIn.getTemperatureC(pos) >= 50F)
			worldIn.setState(pos, worldIn.rand.chance(20) ? this.dried.getState() : BlockMap.air.getState());
		else
			super.tick(worldIn, pos, state, rand);
	}
	
	@Override
	public boolean canReplace(World worldIn, LocalPos pos) {
		return true;
	}
	
	@Override
	public Item getDrop(State state, Random rand, int fortune) {
		return rand.chance(8) ? Items.seed : null;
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
		return makeCrossModel(new Model(name));
	}
}
