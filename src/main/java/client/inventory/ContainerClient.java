/*
 * Keeps a container's slots in a list where each slot's id is its list position, so setStack and
 * setStacks address slots by id. addPlayerSlots adds one slot per armor type, then 256 general
 * slots, and stores in offset the id of the first general slot. canUseInSlot decides whether armor
 * fits an entity's equipment slot.
 */
package client.inventory;

import client.entity.living.LivingClient;
import client.init.ItemTagClient;
import client.init.RaceMapping;
import client.item.ItemClient;
import client.item.ItemStackClient;

import common.data.CommonFlag;
import common.data.Equipment;

import java.util.ArrayList;
import java.util.List;

public abstract class ContainerClient {
	public List<SlotClient> inventorySlots = new ArrayList<>();
	public int windowId;
	protected int offset;

	/**
	 * True when slot is null or not armor. Otherwise an animal needs animal armor in the
	 * chestplate slot whose animal type equals its species name, while others need non-animal
	 * armor of exactly that slot type, or any ring for a ring slot; either way the entity must
	 * have the slot.
	 */
	public static boolean canUseInSlot(Equipment type, LivingClient entity, Equipment slot) {
		return !(slot != null && slot.isArmor() && ((entity.hasFlag(CommonFlag.ANIMAL) ?
			!type.isAnimalArmor() || slot != Equipment.CHESTPLATE || !type.getAnimalType().equals(RaceMapping.getName(entity.getSpecies())) :
			type.isAnimalArmor() || type != slot && (!type.isRing() || !slot.isRing())) || !entity.hasArmorSlot(slot)));
	}

	public final int getPlayerInventoryOffset() {
		return offset;
	}

	protected void addPlayerSlots(LivingClient player) {
		for (Equipment type : Equipment.ARMOR) {
			addSlot(new SlotClient(player, 256 + type.getIndex(), false) {
				public boolean isItemValid(ItemClient stack) {
					if (stack != null) {
						ItemTagClient tag = stack.getTag();
						if (tag instanceof ItemTagClient.ArmorInfo) {
							ItemTagClient.ArmorInfo armor = (ItemTagClient.ArmorInfo) tag;
							return canUseInSlot(armor.type(), player, type);
						}
					}

					return false;
				}

				public String getTexture() {
					return type.isRing() ? "ring" : type.getName();
				}

				public boolean canDraw() {
					return player.hasArmorSlot(type);
				}
			});
		}

		// Taken before the general slots are added, so it equals the id the first general slot
		// receives.
		offset = inventorySlots.size();
		List<SlotCommonClient> list = new ArrayList<>();

		for (int z = 0; z < 256; ++z) {
			addSlot(new SlotCommonClient(list, player, z, true));
		}
	}

	protected SlotClient addSlot(SlotClient slotIn) {
		slotIn.id = this.inventorySlots.size();
		inventorySlots.add(slotIn);
		return slotIn;
	}

	public void setStack(int id, ItemStackClient stack) {
		inventorySlots.get(id).putStack(stack);
	}

	public void setStacks(ItemStackClient[] stacks) {
		for (int id = 0; id < stacks.length; id++) {
			inventorySlots.get(id).putStack(stacks[id]);
		}
	}

	//Apply child specific data
	public void handleData(int id, String desc, float value) {}
}
