/*
 * Builds the crafting recipes. For each ore, metal and tool type, it records the source item as a
 * repair item for the type's tool material and adds one recipe per eligible equipment piece. It
 * then adds one tier-3 recipe. Each recipe is parsed from a varargs list of counts and items and
 * passed to CraftMap.map. Every item named here must already be in ItemMap.
 */
package server.init;

import common.data.Equipment;

import java.util.ArrayList;
import java.util.List;

import server.item.Item;
import server.item.ItemStack;
import server.item.ToolMaterial;
import server.util.Strings;

public abstract class Crafting {

	/**
	 * The result item's name is the material name, "_" and the equipment name, so "x" and "y" give
	 * "x_y". An equipment piece qualifies when it needs items or sticks, is not an accessory and
	 * the material allows it. Sticks become a second ingredient only when counted.
	 */
	private static void registerTools(int tier, ToolMaterial material, Item item, String name) {
		for(Equipment tool : Equipment.VALUES)
			if((tool.getRecipeItems() > 0 || tool.getRecipeSticks() > 0) && !tool.isAccessory() && material.canRegister(tool))
				if(tool.getRecipeSticks() > 0)
					add(tier, ItemMap.byName(name + "_" + tool.getName()), tool.getRecipeItems(), item, tool.getRecipeSticks(), Items.stick);
				else
					add(tier, ItemMap.byName(name + "_" + tool.getName()), tool.getRecipeItems(), item);
	}
	
	public static void register() {
		for(OreType ore : OreType.values()) {
			Item item = ItemMap.byName(ore.item);
			
			ore.material.addRepairItem(item);
			
			registerTools(1, ore.material, item, ore.name);
		}
		
		for(MetalType metal : MetalType.values()) {
			// Powder metals use "<name>_powder" as the ingredient. All others use "<name>_ingot".
			Item item = ItemMap.byName(metal.isPowder ? metal.name + "_powder" : metal.name + "_ingot");
			
			metal.material.addRepairItem(item);
			
			registerTools(1, metal.material, item, metal.name);
		}
		
		for(ToolType tool : ToolType.values())
			for(String itm : tool.items) {
				Item item = ItemMap.byName(itm);
				
				tool.material.addRepairItem(item);
				
				registerTools(1, tool.material, item, tool.name);
			}
		
		// This is the only recipe outside the material loops. It needs crafting tier 3 and makes
		// Items.nuke from 10 Items.nuclear_fuel and 1 Items.tnt_7.
		add(3, Items.nuke, 10, Items.nuclear_fuel, 1, Items.tnt_7);
	}
	
	/**
	 * A count applies only to the next item and then resets to 1. For example, (3, A, B) gives
	 * inputs 3×A and 1×B. A count with no item after it is dropped. A non-positive count, a DM
	 * item or any other object type throws IllegalArgumentException.
	 */
	private static void add(int tier, int crafted, Item result, Object... recipe) {
		if(result.isDmItem())
			throw new IllegalArgumentException("Ungültiges Rezept: Kann keine DM-Gegenstände verwenden");
		
		List<ItemStack> list = new ArrayList<ItemStack>();
		
		int amount = 0;
		
		for(Object object : recipe)
			if(object instanceof Integer) {
				Integer amt = (Integer) object;
				
				if(amt <= 0)
					throw new IllegalArgumentException("Ungültiges Rezept: Anzahl muss mindestens 1 betragen");
				
				amount = amt;
			}else if(object instanceof Item) {
				Item item = (Item) object;
				
				if(item.isDmItem())
					throw new IllegalArgumentException("Ungültiges Rezept: Kann keine DM-Gegenstände verwenden");
				
				list.add(new ItemStack(item, amount == 0 ? 1 : amount));
				amount = 0;
			}else
				throw new IllegalArgumentException("Ungültiges Rezept: unbekannter Typ " + object.getClass().getName());
		
		List<ItemStack> out = Strings.list(new ItemStack(result, crafted));
		
		// Each input entry whose item has a container item adds one extra output stack of that
		// container. The input's count does not change this.
		for(ItemStack in : list)
			if(in.getItem().hasContainerItem())
				out.add(new ItemStack(in.getItem().getContainerItem()));
		
		CraftMap.map(tier, list.toArray(new ItemStack[list.size()]), out.toArray(new ItemStack[out.size()]));
	}
	
	/**
	 * Shorthand for a recipe whose result count is 1.
	 */
	private static void add(int tier, Item result, Object... recipe) {
		add(tier, 1, result, recipe);
	}
	
}
