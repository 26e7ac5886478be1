/*
 * Lists equipment material families, each with a ToolMaterial, an internal name, a display name
 * and the item names used as its material. Leather, chain and cloth drop tool and weapon support,
 * while wood and stone drop armor.
 */
package server.init;

import server.item.ToolMaterial;

public enum ToolType {
	/**
	 * Wood accepts every wood type's planks, named like "oak_planks" by WoodType.getNames.
	 */
	WOOD("wood", "Holz", new ToolMaterial(0, 3, 1, 1400, 0, 0, 15, 4, 10, 1, 2, 1, 1).removeArmor(),
		WoodType.getNames("planks")),
	STONE("stone", "Stein", new ToolMaterial(1, 10, 1, 3000, 1, 1, 5, 3, 10, 2, 6, 4, 2).removeArmor(), "quarrystone"),
	LEATHER("leather", "Leder",
		new ToolMaterial(0, 2, 0, 1000, 0, 0, 15, 5, 15, 1, 3, 2, 1).setDyeable(0x2A221E).removeTools().removeWeapons(),
		"leather"),
	CHAIN("chain", "Ketten",
		new ToolMaterial(0, 1, 1, 6500, 2, 2, 12, 15, 12, 2, 5, 4, 1).setMagnetic().removeTools().removeWeapons(), "chain"),
	/**
	 * Cloth has no display name.
	 */
	CLOTH("cloth", null, new ToolMaterial(0, 0, 0, 800, 0, 0, 0, 10, 0, 0, 0, 0, 0).setDyeable(0xafafaf).removeTools().removeWeapons(), "string");

	public final ToolMaterial material;
	public final String name;
	public final String display;
	public final String[] items;

	private ToolType(String name, String display, ToolMaterial mat, String... items) {
		this.material = mat;
		this.name = name;
		this.display = display;
		this.items = items;
	}
}
