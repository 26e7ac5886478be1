package server.block.foliage;

import common.assets.Model;
import common.data.CheatTab;
import common.util.LocalPos;
import common.util.Random;

import server.block.Block;
import server.world.State;
import server.world.World;

/**
 * The overgrown top of tian rock. Plants grow on it like on grass; covered by an opaque block or
 * a liquid it turns back into its base.
 */
public class BlockTianSoil extends BlockSoil {
	public BlockTianSoil(Block base) {
		super(base);
		this.setTab(CheatTab.NATURE);
	}
	
	@Override
	public void tick(World worldIn, LocalPos pos, State state, Random rand) {
		Block block = worldIn.getState(pos.up()).getBlock();
		if(block.isOpaque() || block.isLiquid())
			worldIn.setState(pos, this.base.getState());
		// Runs last; the SNOWY update re-reads the state and skips it if this block was replaced.
		super.tick(worldIn, pos, state, rand);
	}
	
	@Override
	public Model getModel(String name, State state) {
		if(state.getValue(SNOWY)) {
			return new Model("tian").add().d().u("snow").nswe("tian;tian_soil_snowed;side_snowed");
		}
		else {
			return new Model("tian").add().d().u(name + "_top").nswe("tian;" + name + "_side");
		}
	}
}
