/*
 * Chest block that opens the player's own warp chest inventory, not contents stored at the block.
 * When the chest is used, the player's inventory is tied to this position, and a WarpChest
 * interaction object builds the chest container. When that container is closed, the position is
 * cleared again. Breaking the chest without silk harvest drops 8 obsidian.
 */
package server.block.tech;

import common.assets.Model;
import common.assets.ModelRotation;
import common.data.CheatTab;
import common.data.DisplayType;
import common.data.Equipment;
import common.data.ItemControl;
import common.data.Rotatable;
import common.util.LocalPos;
import common.util.Random;
import common.util.Side;

import server.block.Block;
import server.entity.living.Living;
import server.init.Items;
import server.inventory.Container;
import server.inventory.ContainerChest;
import server.inventory.InventoryWarpChest;
import server.item.Item;
import server.world.State;
import server.world.World;

public class BlockWarpChest extends Block implements Rotatable {
	public BlockWarpChest() {
		super(FACING);
		this.setDefaultState(this.getBaseState().withProperty(FACING, Side.NORTH));
		this.setTab(CheatTab.TECHNOLOGY);
		// The box is inset 1/16 on each side and is 14/16 tall, which matches the model's 1..15
		// and 0..14 in 16ths.
		this.setBlockBounds(0.0625f, 0, 0.0625f, 0.9375f, 0.875f, 0.9375f);
		this.setNoCube();
		this.setXrayVisible();
		this.setDisplayType(DisplayType.MYSTIC);
		this.setMiningTool(Equipment.PICKAXE, 0);
	}

	@Override
	public Model getModel(String name, State state) {
		// The front texture sits on the north face, and the model is then rotated to FACING.
		return new Model("warp_chest_side").add(1, 0, 1, 15, 14, 15).d("warp_chest_top").u("warp_chest_top").noCull().n("warp_chest_side;warp_chest_front").noCull().s().noCull().we().noCull().rotate(ModelRotation.getNorthRot(state.getValue(FACING)));
	}

	@Override
	public Item getDrop(State state, Random rand, int fortune) {
		return Items.obsidian;
	}

	@Override
	protected int getDropAmount(Random random) {
		return 8;
	}

	@Override
	public boolean canSilkHarvest() {
		return true;
	}

	@Override
	public State getPlacedState(World worldIn, LocalPos pos, Side facing, float hitX, float hitY, float hitZ, Living placer) {
		// The front is turned toward the player who places the block.
		return this.getState().withProperty(FACING, placer.getHorizontalFacing().getOpposite());
	}

	@Override
	public boolean onUse(World worldIn, LocalPos pos, State state, Living playerIn, ItemControl control, Side side, float hitX, float hitY, float hitZ, boolean dm) {
		if (control != ItemControl.SECONDARY) {
			return false;
		}

		// The position must be set before show() builds the container, and onContainerClosed
		// clears it later.
		playerIn.getWarpChest().setPosition(pos);
		playerIn.connection.show(new BlockWarpChest.WarpChest());
		return true;
	}

	@Override
	public String getBlockAction(ItemControl action) {
		return action == ItemControl.SECONDARY ? "Inhalt ansehen" : super.getBlockAction(action);
	}

	/**
	 * This inner class is not static, so getBlock can return the chest that created it.
	 */
	public class WarpChest implements InteractionObject {
		@Override
		public Container createContainer(Living playerInventory) {
			final InventoryWarpChest wchest = playerInventory.getWarpChest();
			return new ContainerChest(playerInventory, wchest) {
				@Override
				public void onContainerClosed(Living player) {
					// Clearing the position ends the link between the player's warp inventory and
					// this block.
					wchest.setPosition(null);
				}
			};
		}

		@Override
		public Block getBlock() {
			return BlockWarpChest.this;
		}
	}
}
