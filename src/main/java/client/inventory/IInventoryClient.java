package client.inventory;

import client.item.ItemStackClient;

public interface IInventoryClient {
	
	/**
	 * Slots address this inventory by index; player containers use 0 to 255 and 256 upward.
	 */
	public int getInventorySize();
	
	/**
	 * Returns the stack in the given slot.
	 */
	public ItemStackClient getStack(int index);

	/**
	 * Sets the given item stack to the specified slot in the inventory.
	 */
	public void setStack(int index, ItemStackClient stack);
}
