/*
 * Window over a Device tile's slots followed by the player's slots, which also streams the tile's
 * title and resource readings to listeners as window property packets. Only slots below the tile's
 * input count accept items or allow renaming. detectAndSendChanges compares the tile's display
 * text and resources with copies kept from the previous call and resends only what changed. The
 * arrays sized from getNumResources must therefore match the tile's resource count.
 */
package server.inventory;

import common.data.Equipment;

import server.entity.living.Living;
import server.item.Item;
import server.item.ItemStack;
import server.network.Player;
import server.packet.SPacketWindowProperty;
import server.tileentity.Device;

public class ContainerTile extends Container {
	
	private final Device tile;
	private String display = "";
	/**
	 * Last resource values and capacities seen, by resource index. Both start at zero.
	 */
	private final int[] values, capacities;
	
	public ContainerTile(Living player, Device tile) {
		this.tile = tile;
		final int inputs = this.tile.getInputs();
		for (int index = 0; index < this.tile.getSizeInventory(); ++index) {
			// Captured for each slot so that each anonymous Slot knows its own index.
			final int idx = index;
			this.addSlotToContainer(new Slot(this.tile, index) {
				public boolean isItemValid(Item item) {
					// Slots below inputs accept any item, and the rest refuse all items.
					if (idx < inputs) {
						return true;
					} else {
						return false;
					}
				}

				@Override
				public boolean canCheatItem() {
					if (idx < inputs) {
						return true;
					} else {
						return false;
					}
				}
			});
		}
		this.addPlayerSlots(player);
		this.values = new int[tile.getNumResources()];
		this.capacities = new int[tile.getNumResources()];
	}
	
	/**
	 * Tile stacks go to the player's storage past the armor slots, and player stacks go into any
	 * tile slot that accepts them. Returns a copy made before moving, or null when nothing was
	 * placed.
	 */
	protected ItemStack transfer(Living playerIn, int index) {
		ItemStack before = null;
		Slot slot = this.inventorySlots.get(index);
		if (slot != null && slot.getHasStack()) {
			ItemStack stack = slot.getStack();
			before = stack.copy();
			if (index < this.tile.getSizeInventory()) {
				if (!this.merge(stack, this.tile.getSizeInventory() + Equipment.ARMOR_SLOTS, this.inventorySlots.size())) return null;
			} else if (!this.merge(stack, 0, this.tile.getSizeInventory())) return null;
			if (stack.isEmpty()) {
				slot.putStack(null);
			}
		}
		return before;
	}

	@Override 
	public boolean canInteractWith(Living playerIn) { return this.tile.isUseableByPlayer(playerIn); }
	
	private void sendProperty(Player listener, int index, String desc, float value) {
		listener.sendPacket(new SPacketWindowProperty(this.windowId, index, desc, value));
	}
	
	private void sendTitle(Player listener) {
		// Index -1 carries the tile's display text as the title, with a value of zero.
		this.sendProperty(listener, -1, this.tile.getDisplay(), 0F);
	}
	
	/**
	 * Sends one resource as a line of text plus a fill fraction, so value 30 and capacity 120 give
	 * the fraction 0.25. With a capacity of 0 or less, or a negative value, the line shows only
	 * dashes and the fraction is zero.
	 */
	private void sendResource(Player listener, int index) {
		int value = this.tile.getValue(index);
		int capacity = this.tile.getCapacity(index);
		String name = this.tile.getName(index);
		String unit = this.tile.getUnit(index);
		if (capacity > 0 && value >= 0) {
			this.sendProperty(listener, index, String.format("%s: %d/%d %s", name, value, capacity, unit), ((float) value) / ((float) capacity));
		} else {
			this.sendProperty(listener, index, String.format("%s: ---", name), 0F);
		}
	}
	
	@Override
	public void onCraftGuiOpened(Player listener) {
		// The slot list goes out first, then the title and every resource.
		super.onCraftGuiOpened(listener);
		this.sendTitle(listener);
		for (int z = 0; z < this.tile.getNumResources(); ++z) {
			this.sendResource(listener, z);
		}
	}

	@Override
	public void detectAndSendChanges() {
		super.detectAndSendChanges();
		Player listener;
		for (int i = 0; i < this.crafters.size(); ++i) {
			listener = this.crafters.get(i);
			// Each listener gets the title when the display differs from the stored one, and gets
			// any resource whose value or capacity changed.
			if (this.display != this.tile.getDisplay()) this.sendTitle(listener);
			for (int z = 0; z < this.tile.getNumResources(); ++z) {
				if (this.values[z] != this.tile.getValue(z) || this.capacities[z] != this.tile.getCapacity(z)) this.sendResource(listener, z);
			}
		}
		// Stored state is refreshed only after all listeners were served, so every listener sees
		// the same differences.
		this.display = this.tile.getDisplay();
		for (int z = 0; z < this.tile.getNumResources(); ++z) {
			this.values[z] = this.tile.getValue(z);
			this.capacities[z] = this.tile.getCapacity(z);
		}
	}

}
