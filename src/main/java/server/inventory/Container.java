/*
 * Base for server-side windows that map one flat list of slots onto one or more inventories and
 * keep clients in step with them. Subclasses add their own slots first, then call addPlayerSlots,
 * which appends the player's armor slots and 256 storage slots and records in offset where storage
 * starts. inventoryItemStacks mirrors inventorySlots index for index and holds the last copy sent,
 * so detectAndSendChanges pushes only changed slots to every listening Player. Moves, drops,
 * renames and shift-transfers work on slot indices checked against that list, and resortStacks or
 * clearStacks then tidy the storage range and, if a subclass allows it, the subclass's own range.
 */
package server.inventory;

import common.data.CommonFlag;
import common.data.Equipment;

import java.util.ArrayList;
import java.util.List;

import server.entity.living.Living;
import server.init.ItemTag;
import server.init.RaceMap;
import server.item.Item;
import server.item.ItemStack;
import server.network.Player;

public abstract class Container {
	
	/**
	 * Last stack sent to clients for each slot. Every slot added appends a null here, so this list
	 * stays the same length as inventorySlots.
	 */
	public List<ItemStack> inventoryItemStacks = new ArrayList<ItemStack>();
	public List<Slot> inventorySlots = new ArrayList<Slot>();
	public int windowId;
	/**
	 * Index of the first of the 256 player storage slots, set by addPlayerSlots and zero until
	 * then.
	 */
	protected int offset;
	/**
	 * Players notified by detectAndSendChanges. onCraftGuiOpened adds them, and each player can be
	 * added only once.
	 */
	protected List<Player> crafters = new ArrayList<Player>();
	
	/**
	 * Returns the equipment slots an item of this type may go into on this entity, or an empty
	 * array when it can't be worn there. Animal armor needs an animal entity, and regular armor
	 * needs a non-animal one. Animal armor must also match the entity's race name, and rings offer
	 * all four ring slots.
	 */
	public static Equipment[] getPossibleSlots(Equipment type, Living entity) {
		if (!type.isArmor() || entity.hasFlag(CommonFlag.ANIMAL) == type.isAnimalArmor()) {
			if (entity.hasArmorSlot(type.isAnimalArmor() ? Equipment.CHESTPLATE : type)) {
				if (!type.isAnimalArmor() || type.getAnimalType().equals(RaceMap.getName(entity.getSpecies()))) {
					if (type.isRing()) { return new Equipment[] { Equipment.RING_LEFT_A, Equipment.RING_LEFT_B, Equipment.RING_RIGHT_A, Equipment.RING_RIGHT_B }; }
					// Animal armor is worn in the chestplate slot, and other armor in the slot
					// named by its own type.
					return new Equipment[] { (type.isArmor() ? type.isAnimalArmor() ? Equipment.CHESTPLATE : type : null) };
				}
			}
		}
		return new Equipment[0];
	}
	
	/**
	 * Tells whether an item of this type may be placed in slot, and a null or non-armor slot
	 * accepts anything. On an animal only matching animal armor in the chestplate slot passes.
	 * Otherwise the type must equal the slot, or both must be rings, so a ring fits any ring slot.
	 * The entity must also have the slot.
	 */
	public static boolean canUseInSlot(Equipment type, Living entity, Equipment slot) {
		if (slot != null && slot.isArmor()) {
			if ((entity.hasFlag(CommonFlag.ANIMAL)) ? (!type.isAnimalArmor() || slot != Equipment.CHESTPLATE || !type.getAnimalType().equals(RaceMap.getName(entity.getSpecies()))) : (type.isAnimalArmor() || (type != slot && (!type.isRing() || !slot.isRing())))) {
				return false;
			} else if (!entity.hasArmorSlot(slot)) {
				return false;
			}
		}
		return true;
	}
	
	public abstract boolean canInteractWith(Living player);

	public final int getPlayerInventoryOffset() {
		return this.offset;
	}
	
	/**
	 * Appends one slot per armor type, each bound to index 256 plus the type's index in the
	 * player's inventory, then 256 storage slots bound to indices 0 to 255. Armor slots hold one
	 * item and accept only items whose ArmorInfo type passes canUseInSlot for that slot.
	 */
	protected void addPlayerSlots(final Living player) {
		for (final Equipment type : Equipment.ARMOR) {
			this.addSlotToContainer(new Slot(player, 256 + type.getIndex()) {
				public boolean canStackItems() { return false; }
				public boolean isItemValid(Item item) {
					ItemTag tag;
					if ((tag = item.getTag()) instanceof ItemTag.ArmorInfo) {
						final ItemTag.ArmorInfo armor = (ItemTag.ArmorInfo) tag;
						if (Container.canUseInSlot(armor.type(), player, type)) { return true; }
					}
					return false;
				}
			}); 
		}
		// Storage starts right after the slots added so far, which include the subclass's own
		// slots and the armor slots.
		this.offset = this.inventorySlots.size();
		for (int z = 0; z < 256; ++z) { this.addSlotToContainer(new Slot(player, z)); }
	}
	
	/**
	 * Slots must be added only through here so that the sent-state list keeps pace with the slot
	 * list.
	 */
	protected Slot addSlotToContainer(Slot slotIn) {
		this.inventorySlots.add(slotIn);
		this.inventoryItemStacks.add(null);
		return slotIn;
	}

	/**
	 * Registers a listener, tidies stacks and sends the full slot list. It then calls
	 * detectAndSendChanges, which updates the recorded copies and sends any slot that differs from
	 * them to all listeners.
	 */
	public void onCraftGuiOpened(Player listener) {
		// A second registration of the same player is rejected with an IllegalArgumentException.
		if (this.crafters.contains(listener)) { throw new IllegalArgumentException("Listener already listening"); }
		this.crafters.add(listener);
		this.resortStacks();
		listener.sendContainer(this, this.getInventory());
		this.detectAndSendChanges();
	}
	
	/**
	 * Builds a new list of the live stack in each slot, in slot order, with null for empty slots.
	 */
	public List<ItemStack> getInventory() {
		List<ItemStack> list = new ArrayList<ItemStack>();
		for (int i = 0; i < this.inventorySlots.size(); ++i) {
			list.add(this.inventorySlots.get(i).getStack());
		}
		return list;
	}
	
	public void onContainerClosed(Living playerIn) { }

	/**
	 * Compares each slot's stack with the copy last sent, using ItemStack.allEquals. On a
	 * difference it stores a fresh copy, or null, and sends that to every listener, so later
	 * changes to the live stack don't alter the recorded one.
	 */
	public void detectAndSendChanges() {
		ItemStack current, last;
		for (int i = 0; i < this.inventorySlots.size(); ++i) {
			current = this.inventorySlots.get(i).getStack();
			last = this.inventoryItemStacks.get(i);
			if (!ItemStack.allEquals(last, current)) {
				last = (current == null ? null : current.copy());
				this.inventoryItemStacks.set(i, last);
				for (int j = 0; j < this.crafters.size(); ++j) {
					this.crafters.get(j).sendSlot(this, i, last);
				}
			}
		}
	}
	
	public void updateProgressBar(int id, int data) { }
	public void updateProgressBar(int id, String data) { }
	
	/**
	 * Ignores out-of-range ids, empty slots and slots whose canCheatItem is false. A blank name,
	 * including one made only of whitespace, clears the custom name.
	 */
	public void renameItem(int id, String name) {
		if (id < 0 || id >= this.inventorySlots.size()) { return; }
		Slot slot = this.inventorySlots.get(id);
		if (slot != null && slot.canCheatItem() && slot.getHasStack()) {
			ItemStack stack = slot.getStack();
			if (name.isBlank()) {
				stack.clearName();
			} else {
				stack.setName(name);
			}
		}
	}

	/**
	 * Moves up to amount items from source to target and returns whether the request was accepted.
	 * It fails on bad or equal indices, a non-positive amount, an empty source, or an item the
	 * target refuses. Amount is capped at the source size, and at one for non-stacking slots, so
	 * asking for 10 from a stack of 4 into an armor slot moves 1.
	 */
	public boolean moveItem(Living player, int source, int target, int amount) {
		if (source < 0 || source >= this.inventorySlots.size() || target < 0 || target >= this.inventorySlots.size() || source == target || amount <= 0) { return false; }
		Slot srcSlot = this.inventorySlots.get(source);
		ItemStack src = srcSlot.getStack();
		if (src == null || src.isEmpty()) { return false; }
		Slot destSlot = this.inventorySlots.get(target);
		ItemStack dest = destSlot.getStack();
		if (!destSlot.isItemValid(src.getItem())) { return false; }
		amount = Math.min(amount, src.getSize());
		if (!destSlot.canStackItems() && amount > 1) { amount = 1; }
		// An empty target receives a split-off part, and a target holding the same item with equal
		// data grows by amount. A target with a different item leaves both stacks alone, yet true
		// is still returned.
		if (dest == null) {
			destSlot.putStack(src.split(amount));
			if (src.isEmpty()) { srcSlot.putStack(null); }
		} else if (src.getItem() == dest.getItem() && ItemStack.dataEquals(src, dest)) {
			// A non-stacking slot that already holds anything takes no more.
			if (!destSlot.canStackItems() && dest.getSize() > 0) { return false; }
			dest.incrSize(amount);
			src.decrSize(amount);
			if (src.isEmpty()) { srcSlot.putStack(null); }
		}
		return true;
	}
	
	/**
	 * Drops either the whole stack or a single item from the slot through the living entity.
	 * Returns false for a bad index or an empty slot.
	 */
	public boolean dropItem(Living player, int index, boolean all) {
		if (index < 0 || index >= this.inventorySlots.size()) { return false; }
		Slot slot = this.inventorySlots.get(index);
		if (slot == null || !slot.getHasStack()) { return false; }
		player.dropItem(slot.decrStackSize(all ? slot.getStack().getSize() : 1), true);
		return true;
	}

	/**
	 * Runs the subclass transfer for the slot. If something moved and the slot still holds the
	 * same item, it calls itself again for that slot, then tidies stacks. Any index in range
	 * returns true.
	 */
	public boolean moveItem(Living player, int index) {
		if (index < 0 || index >= this.inventorySlots.size()) { return false; }
		Slot slot = this.inventorySlots.get(index);
		ItemStack result = this.transfer(player, index);
		if (result != null && slot.getStack() != null && slot.getStack().getItem() == result.getItem()) {
			this.moveItem(player, index);
		}
		this.resortStacks();
		return true;
	}
	
	/**
	 * The default moves nothing and just reports the slot's current stack. Subclasses instead
	 * return a copy of the stack made before moving, or null when the merge failed.
	 */
	protected ItemStack transfer(Living playerIn, int index) {
		Slot slot = this.inventorySlots.get(index);
		return (slot != null ? slot.getStack() : null);
	}
	
	/**
	 * Puts stack into the slots from start up to, but not including, end. The first pass adds the
	 * whole stack onto the first matching stack it meets, with no size cap. Only if nothing
	 * matched does the second pass place a copy in the first empty slot that accepts the item.
	 * Whenever true is returned, the passed stack ends empty.
	 */
	protected boolean merge(ItemStack stack, int start, int end) {
		boolean changed = false;
		int index;
		ItemStack current;
		index = start;
		while (!stack.isEmpty() && index < end) {
			Slot slot = this.inventorySlots.get(index);
			current = slot.getStack();
			if (current != null && current.getItem() == stack.getItem() && ItemStack.dataEquals(stack, current) && slot.isItemValid(stack.getItem())) {
				int amount = current.getSize() + stack.getSize();
				stack.setSize(0);
				current.setSize(amount);
				changed = true;
			}
			++index;
		}
		if (!stack.isEmpty()) {
			index = start;
			while (index < end) {
				Slot slot = this.inventorySlots.get(index);
				current = slot.getStack();
				if (current == null && slot.isItemValid(stack.getItem())) {
					slot.putStack(stack.copy());
					stack.setSize(0);
					changed = true;
					break;
				}
				++index;
			}
		}
		return changed;
	}
	
	/**
	 * Lifts every stack out of the range, then merges them back in their old order. Equal stacks
	 * combine, and the rest fill the range from its start without gaps.
	 */
	private void reorganize(int offset, int size) {
		ItemStack[] reorganize = new ItemStack[size];
		Slot slot;
		for (int z = 0; z < size; ++z) {
			slot = this.inventorySlots.get(offset + z);
			if (slot.getHasStack()) { reorganize[z] = slot.getStack(); slot.putStack(null); }
		}
		for (int z = 0; z < size; ++z) {
			if (reorganize[z] != null) { this.merge(reorganize[z], offset, offset + size); }
		}
	}
	
	// Moves stacks towards the start of the range to close gaps between them
	private void removeEmptySlots(int offset, int size) {
		// firstEmpty and lastFull are positions within the range. If the first gap lies after the
		// last stack, including when the range is all full or all empty, it is already packed and
		// nothing moves.
		int lastFull = Integer.MIN_VALUE;
		int firstEmpty = Integer.MAX_VALUE;
		for (int z = 0; z < size; ++z) {
			ItemStack stack = this.inventorySlots.get(offset + z).getStack();
			if (stack == null && z < firstEmpty) {
				firstEmpty = z;
			} else if (stack != null && z > lastFull) {
				lastFull = z;
			}
		}
		if (firstEmpty > lastFull) { return; }
		// For each empty slot, the run of filled slots after the gap is shifted back by the gap's
		// length, and the run stops at the next empty slot. With A, empty, empty, B, C, empty, D,
		// the gap at 1 pulls B and C to 1 and 2, and later the gap at 3 pulls D to 3.
		for (int z = 0; z < size; ++z) {
			ItemStack stack = this.inventorySlots.get(offset + z).getStack();
			if (stack == null) {
				int shift = -1;
				for (int n = 1; z + n < size; ++n) {
					ItemStack next = this.inventorySlots.get(offset + z + n).getStack();
					if (next == null) {
						if (shift >= 0) { break; }
					} else {
						if (shift < 0) { shift = n; }
						this.inventorySlots.get(offset + z + n).putStack(null);
						this.inventorySlots.get(offset + z + n - shift).putStack(next);
					}
				}
			}
		}
	}
	
	/**
	 * Merges equal stacks and packs them in the subclass range when canMergeStacks allows it, then
	 * does the same in the 256 storage slots.
	 */
	public void resortStacks() {
		if (this.canMergeStacks()) { this.reorganize(this.getMergeOffset(), this.getMergeSize()); }
		this.reorganize(this.offset, 256);
	}
	
	/**
	 * Closes gaps in the same ranges without combining stacks.
	 */
	public void clearStacks() {
		if (this.canMergeStacks()) { this.removeEmptySlots(this.getMergeOffset(), this.getMergeSize()); }
		this.removeEmptySlots(this.offset, 256);
	}
	
	/**
	 * Subclasses return true, together with the range from getMergeOffset and getMergeSize, to
	 * have their own slots tidied.
	 */
	protected boolean canMergeStacks() { return false; }
	
	protected int getMergeOffset() { return 0; }
	
	protected int getMergeSize() { return this.inventorySlots.size(); }
	
	public boolean canMergeSlot(ItemStack stack, Slot slotIn) {
		return true;
	}

}
