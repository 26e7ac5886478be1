/*
 * Keeps the client's list of crafting recipes, each numbered by its position when mapped and
 * tagged with a tier. getMatches counts how many times an entity's inventory can pay for a recipe.
 * getMatching keeps the recipes it can make at least once, and getRecipeList lists every recipe up
 * to a tier.
 */
package client.init;

import client.entity.living.LivingClient;
import client.item.ItemStackClient;

import java.util.ArrayList;
import java.util.List;

public abstract class CraftMapping
{
	public static class CraftRecipeClient
	{
		private final int id;
		private final int tier;
		private final ItemStackClient[] recipeItems;
		private final ItemStackClient[] recipeOutputs;
		
		public CraftRecipeClient(int id, int tier, ItemStackClient[] inputs, ItemStackClient[] outputs)
		{
			this.id = id;
			this.tier = tier;
			this.recipeItems = inputs;
			this.recipeOutputs = outputs;
		}
		
		public int getId()
		{
			return this.id;
		}
		
		public int getTier()
		{
			return this.tier;
		}
		
		public ItemStackClient[] getRequiredItems()
		{
			return this.recipeItems;
		}
		
		public ItemStackClient[] getCraftedItems()
		{
			return this.recipeOutputs;
		}
	}
	
	private static final List<CraftRecipeClient> RECIPES = new ArrayList<>();
	
	public static void clear()
	{
		RECIPES.clear();
	}
	
	public static void map(int tier, ItemStackClient[] inputs, ItemStackClient[] outputs)
	{
		RECIPES.add(new CraftRecipeClient(RECIPES.size(), tier, inputs, outputs));
	}
	
	public static int getMatches(LivingClient entity, CraftRecipeClient recipe, int tier)
	{
		// A recipe above the given tier counts as never craftable.
		if(tier < recipe.getTier()) return 0;
		int minimum = Integer.MAX_VALUE;
		
		for(ItemStackClient stack : recipe.getRequiredItems())
		{
			int present = 0;
			
			// Sums the sizes of stacks holding the same item object across slots 0 to 255.
			for(int z = 0; z < 256; ++z)
			{
				ItemStackClient current = entity.getStack(z);
				
				if(current != null && stack.getItem() == current.getItem())
				{
					present += current.getSize();
				}
			}
			
			// Each input limits the count to whole multiples of its size: needing 2 with 7 present
			// allows 3, and needing 1 with 2 present allows 2, so the result is 2.
			minimum = Math.min(present / stack.getSize(), minimum);
		}
		
		// A recipe with no inputs never lowers minimum and counts as 0.
		return minimum == Integer.MAX_VALUE ? 0 : minimum;
	}
	
	public static List<CraftRecipeClient> getMatching(LivingClient entity, int tier)
	{
		List<CraftRecipeClient> list = new ArrayList<>();
		
		for(CraftRecipeClient recipe : RECIPES)
		{
			int amt = getMatches(entity, recipe, tier);
			
			if(amt > 0)
			{
				list.add(recipe);
			}
		}
		
		return list;
	}
	
	public static List<CraftRecipeClient> getRecipeList(int tier)
	{
		List<CraftRecipeClient> list = new ArrayList<>();
		
		for(CraftRecipeClient irecipe : RECIPES)
		{
			if(irecipe.getTier() <= tier)
			{
				list.add(irecipe);
			}
		}
		
		return list;
	}
}
