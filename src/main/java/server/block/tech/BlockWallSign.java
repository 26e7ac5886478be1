/*
 * Wall-mounted sign that hangs on the block behind its facing side and breaks when that block is
 * no longer opaque. Its collision box and its plank model are both a board 1/8 deep, covering the
 * middle half of the block's height and pressed against the back wall. It has no item of its own.
 */
package server.block.tech;

import common.assets.Model;
import common.assets.ModelRotation;
import common.data.Rotatable;
import common.util.LocalPos;
import common.util.Side;

import server.block.Block;
import server.world.State;
import server.world.World;

public class BlockWallSign extends BlockSign implements Rotatable {
	@Override
	public void setBlockBounds(State state) {
		Side facing = state.getValue(FACING);
		float bottom = 0.25f;
		float top = 0.75f;
		float zero = 0.0f;
		float one = 1.0f;
		float depth = 0.125f;
		// This full cube is only kept for a FACING that is not horizontal. The switch replaces it
		// for each of the four wall sides.
		this.setBlockBounds(zero, zero, zero, one, one, one);

		switch (facing) {
		case NORTH:
			// For NORTH the board fills z 0.875..1 and y 0.25..0.75, which is the same as the
			// model's 14..16 and 4..12 in 16ths.
			this.setBlockBounds(zero, bottom, one - depth, one, top, one);
			break;
		case SOUTH:
			this.setBlockBounds(zero, bottom, zero, one, top, depth);
			break;
		case WEST:
			this.setBlockBounds(one - depth, bottom, zero, one, top, one);
			break;
		case EAST:
			this.setBlockBounds(zero, bottom, zero, depth, top, one);
			break;
		default:
			break;
		}
	}

	@Override
	public void onUpdate(World worldIn, LocalPos pos, State state, Block neighborBlock) {
		Side facing = state.getValue(FACING);

		// The supporting block is the one behind the sign, on the side opposite its facing.
		if (!worldIn.getState(pos.offset(facing.getOpposite())).getBlock().isOpaque()) {
			// The sign drops its item and is removed. The superclass update still runs afterwards.
			this.drop(worldIn, pos, state, 0, null);
			worldIn.setBlockToAir(pos);
		}

		super.onUpdate(worldIn, pos, state, neighborBlock);
	}

	@Override
	public boolean hasRegisteredItem() {
		return false;
	}

	@Override
	public Model getModel(String name, State state) {
		return new Model("oak_planks").add(0, 4, 14, 16, 12, 16).all().noCull().rotate(ModelRotation.getNorthRot(state.getValue(FACING)));
	}
}
