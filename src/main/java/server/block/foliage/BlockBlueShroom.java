/*
 * Implements a small blue mushroom that spreads on ticks by a short random walk, stopping when
 * enough of its kind are close. It stays only on cube blocks, tian soil or obsidian, within a
 * height band.
 */
package server.block.foliage;

import common.assets.GuiPosition;
import common.assets.Model;
import common.util.LocalPos;
import common.util.MutablePos;
import common.util.Random;

import server.block.Block;
import server.block.natural.BlockObsidian;
import server.vars.Vars;
import server.world.IBlockArea;
import server.world.State;
import server.world.World;

public class BlockBlueShroom extends BlockBush
{
	public BlockBlueShroom() {
		super();
		float size = 0.2F;
		// The bounds run from 0.3 to 0.7 across and reach 0.4 high.
		this.setBlockBounds(0.5F - size, 0.0F, 0.5F - size, 0.5F + size, size * 2.0F, 0.5F + size);
		this.setTicked();
		this.setItemPosition(GuiPosition.CROSS_SMALL);
	}
	
	@Override
	public void tick(World worldIn, LocalPos pos, State state, Random rand) {
		// This replaces the bush tick, so an unsupported shroom is dropped only through onUpdate.
		if(Vars.blueShroomGrowth > 0 && rand.chance(Vars.blueShroomGrowth)) {
			int i = 5, j = 4;
			// stop spreading once enough shrooms are nearby
			for(LocalPos block : MutablePos.mutableArea(pos.add(-j, -1, -j), pos.add(j, 1, j)))
				if(worldIn.getState(block).getBlock() == this && --i <= 0)
					return;
			LocalPos spot = pos.add(rand.zrange(3) - 1, rand.zrange(2) - rand.zrange(2), rand.zrange(3) - 1);
			// Each valid air spot moves the walk origin there, so the final spot can end up
			// several steps away.
			for(int k = 0; k < 4; ++k) {
				if(worldIn.isAirBlock(spot) && this.canBlockStay(worldIn, spot, getState()))
					pos = spot;
				spot = pos.add(rand.zrange(3) - 1, rand.zrange(2) - rand.zrange(2), rand.zrange(3) - 1);
			}
			// The shroom is placed only if the last picked spot is itself free and supported.
			if(worldIn.isAirBlock(spot) && this.canBlockStay(worldIn, spot, getState()))
				worldIn.setState(spot, getState(), false);
		}
	}
	
	@Override
	public boolean canPlace(IBlockArea worldIn, LocalPos pos) {
		// Placement needs both checks, so the ground must be a cube for canPlaceBlockOn and the
		// position must also lie within the height band.
		if(super.canPlace(worldIn, pos) && canBlockStay(worldIn, pos, getState())) return true;
		else return false;
	}
	
	@Override
	protected boolean canPlaceBlockOn(Block ground) {
		return ground.isCube();
	}
	
	@Override
	public boolean canBlockStay(IBlockArea worldIn, LocalPos pos, State state) {
		// Outside y from -1536 up to 1535 the shroom never stays.
		if(pos.getY() >= -1536 && pos.getY() < 1536) {
			State below = worldIn.getState(pos.down());
			return below.getBlock() instanceof BlockTianSoil ? true : below.getBlock() instanceof BlockObsidian ? true : this.canPlaceBlockOn(below.getBlock());
		}
		else return false;
	}
	
	@Override
	public Model getModel(String name, State state) {
		return makeCrossModel(new Model("blue_mushroom"));
	}
}
