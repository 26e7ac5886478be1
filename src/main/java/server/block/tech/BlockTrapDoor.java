/*
 * Trapdoor whose OPEN, HALF and FACING properties together set its collision box and its model. It
 * opens by hand through the secondary control, or it follows a power signal through setState. When
 * the door is closed, opening it by hand first goes through the restricted tile's checkOpen. The
 * constructor's magnetic flag is only reported through isMagnetic.
 */
package server.block.tech;

import common.assets.Model;
import common.assets.ModelRotation;
import common.data.CheatTab;
import common.data.ItemControl;
import common.data.PropertyEnum;
import common.data.Rotatable;
import common.util.Enumerable;
import common.util.LocalPos;
import common.util.Side;

import server.entity.living.Living;
import server.init.SoundsAll;
import server.tileentity.TileEntityRestricted;
import server.world.IBlockArea;
import server.world.State;
import server.world.World;

public class BlockTrapDoor extends BlockRestricted implements Rotatable {
	public enum TrapDoorHalf implements Enumerable<TrapDoorHalf> {
		TOP("top"), BOTTOM("bottom");

		private final String name;

		private TrapDoorHalf(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return this.name;
		}

		@Override
		public String getName() {
			return this.name;
		}

		@Override
		public String getDisplay() {
			return this.name;
		}
	}

	/**
	 * TOP means the closed slab sits in the upper part of the block space, and BOTTOM means it
	 * sits on the floor.
	 */
	public static final PropertyEnum<TrapDoorHalf> HALF = PropertyEnum.create("half", TrapDoorHalf.class, TrapDoorHalf.values());

	private final boolean magnetic;

	public BlockTrapDoor(boolean magnetic) {
		super(FACING, OPEN, HALF);
		this.magnetic = magnetic;
		// The default state is a closed bottom-half door facing north.
		this.setDefaultState(this.getBaseState().withProperty(FACING, Side.NORTH).withProperty(OPEN, false).withProperty(HALF, TrapDoorHalf.BOTTOM));
		float fraction = 0.5f;
		float full = 1.0f;
		this.setBlockBounds(0.0f, 0.0f, 0.0f, full, full, full);
		this.setNoCube();
		this.setTab(CheatTab.TECHNOLOGY);
	}

	@Override
	public boolean setState(World world, LocalPos pos, State state, boolean powered) {
		// The door opens when powered and closes when unpowered. A power signal does not go
		// through the access check that onUse applies.
		state = state.withProperty(OPEN, powered);
		world.setState(pos, state, false);
		world.playSoundAtPos(pos, SoundsAll.DOOR, 1.0f);
		return true;
	}

	@Override
	public boolean isPassable(IBlockArea worldIn, LocalPos pos) {
		// This returns true only while the door is closed.
		return !worldIn.getState(pos).getValue(OPEN);
	}

	@Override
	public void setBlockBounds(State state) {
		this.setDoorBounds(state);
	}

	public void setDoorBounds(State state) {
		boolean isTop = state.getValue(HALF) == TrapDoorHalf.TOP;
		boolean isOpen = state.getValue(OPEN);
		Side facing = state.getValue(FACING);
		// This is 3/16 of a block, which matches the 3-pixel slab in getModel.
		float thickness = 0.1875f;

		// The horizontal slab is set first. If the door is open, one of the branches below
		// replaces it with a vertical slab.
		if (isTop) {
			this.setBlockBounds(0.0f, 1.0f - thickness, 0.0f, 1.0f, 1.0f, 1.0f);
		} else {
			this.setBlockBounds(0.0f, 0.0f, 0.0f, 1.0f, thickness, 1.0f);
		}

		if (isOpen) {
			// An open door stands against the side it faces. For NORTH that is the strip z
			// 0.8125..1 that runs the full width and height.
			if (facing == Side.NORTH) {
				this.setBlockBounds(0.0f, 0.0f, 1.0f - thickness, 1.0f, 1.0f, 1.0f);
			}

			if (facing == Side.SOUTH) {
				this.setBlockBounds(0.0f, 0.0f, 0.0f, 1.0f, 1.0f, thickness);
			}

			if (facing == Side.WEST) {
				this.setBlockBounds(1.0f - thickness, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f);
			}

			if (facing == Side.EAST) {
				this.setBlockBounds(0.0f, 0.0f, 0.0f, thickness, 1.0f, 1.0f);
			}
		}
	}

	@Override
	public boolean onUse(World worldIn, LocalPos pos, State state, Living player, ItemControl control, Side side, float hitX, float hitY, float hitZ, boolean dm) {
		if (control != ItemControl.SECONDARY) {
			return super.onUse(worldIn, pos, state, player, control, side, hitX, hitY, hitZ, dm);
		}

		// Only opening is checked. Closing an open door skips the tile lookup, so anyone may close
		// it.
		TileEntityRestricted tile = state.getValue(OPEN) ? null : this.getTile(worldIn, pos);

		// If there is no restricted tile, anyone may use the door. A failed check leaves the door
		// as it is, but the method still returns true so the use counts as handled.
		if (tile == null || tile.checkOpen(player, null, dm)) {
			// Cycling a boolean property flips OPEN, and the door is opened or closed with the
			// same sound that setState plays.
			state = state.cycleProperty(OPEN);
			worldIn.setState(pos, state, false);
			worldIn.playSoundAtPos(pos, SoundsAll.DOOR, 1.0f);
		}

		return true;
	}

	@Override
	public String getBlockAction(ItemControl action) {
		return action == ItemControl.SECONDARY ? "Öffnen / Schließen" : super.getBlockAction(action);
	}

	@Override
	public State getPlacedState(World worldIn, LocalPos pos, Side facing, float hitX, float hitY, float hitZ, Living placer) {
		State placed = this.getState();

		// When a wall side is clicked, the door faces that side, and the click height picks the
		// half. For example hitY 0.7 gives TOP and hitY 0.3 gives BOTTOM.
		if (facing.getAxis().isHorizontal()) {
			placed = placed.withProperty(FACING, facing).withProperty(OPEN, false);
			placed = placed.withProperty(HALF, hitY > 0.5f ? TrapDoorHalf.TOP : TrapDoorHalf.BOTTOM);
		} else {
			// When a floor or ceiling is clicked, the door takes the placer's facing. Clicking the
			// underside of a block (DOWN) hangs the door at the top.
			placed = placed.withProperty(FACING, placer.getHorizontalFacing()).withProperty(OPEN, false);
			placed = placed.withProperty(HALF, facing == Side.DOWN ? TrapDoorHalf.TOP : TrapDoorHalf.BOTTOM);
		}

		return placed;
	}

	@Override
	public boolean isMagnetic() {
		return this.magnetic;
	}

	@Override
	public Model getModel(String name, State state) {
		Model model;

		if (state.getValue(OPEN)) {
			// Coordinates are in 16ths. The open door is a 3-deep panel at z 13..16, and the
			// closed halves are y 13..16 or y 0..3. The rotation below turns each shape to FACING.
			model = new Model(name).add(0, 0, 13, 16, 16, 16).d().uv(0, 13, 16, 16).u().uv(0, 16, 16, 13).n().uv(0, 0, 16, 16).noCull().s().uv(0, 0, 16, 16).w().uv(16, 0, 13, 16).e().uv(13, 0, 16, 16);
		} else if (state.getValue(HALF) == TrapDoorHalf.TOP) {
			model = new Model(name).add(0, 13, 0, 16, 16, 16).d().uv(0, 0, 16, 16).noCull().u().uv(0, 0, 16, 16).n().uv(0, 16, 16, 13).s().uv(0, 16, 16, 13).w().uv(0, 16, 16, 13).e().uv(0, 16, 16, 13);
		} else {
			model = new Model(name).add(0, 0, 0, 16, 3, 16).d().uv(0, 0, 16, 16).u().uv(0, 0, 16, 16).noCull().n().uv(0, 16, 16, 13).s().uv(0, 16, 16, 13).w().uv(0, 16, 16, 13).e().uv(0, 16, 16, 13);
		}

		return model.rotate(ModelRotation.getNorthRot(state.getValue(FACING)));
	}
}
