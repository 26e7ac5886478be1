/*
 * Binds one index of an IInventory so that containers can read, replace and split that slot's
 * stack. Subclasses override the three permission hooks.
 */
package server.inventory;

import server.item.Item;
import server.item.ItemStack;

public class Slot {
	
	private final IInventory inventory;
	private final int index;
	
	public Slot(IInventory inventory, int index) {
		this.inventory = inventory;
		this.index = index;
	}

	/**
	 * Reads straight from the inventory, so InventoryBasic hands back the live stack rather than a
	 * copy.
	 */
	public final ItemStack getStack() {
		return this.inventory.getStackInSlot(this.index);
	}
	
	public final boolean getHasStack() {
		return this.getStack() != null;
	}
	
	public final void putStack(ItemStack stack) {
		this.inventory.setInventorySlotContents(this.index, stack);
	}
	
	public final ItemStack decrStackSize(int amount) {
		return this.inventory.decrStackSize(this.index, amount);
	}
	
	/**
	 * By default a slot lets any item in, allows stacking, and allows renaming through
	 * canCheatItem.
	 */
	public boolean isItemValid(Item item) { return true; }
	
	public boolean canStackItems() { return true; }
	
	public boolean canCheatItem() { return true; }
	
}
