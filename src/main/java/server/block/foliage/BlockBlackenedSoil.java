/*
 * Implements blackened soil, which reverts to its base block when covered and otherwise converts
 * nearby soil blocks. Each behaviour is switched by its own Vars flag. Every tick runs this logic
 * and then the inherited tick.
 */
package server.block.foliage;

import common.assets.Model;
import common.data.CheatTab;
import common.util.LocalPos;
import common.util.Random;

import server.block.Block;
import server.block.natural.BlockBlackenedDirt;
import server.block.natural.BlockDirt;
import server.vars.Vars;
import server.world.State;
import server.world.World;

public class BlockBlackenedSoil extends BlockSoil
{
	public BlockBlackenedSoil(Block mimicBlock) {
		super(mimicBlock);
		this.setTab(CheatTab.NATURE);
	}
	
	@Override
	public void tick(World worldIn, LocalPos pos, State state, Random rand) {
		// A cover that is opaque or liquid decays the block to the base block's state, but only if
		// darkSoilDecay is set.
		Block block = worldIn.getState(pos.up()).getBlock();
		if(block.isOpaque() || block.isLiquid()) {
			if(Vars.darkSoilDecay)
				worldIn.setState(pos, base.getState());
		}
		else if(Vars.darkSoilSpread) {
			// Makes four random tries per tick. A target is converted only if it is dirt, grass,
			// swamp or blackened dirt and the block above it is neither opaque nor liquid.
			for(int i = 0; i < 4; ++i) {
				LocalPos randomPos = pos.add(rand.zrange(3) - 1, rand.zrange(5) - 3, rand.zrange(3) - 1);
				block = worldIn.getState(randomPos.up()).getBlock();
				State targetState = worldIn.getState(randomPos);
				if((targetState.getBlock() instanceof BlockDirt || targetState.getBlock() instanceof BlockGrass || targetState.getBlock() instanceof BlockSwamp || targetState.getBlock() instanceof BlockBlackenedDirt) && !block.isOpaque() && !block.isLiquid())
					worldIn.setState(randomPos, this.getState());
			}
		}
		// Runs in every case, after any decay or spread done above.
		super.tick(worldIn, pos, state, rand);
	}
	
	@Override
	public Model getModel(String name, State state) {
		// Snowy soil shows snow on top and a snowed side texture.
		if(state.getValue(SNOWY)) {
			return new Model("blackened_dirt").add().d().u("snow").nswe("blackened_dirt;blackened_soil_snowed;side_snowed");
		}
		else {
			return new Model("blackened_dirt").add().d().u("blackened_soil_top").nswe("blackened_dirt;blackened_soil_side");
		}
	}
}
