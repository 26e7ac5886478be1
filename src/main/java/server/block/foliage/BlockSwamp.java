package server.block.foliage;

import common.assets.Model;
import common.data.CheatTab;
import common.util.BoundingBox;
import common.util.LocalPos;
import common.util.Random;

import server.block.Block;
import server.vars.Vars;
import server.world.State;
import server.world.World;

/**
 * A soil that slows movement (motion factor 0.6) and has a lowered collision top. When covered by
 * something opaque or liquid, it reverts to its base if Vars.swampDecay is on. Otherwise heat
 * dries it while Vars.swampDry is on. The snow update runs last.
 */
public class BlockSwamp extends BlockSoil {
	
	private final Block dried, lessDried;
	
	public BlockSwamp(Block base, Block dried, Block lessDried) {
		super(base);
		this.setTab(CheatTab.NATURE);
		this.setMotionFactor(0.6F);
		this.dried = dried;
		this.lessDried = lessDried;
	}
	
	@Override
	public BoundingBox getCollisionBox(State state) {
		// The collision top is 0.625 rather than 1, so entities stand lower in the block.
		return new BoundingBox(0, 0, 0, 1, 0.625, 1);
	}
	
	@Override
	public Model getModel(String name, State state) {
		if(state.getValue(BlockSoil.SNOWY)) {
			return new Model("dirt").add().d().u("snow").nswe("dirt;soil_snowed;side_snowed");
		} else {
			return new Model("dirt").add().d().u("swamp_top").nswe("dirt;soil_side;swamp_side");
		}
	}
	
	@Override
	public void tick(World worldIn, LocalPos pos, State state, Random rand) {
		Block block = worldIn.getState(pos.up()).getBlock();
		
		if(block.isOpaque() || block.isLiquid()) {
			if(Vars.swampDecay) worldIn.setState(pos, this.base.getState());
		} else if(Vars.swampDry) {
			float temp = worldIn.getTemperatureC(pos);
			// Worked examples: at 40°C it becomes lessDried. At 55°C it becomes dried with chance
			// 20, and otherwise its base. Below 38°C nothing changes.
			if(temp >= 38) worldIn.setState(pos, temp >= 50 ? (worldIn.rand.chance(20) ? this.dried.getState() : this.base.getState()) : this.lessDried.getState());
		}
		
		// The inherited update re-reads pos, so it does nothing if this tick has already replaced
		// the block.
		super.tick(worldIn, pos, state, rand);
	}
	
}
