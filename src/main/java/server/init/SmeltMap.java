/*
 * Stores smelting recipes as input stack to output stack and finds the recipe for a given stack.
 */
package server.init;

import common.util.Pair;

import java.util.HashMap;
import java.util.Map;

import server.item.ItemStack;

public abstract class SmeltMap {

	private static final Map<ItemStack, ItemStack> MAPPING = new HashMap<>();

	public static void map(ItemStack stack, ItemStack result) {
		MAPPING.put(stack, result);
	}

	public static Map<ItemStack, ItemStack> smelting() {
		return MAPPING;
	}

	public static Pair<Integer, ItemStack> getResult(ItemStack in) {
		for (Map.Entry<ItemStack, ItemStack> e : MAPPING.entrySet()) {
			// The first entry with the same item decides. Too few items in the stack gives null
			// without trying other entries; otherwise the pair holds the count to consume and the
			// output.
			if (e.getKey().getItem() == in.getItem()) return in.getSize() >= e.getKey().getSize() ? new Pair<>(e.getKey().getSize(), e.getValue()) : null;
		}
		return null;
	}
}
