/*
 * Fixed-size, array-backed inventory whose slots start empty.
 */
package server.inventory;

import java.util.Arrays;

import server.item.ItemStack;

public class InventoryBasic implements IInventory {
	
	private final ItemStack[] items;
	
	public InventoryBasic(int slots) { this.items = new ItemStack[slots]; }

	public ItemStack getStackInSlot(int index) {
		// Out-of-range reads give null instead of throwing.
		return (index < 0 || index >= this.items.length ? null : this.items[index]);
	}
	
	/**
	 * Removes up to count items from a slot and returns them, or returns null for an empty slot.
	 */
	public ItemStack decrStackSize(int index, int count) {
		if (this.items[index] != null) {
            ItemStack whole, part;
            // For a stack of 5, a count of 5 or more returns the stack itself and clears the slot.
            // A count of 2 returns a split of 2 and leaves 3.
            if (this.items[index].getSize() <= count) {
                whole = this.items[index];
                this.items[index] = null;
                return whole;
            } else {
                part = this.items[index].split(count);
                if (this.items[index].isEmpty()) this.items[index] = null;
                return part;
            }
        }
        return null;
	}
	
	public void setInventorySlotContents(int index, ItemStack itemStack) { this.items[index] = itemStack; }
	
	public int getSizeInventory() { return this.items.length; }
	
	public void clear() { Arrays.fill(this.items, null); }

}
