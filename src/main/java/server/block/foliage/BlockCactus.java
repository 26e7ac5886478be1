/*
 * Implements a cactus that grows upward on random ticks using a 0 to 15 AGE counter, up to a
 * column height set in Vars. It survives only on sand or cactus with no opaque block beside it,
 * and breaks itself on a neighbour update otherwise. When enabled, it damages entities that touch
 * it.
 */
package server.block.foliage;

import common.assets.Model;
import common.data.CheatTab;
import common.data.PropertyInteger;
import common.util.BoundingBox;
import common.util.LocalPos;
import common.util.Random;
import common.util.Side;

import server.block.Block;
import server.block.natural.BlockSand;
import server.entity.DamageSource;
import server.entity.Entity;
import server.vars.Vars;
import server.world.IBlockArea;
import server.world.State;
import server.world.World;

public class BlockCactus extends Block
{
	public static final PropertyInteger AGE = PropertyInteger.create("age", 0, 15);
	
	public BlockCactus()
	{
		super(AGE);
		this.setDefaultState(this.getBaseState().withProperty(AGE, Integer.valueOf(0)));
		this.setTicked();
		this.setTab(CheatTab.PLANTS);
		this.setNoCube();
	}
	
	@Override
	public void tick(World worldIn, LocalPos pos, State state, Random rand) {
		// Only a cactus with air directly above it grows.
		LocalPos blockpos = pos.up();
		if(Vars.cactusHeight > 0 && worldIn.isAirBlock(blockpos)) {
			int i;
			// Counts this block plus the cactus blocks directly beneath it; with two below, i ends
			// at 3.
			for(i = 1; worldIn.getState(pos.down(i)).getBlock() == this; ++i) {}
			// With cactusHeight 3, that three-block column stops growing, since 3 is not less than
			// 3.
			if(i < Vars.cactusHeight) {
				int j = state.getValue(AGE).intValue();
				// Reaching AGE 15 spawns a new block, so each growth takes 16 ticks: 15 increments
				// and then the spawn.
				if(j == 15) {
					worldIn.setState(blockpos, this.getState());
					State newState = state.withProperty(AGE, Integer.valueOf(0));
					worldIn.setState(pos, newState, false);
					// Checks the new top block at once, so it breaks if an opaque block stands
					// beside it.
					this.onUpdate(worldIn, blockpos, newState, this);
				}
				else worldIn.setState(pos, state.withProperty(AGE, Integer.valueOf(j + 1)), false);
			}
		}
	}
	
	@Override
	public BoundingBox getCollisionBox(State state) {
		// Insets the box by 1/16 on the four sides and the top, leaving it slightly smaller than
		// the cell.
		double inset = 0.0625D;
		return new BoundingBox(inset, 0.0D, inset, 1.0D - inset, 1.0D - inset, 1.0D - inset);
	}
	
	@Override
	public boolean canPlace(World worldIn, LocalPos pos) {
		return super.canPlace(worldIn, pos) ? this.canBlockStay(worldIn, pos) : false;
	}
	
	@Override
	public void onUpdate(World worldIn, LocalPos pos, State state, Block neighborBlock) {
		// Breaks the block through destroyBlock once canBlockStay fails.
		if(!this.canBlockStay(worldIn, pos))
			worldIn.destroyBlock(pos, true, false);
	}
	
	public boolean canBlockStay(IBlockArea worldIn, LocalPos pos) {
		// Any opaque horizontal neighbour rules out the cactus before the ground is checked.
		for(Side dir : Side.HORIZONTAL)
			if(worldIn.getState(pos.offset(dir)).getBlock().isOpaque())
				return false;
		Block block = worldIn.getState(pos.down()).getBlock();
		if(block instanceof BlockCactus || block instanceof BlockSand) return true;
		else return false;
	}
	
	@Override
	public void onCollide(World worldIn, LocalPos pos, State state, Entity entityIn) {
		// Deals 1 damage per collision while cactusDamage is enabled.
		if(Vars.cactusDamage)
			entityIn.attackEntityFrom(DamageSource.cactus, 1);
	}
	
	@Override
	public Model getModel(String name, State state) {
		// Draws a full cube for the top and bottom faces, plus side faces inset by one pixel that
		// are not culled.
		return new Model("cactus_side").add(0, 0, 0, 16, 16, 16).d("cactus_bottom").uv(0, 0, 16, 16).u("cactus_top").uv(0, 0, 16, 16)
					.add(0, 0, 1, 16, 16, 15).n().uv(0, 0, 16, 16).noCull().s().uv(0, 0, 16, 16).noCull()
					.add(1, 0, 0, 15, 16, 16).w().uv(0, 0, 16, 16).noCull().e().uv(0, 0, 16, 16).noCull();
	}
}
