package server.block.tech;

import common.assets.GuiPosition;
import common.assets.Model;
import common.assets.ModelRotation;
import common.data.Directional;
import common.data.Property;
import common.util.BoundingBox;
import common.util.LocalPos;
import common.util.Side;

import server.block.Block;
import server.entity.living.Living;
import server.world.State;
import server.world.World;

/**
 * A torch that a trigger can light or put out. FACING points away from the block it is attached
 * to: UP stands on the floor, DOWN hangs from the ceiling, the other sides stick out of a wall.
 */
public abstract class BlockTorch extends BlockControllable implements Directional {
	public BlockTorch() {
		this(FACING);
	}
	
	protected BlockTorch(Property... properties) {
		super(properties);
		this.setDefaultState(this.getBaseState().withProperty(FACING, Side.UP));
		this.setNoCube();
		this.setNonBlocking();
		this.setItemPosition(GuiPosition.SMALL);
		this.setForceReplaceable();
	}
	
	@Override
	public BoundingBox getCollisionBox(State state) {
		return null;
	}
	
	/**
	 * Support below needs isBlockSolid, support on any other side a full cube.
	 */
	protected static boolean canPlaceTorchOn(World worldIn, LocalPos pos, Side face) {
		LocalPos blockpos = pos.offset(face);
		return face == Side.DOWN ? worldIn.isBlockSolid(blockpos) : worldIn.getState(blockpos).getBlock().isCube();
	}
	
	@Override
	public boolean canPlace(World worldIn, LocalPos pos, Side side) {
		return canPlaceTorchOn(worldIn, pos, side.getOpposite());
	}
	
	@Override
	public boolean canPlace(World worldIn, LocalPos pos) {
		for(Side side : Side.values())
			if(canPlaceTorchOn(worldIn, pos, side))
				return true;
		return false;
	}
	
	/**
	 * Faces away from the clicked block if that can hold the torch, else the first side in the
	 * order floor, walls, ceiling that can.
	 */
	@Override
	public State getPlacedState(World worldIn, LocalPos pos, Side facing, float hitX, float hitY, float hitZ, Living placer) {
		if(canPlaceTorchOn(worldIn, pos, facing.getOpposite()))
			return this.getState().withProperty(FACING, facing);
		if(canPlaceTorchOn(worldIn, pos, Side.DOWN))
			return this.getState().withProperty(FACING, Side.UP);
		for(Side side : Side.HORIZONTAL)
			if(canPlaceTorchOn(worldIn, pos, side.getOpposite()))
				return this.getState().withProperty(FACING, side);
		return this.getState().withProperty(FACING, Side.DOWN);
	}
	
	@Override
	public void onUpdate(World worldIn, LocalPos pos, State state, Block neighborBlock) {
		if(!canPlaceTorchOn(worldIn, pos, state.getValue(FACING).getOpposite())) {
			this.drop(worldIn, pos, state, 0, null);
			worldIn.setBlockToAir(pos);
		}
	}
	
	@Override
	public void setBlockBounds(State state) {
		float min = 6.0F / 16.0F;
		float max = 10.0F / 16.0F;
		switch(state.getValue(FACING)) {
			case DOWN: this.setBlockBounds(min, 1.0F - max, min, max, 1.0F, max); break;
			case NORTH: this.setBlockBounds(min, min, 1.0F - max, max, max, 1.0F); break;
			case SOUTH: this.setBlockBounds(min, min, 0.0F, max, max, max); break;
			case WEST: this.setBlockBounds(1.0F - max, min, min, 1.0F, max, max); break;
			case EAST: this.setBlockBounds(0.0F, min, min, max, max, max); break;
			case UP:
			default: this.setBlockBounds(min, 0.0F, min, max, max, max); break;
		}
	}
	
	/**
	 * The model is built standing and rotated onto the attached face.
	 */
	private static ModelRotation getRotation(Side face) {
		switch(face) {
			case NORTH: return ModelRotation.X90_Y0;
			case SOUTH: return ModelRotation.X90_Y180;
			case WEST: return ModelRotation.X90_Y270;
			case EAST: return ModelRotation.X90_Y90;
			case DOWN: return ModelRotation.X180_Y0;
			case UP:
			default: return ModelRotation.X0_Y0;
		}
	}
	
	@Override
	public Model getModel(String name, State state) {
		return new Model(name).add(7.0F, 0.0F, 7.0F, 9.0F, 10.0F, 9.0F)
				.d().uv(7.0F, 13.0F, 9.0F, 15.0F)
				.u().uv(7.0F, 6.0F, 9.0F, 8.0F)
				.ns().uv(7.0F, 6.0F, 9.0F, 16.0F).noCull()
				.we().uv(7.0F, 6.0F, 9.0F, 16.0F).noCull()
				.rotate(getRotation(state.getValue(FACING)));
	}
}
