/*
 * Defines a fence block as a pane variant that is never passable and renders as a centred post
 * with two horizontal rails, turned to follow the block's AXIS value.
 */
package server.block.artificial;

import common.assets.GuiPosition;
import common.assets.Model;
import common.assets.ModelRotation;
import common.util.Axis;
import common.util.LocalPos;

import server.world.IBlockArea;
import server.world.State;

public class BlockFence extends BlockPane
{
	public BlockFence(String tex)
	{
		// The same texture name is passed for both texture arguments of the pane constructor.
		super(4, false, tex, tex, false, false, true);
		this.setItemPosition(GuiPosition.FENCE);
	}
	
	@Override
	public boolean isPassable(IBlockArea worldIn, LocalPos pos)
	{
		// Returns false for every position.
		return false;
	}
	
	@Override
	public Model getModel(String side, State state)
	{
		// The Z axis keeps the model unrotated; any other axis value turns it 90 degrees about Y
		// so the rails run along X instead.
		boolean z = state.getValue(AXIS) == Axis.Z;
		// texBase, when set, overrides the side texture asked for.
		String tex = texBase != null ? texBase : side;
		// Builds a 4x16x4 post from 6 to 10, then two 2-wide rails spanning the full depth at
		// heights 12 to 15 and 6 to 9; noCull keeps faces that sit inside the block.
		return new Model(tex).uvLock()
				.add(6, 0, 6, 10, 16, 10)
				.d()
				.uv(6, 6, 10, 10)
				.u()
				.uv(6, 6, 10, 10)
				.n()
				.uv(6, 0, 10, 16)
				.noCull()
				.s()
				.uv(6, 0, 10, 16)
				.noCull()
				.w()
				.uv(6, 0, 10, 16)
				.noCull()
				.e()
				.uv(6, 0, 10, 16)
				.noCull()
				.add(7, 12, 0, 9, 15, 16)
				.d()
				.uv(7, 0, 9, 16)
				.noCull()
				.u()
				.uv(7, 0, 9, 16)
				.noCull()
				.n()
				.uv(7, 1, 9, 4)
				.s()
				.uv(7, 1, 9, 4)
				.w()
				.uv(0, 1, 16, 4)
				.noCull()
				.e()
				.uv(0, 1, 16, 4)
				.noCull()
				.add(7, 6, 0, 9, 9, 16)
				.d()
				.uv(7, 0, 9, 16)
				.noCull()
				.u()
				.uv(7, 0, 9, 16)
				.noCull()
				.n()
				.uv(7, 7, 9, 10)
				.s()
				.uv(7, 7, 9, 10)
				.w()
				.uv(0, 7, 16, 10)
				.noCull()
				.e()
				.uv(0, 7, 16, 10)
				.noCull()
				.rotate(z ? ModelRotation.X0_Y0 : ModelRotation.X0_Y90);
	}
}
