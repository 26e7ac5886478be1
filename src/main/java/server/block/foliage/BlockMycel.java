/*
 * A soil that decays back to its base block when something opaque or liquid covers it, if
 * Vars.mycelDecay is on. Otherwise, if Vars.mycelSpread is on, it makes four random attempts per
 * tick to turn nearby dirt into itself. The inherited snow update runs after either branch.
 */
package server.block.foliage;

import common.assets.Model;
import common.data.CheatTab;
import common.data.DisplayType;
import common.util.LocalPos;
import common.util.Random;

import server.block.Block;
import server.block.natural.BlockDirt;
import server.vars.Vars;
import server.world.State;
import server.world.World;

public class BlockMycel extends BlockSoil {
	
	public BlockMycel(Block base) {
		super(base);
		this.setTab(CheatTab.NATURE);
		this.setDisplayType(DisplayType.SPORES);
	}
	
	@Override
	public void tick(World worldIn, LocalPos pos, State state, Random rand) {
		Block block = worldIn.getState(pos.up()).getBlock();
		
		if(block.isOpaque() || block.isLiquid()) {
			if(Vars.mycelDecay) worldIn.setState(pos, this.base.getState());
		} else if(Vars.mycelSpread) {
			for(int i = 0; i < 4; ++i) {
				LocalPos blockpos = pos.add(rand.zrange(3) - 1, rand.zrange(5) - 3, rand.zrange(3) - 1);
				State blockState = worldIn.getState(blockpos);
				block = worldIn.getState(blockpos.up()).getBlock();
				// A target spreads only if it is a BlockDirt with an uncovered, non-liquid block
				// above it. The same test that makes this block decay keeps targets from
				// converting.
				if(blockState.getBlock() instanceof BlockDirt && !block.isOpaque() && !block.isLiquid()) worldIn.setState(blockpos, this.getState());
			}
		}
		
		// This runs last and re-reads the state at pos. If decay has just replaced this block, the
		// snow update does nothing.
		super.tick(worldIn, pos, state, rand);
	}
	
	@Override
	public Model getModel(String name, State state) {
		// When SNOWY is set, the shared snow top and side textures replace this block's own
		// textures.
		if(state.getValue(SNOWY)) {
			return new Model("dirt").add().d().u("snow").nswe("dirt;soil_snowed;side_snowed");
		} else {
			return new Model("dirt").add().d().u(name+"_top").nswe("dirt;"+name+"_side");
		}
	}
	
}
