/*
 * Defines the cheat tabs, each flagged as holding blocks, items or neither, optionally marked as a
 * DM tab, and given an optional colored tooltip.
 */
package common.data;

import common.util.BaseEnum;

public enum CheatTab implements BaseEnum<CheatTab> {
	ALL("Alles", "Alle Gegenst\u00e4nde und Bl\u00f6cke"),
	BLOCKS("Baumaterial", true),
	ROCK("Gestein", true),
	NATURE("Natur", true),
	WOOD("Holz", true),
	PLANTS("Pflanzen", true),
	DECORATION("Dekoration", true),
	TECHNOLOGY("Technik", true),
	LIQUIDS("Fl\u00fcssigkeit", false),
	TOOLS("Werkzeug", false),
	WEAPONS("Waffen", false),
	ARMOR("R\u00fcstung", false),
	MAGIC("Magie", false),
	MATERIALS("Werkstoffe", false),
	METALS("Metal & Glanz", false),
	CONSUMABLE("Einnehmbar", false),
	ALL_BLOCKS("Bl\u00f6cke", "Alle Bl\u00f6cke"),
	ALL_ITEMS("Gegenst\u00e4nde", "Alle Gegenst\u00e4nde"),
	DM_BLOCKS("DM-Bl\u00f6cke", true, true),
	DM_ITEMS("DM-Extras", false, true);

	private final String name;
	private final String tooltip;
	private final boolean blocks;
	private final boolean items;
	private final boolean dm;

	/**
	 * Each tooltip line is prefixed with the light gray code and the lines are joined by newlines;
	 * with no lines the tooltip is empty.
	 */
	private CheatTab(String name, boolean blocks, boolean items, boolean dm, String... tooltip) {
		this.name = name;
		this.blocks = blocks;
		this.items = items;
		this.dm = dm;
		var sb = new StringBuilder();
		for (int i = 0; i < tooltip.length; i++) {
			if (i > 0) sb.append('\n');
			sb.append(Color.LIGHT_GRAY + tooltip[i]);
		}
		this.tooltip = sb.toString();
	}

	/**
	 * Items are the opposite of blocks, so DM_BLOCKS is a block tab and DM_ITEMS is an item tab.
	 */
	private CheatTab(String name, boolean blocks, boolean dm, String... tooltip) {
		this(name, blocks, !blocks, dm, tooltip);
	}

	/**
	 * Same as above with dm false, so BLOCKS has blocks true and items false.
	 */
	private CheatTab(String name, boolean blocks, String... tooltip) {
		this(name, blocks, !blocks, false, tooltip);
	}

	/**
	 * Used by ALL, ALL_BLOCKS and ALL_ITEMS, which are neither block nor item tabs.
	 */
	private CheatTab(String name, String... tooltip) {
		this(name, false, false, false, tooltip);
	}

	/**
	 * The index follows declaration order, so reordering the constants changes it.
	 */
	public int getIndex() {
		return ordinal();
	}

	@Override
	public String getName() {
		return this.name;
	}

	public String getTooltip() {
		return this.tooltip;
	}

	public boolean isBlockTab() {
		return blocks;
	}

	public boolean isItemTab() {
		return items;
	}

	public boolean isDmTab() {
		return dm;
	}
}
