/*
 * A two-block bed made of a FOOT block and a HEAD block one step further along FACING, both set by
 * place(). onUpdate clears either half once its partner is gone. Only the foot drops an item, so
 * breaking either half yields a single bed. Secondary use sets the user's spawn to the head
 * position, but only while Vars.setBedSpawn is on or dm is true. Bounds are a fixed 9/16-high slab
 * for both halves.
 */
package server.block.artificial;

import common.assets.Model;
import common.assets.ModelRotation;
import common.data.CheatTab;
import common.data.ItemControl;
import common.data.ItemWeight;
import common.data.PropertyEnum;
import common.data.Rotatable;
import common.util.Enumerable;
import common.util.ExtMath;
import common.util.LocalPos;
import common.util.Random;
import common.util.Side;

import server.block.Block;
import server.entity.living.Living;
import server.init.BlockMap;
import server.init.SoundsAll;
import server.item.Item;
import server.item.ItemStack;
import server.vars.Vars;
import server.world.State;
import server.world.World;

public class BlockBed extends Block implements Rotatable {

	public enum BedPart implements Enumerable<BedPart> {
		HEAD("head"), FOOT("foot");

		private final String name;

		private BedPart(final String name) {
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

	public static final PropertyEnum<BedPart> PART = PropertyEnum.create("part", BedPart.class, BedPart.values());

	public BlockBed() {
		super(FACING, PART);
		// The default state is the foot half. The item state is a north-facing head.
		this.setDefaultState(this.getBaseState().withProperty(PART, BedPart.FOOT));
		this.setItemState(this.getState().withProperty(PART, BedPart.HEAD).withProperty(FACING, Side.NORTH));
		this.setTab(CheatTab.DECORATION);
		this.setBedBounds();
		this.setNoCube();
		this.setDisplay("Bett");
		this.setSound(SoundsAll.WOOD);
		this.setFuelAmount(300);
	}

	@Override
	public boolean onUse(final World world, LocalPos pos, State state, final Living player, final ItemControl control, final Side side, float hitX, final float hitY, final float hitZ, final boolean dm) {
		if (control == ItemControl.SECONDARY && (Vars.setBedSpawn || dm)) {
			// From the foot, the head lies one step along FACING. If that block is no longer this
			// bed, the use is still consumed but the spawn is left unchanged.
			if (state.getValue(PART) != BedPart.HEAD) {
				pos = pos.offset(state.getValue(FACING));
				state = world.getState(pos);
				if (state.getBlock() != this) {
					return true;
				}
			}
			// A user without a node still gets true, so the use counts as handled.
			if (player.node != null) {
				player.node.updateSpawn(pos);
			}
			return true;
		}
		return false;
	}

	@Override
	public String getBlockAction(final ItemControl action) {
		return action == ItemControl.SECONDARY ? "Einstiegspunkt setzen" : super.getBlockAction(action);
	}

	@Override
	public void setBlockBounds(final State state) {
		this.setBedBounds();
	}

	@Override
	public void onUpdate(final World worldIn, final LocalPos pos, State state, final Block neighborBlock) {
		final Side facing = state.getValue(FACING);
		// The head looks behind itself (opposite FACING) for the foot, and the foot looks ahead
		// for the head. Only the foot drops when it loses its partner, which keeps the count at
		// one item.
		if (state.getValue(PART) == BedPart.HEAD) {
			if (worldIn.getState(pos.offset(facing.getOpposite())).getBlock() != this) {
				worldIn.setBlockToAir(pos);
			}
		} else if (worldIn.getState(pos.offset(facing)).getBlock() != this) {
			worldIn.setBlockToAir(pos);
			this.drop(worldIn, pos, state, 0, null);
		}
	}

	@Override
	public Item getDrop(final State state, final Random rand, final int fortune) {
		// The head yields no item, matching drop() below.
		return state.getValue(PART) == BedPart.HEAD ? null : super.getDrop(state, rand, fortune);
	}

	private void setBedBounds() {
		this.setBlockBounds(0.000F, 0.000F, 0.000F, 1.000F, 0.5625F, 1.000F);
	}

	@Override
	public void drop(final World worldIn, final LocalPos pos, final State state, final int fortune, final Living player) {
		if (state.getValue(PART) == BedPart.FOOT) {
			super.drop(worldIn, pos, state, fortune, player);
		}
	}

	@Override
	public Model getModel(final String name, final State state) {
		// Both halves are modelled for a north facing and rotated by the opposite of FACING. The
		// head shows its end texture on the south face and the foot on the north face. The second
		// box is a flat plane at height 3 showing planks from below.
		if (state.getValue(PART) == BedPart.HEAD) {
			return new Model("bed_head_top")
					.add(0, 0, 0, 16, 9, 16).u().rot(90).noCull().s("bed_head_end").noCull().w("bed_head_side").uv(0, 7, 16, 16).noCull().e("bed_head_side").uv(16, 7, 0, 16).noCull()
					.add(0, 3, 0, 16, 3, 16).d("oak_planks").noCull()
					.rotate(ModelRotation.getNorthRot(state.getValue(FACING).getOpposite()));
		} else {
			return new Model("bed_foot_top")
					.add(0, 0, 0, 16, 9, 16).u().rot(90).noCull().n("bed_foot_end").noCull().w("bed_foot_side").uv(0, 7, 16, 16).noCull().e("bed_foot_side").uv(16, 7, 0, 16).noCull()
					.add(0, 3, 0, 16, 3, 16).d("oak_planks").noCull()
					.rotate(ModelRotation.getNorthRot(state.getValue(FACING).getOpposite()));
		}
	}

	@Override
	public ItemWeight getWeight() {
		return ItemWeight.L;
	}

	@Override
	public boolean place(final ItemStack stack, final Living playerIn, final World worldIn, LocalPos pos, final Side side, final float hitX, final float hitY, final float hitZ) {
		if (pos == null) {
			return false;
		}
		// Beds can only be placed by clicking the top face of a block.
		if (side != Side.UP) {
			return false;
		}

		final State currentState = worldIn.getState(pos);
		final Block block = currentState.getBlock();
		final boolean replaceable = (block == BlockMap.air) || block.canReplace(worldIn, pos);
		// If the clicked block cannot be replaced, the foot goes on top of it instead.
		if (!replaceable) {
			pos = pos.up();
		}
		// Yaw is mapped to a quarter and wrapped with &3. For example, yaw 100 gives 1.11 + 0.5,
		// floored to 1. Yaw 350 gives 3.89 + 0.5, floored to 4, which &3 turns into 0. The head is
		// then placed one step in that direction.
		final int dir = ExtMath.floord((double) (playerIn.rotYaw * 4.0F / 360.0F) + 0.5D) & 3;
		final Side facing = Side.getHorizontal(dir);
		final LocalPos otherPos = pos.offset(facing);
		final Block otherBlock = worldIn.getState(otherPos).getBlock();
		final boolean otherReplaceable = (otherBlock == BlockMap.air) || otherBlock.canReplace(worldIn, otherPos);
		final boolean canPlaceFoot = replaceable || worldIn.isAirBlock(pos);
		final boolean canPlaceHead = otherReplaceable || worldIn.isAirBlock(otherPos);

		// Both cells must be free, and each must stand on a solid block.
		if (canPlaceFoot && canPlaceHead && worldIn.isBlockSolid(pos.down()) && worldIn.isBlockSolid(otherPos.down())) {
			final State footState = this.getState().withProperty(FACING, facing).withProperty(PART, BedPart.FOOT);
			// The head is only set if setting the foot succeeded. The stack is reduced and the arm
			// swung in either case.
			if (worldIn.setState(pos, footState, true)) {
				final State headState = footState.withProperty(PART, BedPart.HEAD);
				worldIn.setState(otherPos, headState, true);
			}

			stack.decrSize();
			playerIn.swingItem();
			return true;
		} else {
			return false;
		}
	}
}
