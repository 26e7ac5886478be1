/*
 * A magnetic falling block. It takes its horizontal facing from whoever places it, turned a
 * quarter turn. The facing decides both its trimmed bounds and the rotation of its model. When it
 * starts to fall, the falling entity is set to hurt entities, and a landing sound plays when the
 * fall ends.
 */
package server.block.artificial;

import common.assets.Model;
import common.assets.ModelRotation;
import common.data.CheatTab;
import common.data.Rotatable;
import common.util.Axis;
import common.util.LocalPos;
import common.util.Side;

import server.block.BlockFalling;
import server.entity.item.Falling;
import server.entity.living.Living;
import server.init.SoundsAll;
import server.world.State;
import server.world.World;

public class BlockAnvil extends BlockFalling implements Rotatable {

	public BlockAnvil() {
		super(FACING);
		this.setDefaultState(this.getBaseState().withProperty(FACING, Side.NORTH));
		this.setNoCube();
		this.setTab(CheatTab.DECORATION);
	}

	@Override
	public boolean isMagnetic() {
		return true;
	}

	@Override
	public State getPlacedState(World worldIn, LocalPos pos, Side facing, float hitX, float hitY, float hitZ,
			Living placer) {
		// The clicked face and hit point are ignored. Facing comes only from the direction the
		// placer looks, rotated once about the vertical axis.
		Side placedFacing = placer.getHorizontalFacing().rotateY();
		return super.getPlacedState(worldIn, pos, facing, hitX, hitY, hitZ, placer).withProperty(FACING, placedFacing);
	}

	@Override
	public void setBlockBounds(State state) {
		Side facing = state.getValue(FACING);
		// An anvil facing along X spans the full X width and is trimmed by 2/16 on each Z side.
		// For Z facings the trim moves to the X sides.
		if (facing.getAxis() == Axis.X) {
			this.setBlockBounds(0.000F, 0.000F, 0.125F, 1.000F, 1.000F, 0.875F);
		} else {
			this.setBlockBounds(0.125F, 0.000F, 0.000F, 0.875F, 1.000F, 1.000F);
		}
	}

	@Override
	protected void onStartFalling(Falling fallingEntity) {
		// The drop is handled by the falling entity. This flag makes that entity damage whatever
		// it lands on.
		fallingEntity.setHurtEntities(true);
	}

	@Override
	public void onEndFalling(World worldIn, LocalPos pos) {
		worldIn.playSoundAtPos(pos, SoundsAll.ANVIL_LAND, 0.3F);
	}

	@Override
	public Model getModel(String name, State state) {
		// The four boxes, in 1/16 units, stack as base, step, waist and top. They are modelled for
		// a north facing and then rotated to the state's facing.
		return new Model("anvil_base")
				.add(2, 0, 2, 14, 4, 14).d().uv(2, 2, 14, 14).rot(180).u().uv(2, 2, 14, 14).rot(180).noCull().ns().uv(2, 12, 14, 16).noCull().w().uv(0, 2, 4, 14).rot(90).noCull().e().uv(4, 2, 0, 14).rot(270).noCull()
				.add(4, 4,  3, 12, 5, 13).du().uv(4,  3, 12, 13).rot(180).noCull().ns().uv(4, 11, 12, 12).noCull().w().uv(4, 3,  5, 13).rot(90).noCull().e().uv(5,  3, 4, 13).rot(270).noCull()
				.add(6, 5,  4, 10, 10, 12).du().uv(10, 12, 6,   4).rot(180).noCull().ns().uv(6, 6, 10, 11).noCull().w().uv(5, 4, 10, 12).rot(90).noCull().e().uv(10, 4, 5, 12).rot(270).noCull()
				.add(3, 10, 0, 13, 16, 16).d().uv(3, 0, 13, 16).rot(180).noCull().u("anvil_top").uv(3, 0, 13, 16).rot(180).noCull().ns().uv(3, 0, 13, 6).noCull().w().uv(10, 0, 16, 16).rot(90).noCull().e().uv(16, 0, 10, 16).rot(270).noCull()
				.rotate(ModelRotation.getNorthRot(state.getValue(FACING)));
	}
}
