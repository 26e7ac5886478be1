/*
 * A small cross-shaped plant that spreads on random ticks. On each tick it passes, with
 * Vars.shroomGrowth as the chance, it counts its own kind in a 9x3x9 box and stops once five are
 * found. If it continues, it walks a candidate spot around from its position and places a copy
 * where that spot is air and canBlockStay allows it. To stay, a mushroom needs mycelium or a full
 * cube below it and a height within a fixed band.
 */
package server.block.foliage;

import common.assets.GuiPosition;
import common.assets.Model;
import common.util.LocalPos;
import common.util.MutablePos;
import common.util.Random;

import java.util.Iterator;

import server.block.Block;
import server.vars.Vars;
import server.world.IBlockArea;
import server.world.State;
import server.world.World;

public class BlockMushroom extends BlockBush {
	
	public BlockMushroom() {
		super();
		// With f = 0.2 the bounds run from 0.3 to 0.7 horizontally and up to 0.4 in height.
		float f = 0.2F;
		this.setBlockBounds(0.5F - f, 0.0F, 0.5F - f, 0.5F + f, f * 2.0F, 0.5F + f);
		this.setTicked();
		this.setItemPosition(GuiPosition.CROSS_SMALL);
	}
	
	@Override
	public void tick(World worldIn, LocalPos pos, State state, Random rand) {
		if(Vars.shroomGrowth > 0 && rand.chance(Vars.shroomGrowth)) {
			// i is a countdown of five matches, and j is the horizontal radius of the search box.
			// The box includes pos itself, so the ticking mushroom plus four neighbours is enough
			// to stop.
			int i = 5; int j = 4;
			
			// stop spreading when too many mushrooms are nearby
			for(Iterator iterator = MutablePos.mutableArea(pos.add(-j, -1, -j), pos.add(j, 1, j)).iterator(); iterator.hasNext();) {
				LocalPos nearby = (LocalPos)iterator.next();
				
				if(worldIn.getState(nearby).getBlock() == this) {
					if(--i <= 0) {
						return;
					}
				}
			}
			
			LocalPos candidate = pos.add(rand.zrange(3) - 1, rand.zrange(2) - rand.zrange(2), rand.zrange(3) - 1);
			
			for(int k = 0; k < 4; ++k) {
				if(worldIn.isAirBlock(candidate) && this.canBlockStay(worldIn, candidate, this.getState())) {
					// The walk moves only onto valid spots. An invalid candidate is dropped, and
					// the next one is drawn around the last valid position.
					pos = candidate;
				}
				
				candidate = pos.add(rand.zrange(3) - 1, rand.zrange(2) - rand.zrange(2), rand.zrange(3) - 1);
			}
			
			// The candidate drawn on the last loop pass was never tested inside the loop, so it is
			// checked here. If it fails, nothing is placed on this tick.
			if(worldIn.isAirBlock(candidate) && this.canBlockStay(worldIn, candidate, this.getState())) {
				worldIn.setState(candidate, this.getState(), false);
			}
		}
	}
	
	@Override
	public boolean canPlace(IBlockArea worldIn, LocalPos pos) {
		// A spot must pass both the inherited bush check and canBlockStay.
		if(!super.canPlace(worldIn, pos) || !this.canBlockStay(worldIn, pos, this.getState())) return false;
		return true;
	}
	
	@Override
	protected boolean canPlaceBlockOn(Block ground) {
		return ground.isCube();
	}
	
	@Override
	public boolean canBlockStay(IBlockArea worldIn, LocalPos pos, State state) {
		// Outside Y -1536 to 1535 a mushroom can neither stay nor be placed.
		if(pos.getY() < -1536 || pos.getY() >= 1536) return false;
		State groundState = worldIn.getState(pos.down());
		// Mycelium is accepted below even without the full-cube test. Any other ground must be a
		// cube.
		if(!(groundState.getBlock() instanceof BlockMycel) && !this.canPlaceBlockOn(groundState.getBlock())) return false;
		return true;
	}
	
	@Override
	public Model getModel(String name, State state) {
		return this.makeCrossModel(new Model(name));
	}
	
}
