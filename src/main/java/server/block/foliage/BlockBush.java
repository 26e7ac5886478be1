/*
 * Provides the base plant block, with small non-colliding bounds and a ground check shared by
 * placement and survival. Once the ground no longer qualifies, the plant drops its items and is
 * removed. Subclasses mainly change canPlaceBlockOn, canBlockStay or the IBlockArea form of
 * canPlace. makeCrossModel builds the two crossed planes used for plant models.
 */
package server.block.foliage;

import common.assets.Model;
import common.data.CheatTab;
import common.data.Property;
import common.util.Axis;
import common.util.BoundingBox;
import common.util.LocalPos;
import common.util.Random;

import server.block.Block;
import server.block.natural.BlockDirt;
import server.block.natural.BlockPlantSoil;
import server.init.BlockMap;
import server.world.IBlockArea;
import server.world.State;
import server.world.World;

public class BlockBush extends Block
{
	public BlockBush(Property... propertiesIn) {
		super(propertiesIn);
		this.setTicked();
		float size = 0.2F;
		// The bounds run from 0.3 to 0.7 across and reach 0.6 high.
		this.setBlockBounds(0.5F - size, 0.0F, 0.5F - size, 0.5F + size, size * 3.0F, 0.5F + size);
		this.setTab(CheatTab.PLANTS);
		this.setNoCube();
	}
	
	@Override
	public final boolean canPlace(World worldIn, LocalPos pos) {
		// Declared final, so the World form always routes to the IBlockArea form that subclasses
		// override.
		return canPlace((IBlockArea)worldIn, pos);
	}
	
	public boolean canPlace(IBlockArea world, LocalPos pos) {
		// The target cell must hold a replaceable block, and the block below must pass
		// canPlaceBlockOn.
		return world.getState(pos).getBlock().isReplaceable() && this.canPlaceBlockOn(world.getState(pos.down()).getBlock());
	}
	
	protected boolean canPlaceBlockOn(Block ground) {
		return ground instanceof BlockGrass || ground instanceof BlockDirt || ground instanceof BlockPlantSoil || ground instanceof BlockTianSoil;
	}
	
	@Override
	public void onUpdate(World worldIn, LocalPos pos, State state, Block neighborBlock) {
		super.onUpdate(worldIn, pos, state, neighborBlock);
		// Neighbour changes and random ticks both rerun the survival check.
		this.checkAndDropBlock(worldIn, pos, state);
	}
	
	@Override
	public void tick(World worldIn, LocalPos pos, State state, Random rand) {
		this.checkAndDropBlock(worldIn, pos, state);
	}
	
	protected void checkAndDropBlock(World worldIn, LocalPos pos, State state) {
		if(!this.canBlockStay(worldIn, pos, state)) {
			// Items are dropped before the cell is set to air.
			this.drop(worldIn, pos, state, 0, null);
			worldIn.setState(pos, BlockMap.air.getState(), false);
		}
	}
	
	public boolean canBlockStay(IBlockArea worldIn, LocalPos pos, State state) {
		return this.canPlaceBlockOn(worldIn.getState(pos.down()).getBlock());
	}
	
	@Override
	public BoundingBox getCollisionBox(State state) {
		// Returns no collision box, so entities pass through plants.
		return null;
	}
	
	public static Model makeCrossModel(Model model) {
		// Builds two vertical planes through the cell centre, one along x and one along z. Each is
		// rotated 45 degrees about Y around the centre, unshaded and without culling.
		return model.add(0.8F, 0.0F, 8.0F, 15.2F, 16.0F, 8.0F).noShade().rotate(8, 8, 8, Axis.Y, 45, true).ns().uv(0, 0, 16, 16).noCull()
					.add(8.0F, 0.0F, 0.8F, 8.0F, 16.0F, 15.2F).noShade().rotate(8, 8, 8, Axis.Y, 45, true).we().uv(0, 0, 16, 16).noCull();
	}
}
