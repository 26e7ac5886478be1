/*
 * Registers the fixed smelting recipes into SmeltMap, including one per metal type and a charcoal
 * recipe for each wood trunk.
 */
package server.init;

import server.item.Item;
import server.item.ItemStack;

public abstract class Smelting {

	private static void add(int in, Item input, int out, Item output) {
		// A recipe with a DM item on either side is rejected with an IllegalArgumentException.
		if(!input.isDmItem() && !output.isDmItem()) SmeltMap.map(new ItemStack(input, in), new ItemStack(output, out));
		else throw new IllegalArgumentException("Ungültiges Rezept: Kann keine DM-Gegenstände verwenden");
	}
	
	private static void add(Item input, Item output) {
		add(1, input, 1, output);
	}
	
	public static void register() {
		add(Items.sand, Items.glass);
		add(Items.red_sand, Items.glass);
		add(Items.quarrystone, Items.stone);
		add(Items.clay_lump, Items.brick);
		add(Items.clay, Items.hardened_clay);
		add(Items.hellrock,Items.bloodbrick);
		
		// Metal m maps to m.name + "_powder" when isPowder is set, else to m.name + "_ingot", both
		// looked up by name in ItemMap.
		for(MetalType m : MetalType.values()) add(ItemMap.byName(m.name), ItemMap.byName(m.name + "_" + (m.isPowder ? "powder" : "ingot")));
		for(WoodType w : WoodType.values()) add(ItemMap.byName(w.getName() + "_trunk"), Items.charcoal);
	}

}
