/*
 * Window over only the player's own inventory, with the armor slots first and then the 256 storage
 * slots. No extra range is tidied.
 */
package server.inventory;

import common.data.Equipment;

import server.entity.living.Living;
import server.init.ItemTag;
import server.item.ItemStack;

public class ContainerPlayer extends Container {
	
	public ContainerPlayer(Living player) { this.addPlayerSlots(player); }

	public boolean canInteractWith(Living playerIn) { return true; }
	
	/**
	 * Returns the index of the first of the type's possible slots that is empty, or -1. Each
	 * equipment index is used directly as a container slot index.
	 */
	private int getFreeSlotFor(Living player, Equipment type) {
		for (Equipment slot : getPossibleSlots(type, player)) {
			if (!this.inventorySlots.get(slot.getIndex()).getHasStack()) {
				return slot.getIndex();
			}
		}
		return -1;
	}

	/**
	 * A stack in an armor slot goes to storage. Otherwise a single armor piece goes to a free
	 * matching equipment slot, and any other stack already in storage stays put and yields null.
	 */
	protected ItemStack transfer(Living playerIn, int index) {
		ItemStack before = null;
		int idx;
		Slot slot = this.inventorySlots.get(index);
		if (slot != null && slot.getHasStack()) {
			ItemStack stack = slot.getStack();
			before = stack.copy();
			ItemTag tag;
			if (index >= 0 && index < Equipment.ARMOR_SLOTS) {
				if (!this.merge(stack, Equipment.ARMOR_SLOTS, Equipment.ARMOR_SLOTS + 256)) return null;
			} else {
				tag = before.getItem().getTag();
				ItemTag.ArmorInfo armor = tag instanceof ItemTag.ArmorInfo ? (ItemTag.ArmorInfo) tag : null;
				// Single armor pieces go into a free equipment slot if there is one
				if (armor != null && before.getSize() == 1 && (idx = this.getFreeSlotFor(playerIn, armor.type())) >= 0) {
					if (!this.merge(stack, idx, idx + 1)) return null;
				} else if (index >= Equipment.ARMOR_SLOTS && index < Equipment.ARMOR_SLOTS + 256) {
					return null;
				} else if (!this.merge(stack, Equipment.ARMOR_SLOTS, Equipment.ARMOR_SLOTS + 256)) {
					return null;
				}
			}
			if (stack.isEmpty()) { slot.putStack(null); }
			// A transfer that moved nothing counts as a failure and returns null.
			if (stack.getSize() == before.getSize()) { return null; }
		}
        return before;
    }

}
