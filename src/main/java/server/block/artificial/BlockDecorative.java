/*
 * A directional block that copies the basic properties and fuel value of a base block. It faces
 * the clicked side, with up and down flipped. It shows the base block's primary texture on every
 * face except the front. The front uses a texture named from that texture and the model name,
 * rotated with the facing.
 */
package server.block.artificial;

import common.assets.Model;
import common.assets.ModelRotation;
import common.data.Directional;
import common.util.Axis;
import common.util.LocalPos;
import common.util.Side;

import server.block.Block;
import server.entity.living.Living;
import server.init.BlockMap;
import server.world.State;
import server.world.World;

public class BlockDecorative extends Block implements Directional {

	private final Block base;

	public BlockDecorative(final Block base) {
		super(FACING);
		this.copyBasicProperties(base);
		this.setFuelAmount(base.getFuelAmount());
		this.base = base;
	}

	@Override
	public State getPlacedState(final World worldIn, final LocalPos pos, final Side facing, final float hitX, final float hitY, final float hitZ,
			final Living placer) {
		// Horizontal clicks keep their side. Vertical clicks are flipped, so clicking the top face
		// (UP) gives a DOWN facing.
		return this.getState().withProperty(FACING, facing.getAxis() == Axis.Y ? facing.getOpposite() : facing);
	}

	@Override
	public Model getModel(final String name, final State state) {
		final String texture = this.base.getModel(BlockMap.getName(this.base), this.base.getState()).getPrimary();
		// The north face carries the special texture. uvLock, then rotation by FACING, turns that
		// face toward the facing.
		return new Model(texture)
				.add().s().we().du().n(texture + ";" + name).uvLock().rotate(ModelRotation.getNorthRot(state.getValue(FACING)));
	}
}
