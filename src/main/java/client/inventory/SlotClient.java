/*
 * Ties one index of an IInventoryClient to a container slot: getStack and putStack pass that index
 * to the inventory. By default every item is accepted and the slot is always drawn.
 */
package client.inventory;

import client.item.ItemClient;
import client.item.ItemStackClient;

public class SlotClient {
	private final int index;
	public final IInventoryClient inventory;
	public final boolean right;
	/**
	 * Set by ContainerClient.addSlot to the slot's position in the container's list.
	 */
	public int id;

	public SlotClient(IInventoryClient inventoryIn, int index, boolean r) {
		this.inventory = inventoryIn;
		this.index = index;
		this.right = r;
	}

	public final ItemStackClient getStack() {
		return this.inventory.getStack(this.index);
	}

	public final boolean getHasStack() {
		return this.getStack() != null;
	}

	public final void putStack(ItemStackClient stack) {
		this.inventory.setStack(this.index, stack);
	}

	public boolean isItemValid(ItemClient stack) {
		return true;
	}

	public boolean canCheatItem() {
		return true;
	}

	public String getTexture() {
		return "";
	}

	public boolean canDraw() {
		return true;
	}
}
