/*
 * Window over a chest inventory followed by the player's slots, with the chest slots included when
 * stacks are tidied.
 */
package server.inventory;

import common.data.Equipment;

import server.entity.living.Living;
import server.item.ItemStack;

public class ContainerChest extends Container {
	
	private final IInventory chest;
	private final int chestSize;
	
	/**
	 * Chest slots take indices 0 to chestSize minus one. The player's armor slots therefore begin
	 * at chestSize, and storage begins at chestSize plus ARMOR_SLOTS.
	 */
	public ContainerChest(Living player, IInventory chest) {
		this.chest = chest;
		this.chestSize = chest.getSizeInventory();
		for (int j = 0; j < this.chestSize; ++j) {
			this.addSlotToContainer(new Slot(chest, j));
		}
		this.addPlayerSlots(player);
	}
	
	protected boolean canMergeStacks() { return true; }
	
	protected int getMergeOffset() { return 0; }
	
	protected int getMergeSize() { return this.chestSize; }
	
	public boolean canInteractWith(Living player) {
		return this.chest.isUseableByPlayer(player);
	}
	
	/**
	 * Moves a chest stack into the player's storage, skipping the armor slots, and a player stack
	 * into the chest. Returns a copy made before moving, or null if the merge placed nothing, and
	 * an emptied slot is cleared.
	 */
	protected ItemStack transfer(Living player, int index) {
		ItemStack before = null;
		Slot slot = this.inventorySlots.get(index);
		if (slot != null && slot.getHasStack()) {
			ItemStack stack = slot.getStack();
			before = stack.copy();
			if (index < this.chestSize) {
				if (!this.merge(stack, this.chestSize + Equipment.ARMOR_SLOTS, this.inventorySlots.size())) { return null; }
			} else if (!this.merge(stack, 0, this.chestSize)) { return null; }
			if (stack.isEmpty()) {
				slot.putStack(null);
			}
		}
		return before;
	}
	
	public IInventory getChestInventory() {
		return this.chest;
	}

}
