/*
 * Holds crafting recipes in a list whose indexes are their ids, and performs crafts against a
 * living entity's inventory. doCrafting checks the tier, counts how many times slots 0 to 255
 * cover every input, and caps the requested amount at that count. It then has swapItems remove the
 * inputs and add the outputs, dropping any output that finds no suitable slot.
 */
package server.init;

import java.util.ArrayList;
import java.util.List;

import server.entity.living.Living;
import server.item.ItemStack;

public abstract class CraftMap {

	public static class CraftRecipe {
		private final int id;
		private final int tier;
		
		private final ItemStack[] recipeItems;
		private final ItemStack[] recipeOutputs;
		
		public CraftRecipe(int id, int tier, ItemStack[] inputs, ItemStack[] outputs) {
			this.id = id;
			this.tier = tier;
			
			this.recipeItems = inputs;
			this.recipeOutputs = outputs;
		}
		
		public int getId() {
			return id;
		}
		
		public int getTier() {
			return tier;
		}
		
		public ItemStack[] getRequiredItems() {
			return recipeItems;
		}
		
		public ItemStack[] getCraftedItems() {
			return recipeOutputs;
		}
	}
	
	private static final List<CraftRecipe> RECIPES = new ArrayList<CraftRecipe>();
	
	public static void map(int tier, ItemStack[] inputs, ItemStack[] outputs) {
		// The id is the list size before adding, so the first recipe gets 0. Ids stay equal to
		// list positions only while recipes are added solely through this method.
		RECIPES.add(new CraftRecipe(RECIPES.size(), tier, inputs, outputs));
	}
	
	public static List<CraftRecipe> recipes() {
		return RECIPES;
	}
	
	/**
	 * Returns how many whole crafts the inventory supports. The result is 0 if the given tier is
	 * below the recipe's tier. Example: the recipe needs 3 A and 2 B, and the slots hold 7 A and 5
	 * B; the result is min(7/3, 5/2) = 2.
	 */
	private static int getMatches(Living entity, CraftRecipe recipe, int tier) {
		if(tier < recipe.getTier()) return 0;
		
		int minimum = Integer.MAX_VALUE;
		
		for(ItemStack stack : recipe.getRequiredItems()) {
			int present = 0;
			
			for(int z = 0; z < 256; z ++) {
				ItemStack current = entity.getStackInSlot(z);
				
				if(current != null && stack.itemEquals(current))
					present += current.getSize();
			}
			
			minimum = Math.min(present / stack.getSize(), minimum);
		}
		
		// A recipe with no inputs leaves minimum untouched, and that case maps to 0.
		return minimum == Integer.MAX_VALUE ? 0 : minimum;
	}
	
	/**
	 * Callers must pass an amt that getMatches has already confirmed; this method only performs
	 * the removal and never rechecks.
	 */
	private static void swapItems(Living entity, CraftRecipe recipe, int amt) {
		for(ItemStack stack : recipe.getRequiredItems()) {
			int amount = stack.getSize() * amt;
			
			// Inputs are taken from slots in ascending order. Each slot gives up the smaller of
			// what is still owed and what it holds.
			for(int z = 0; z < 256 && amount > 0; z ++) {
				ItemStack current = entity.getStackInSlot(z);
				
				if(current != null && stack.itemEquals(current)) {
					int decr = Math.min(amount, current.getSize());
					entity.decrStackSize(z, decr);
					amount -= decr;
					
					if(amount <= 0)
						break;
				}
			}
		}
		
		// Each output goes in one piece into the first slot that is empty or holds an equal item.
		// That stack grows by the full amount.
		for(ItemStack stack : recipe.getCraftedItems()) {
			int amount = stack.getSize() * amt;
			
			for(int z = 0; z < 256 && amount > 0; z ++) {
				ItemStack current = entity.getStackInSlot(z);
				
				if(current == null) {
					entity.setInventorySlotContents(z, stack.copy(amount));
					amount = 0;
					break;
				}else if(current != null && stack.itemEquals(current)) {
					current.incrSize(amount);
					entity.setInventorySlotContents(z, current);
					amount = 0;
					break;
				}
			}
			
			// Output is dropped only when none of the 256 slots was empty or matching.
			if(amount > 0)
				entity.dropItem(stack.copy(amount), false);
		}
	}
	
	/**
	 * Out-of-range ids are ignored. A non-positive amt or an uncovered recipe also makes the call
	 * do nothing.
	 */
	public static void doCrafting(Living entity, int tier, int id, int amt) {
		if(id < 0 || id >= RECIPES.size()) return;
		
		CraftRecipe recipe = RECIPES.get(id);
		amt = Math.min(amt, getMatches(entity, recipe, tier));
		
		if(amt > 0)
			swapItems(entity, recipe, amt);
	}
	
}
