/*
 * Defines a fixed table of metals and similar elements. Each constant carries an element number
 * and symbol, a German display name, a powder flag, a rarity level, a radioactivity value and an
 * inline-built ToolMaterial. Each constant selects one of four private constructors by which
 * optional arguments it passes. The three shorter constructors fill in isPowder false and
 * radioactivity 0 before delegating to the full one. All fields are final and set once when the
 * enum loads, and the three format methods turn order and sign, rarity and radioactivity into
 * colored German text lines.
 */
package server.init;

import common.data.Color;
import common.util.BaseEnum;

import server.item.ToolMaterial;

public enum MetalType implements BaseEnum<MetalType> {
	/**
	 * Arguments read as lookup name, element number, symbol and German name, then an optional
	 * powder flag, then rarity, then an optional radioactivity, and the material last. IRON passes
	 * neither option, so it gets isPowder false and radioactivity 0. Its material is configured by
	 * chained calls, and the result of the last call is what gets stored.
	 */
	IRON			("iron",			  26,	"Fe",	"Eisen",		   	 	 0, (new ToolMaterial(2,  8, 0, 6200,  3, 2, 14, 15, 9, 2, 6, 5, 2)).setMagnetic()),
	COPPER			("copper",			  29,	"Cu",	"Kupfer",		   	 	 0, (new ToolMaterial(2,  8, 0, 5000,  2, 2, 14, 12, 9, 2, 6, 5, 2)).removeTools().removeWeapons().removeArmor()),
	TIN				("tin",				  50,	"Sn",	"Zinn",			   	 	 0, (new ToolMaterial(2,  8, 0, 3600,  2, 2, 14,  5, 9, 2, 6, 5, 2)).removeTools().removeWeapons().removeArmor()),
	ALUMINIUM		("aluminium",		  13,	"Al",	"Aluminium",	   	 	 1, (new ToolMaterial(2,  8, 0, 5600,  2, 1, 14, 14, 9, 1, 4, 2, 1)).removeTools().removeWeapons().removeArmor()),
	LEAD			("lead",			  82,	"Pb",	"Blei",			   	 	 1, (new ToolMaterial(2, 20, 0, 6300,  2, 2, 14, 15, 9, 2, 6, 5, 2)).removeTools().removeWeapons().removeArmor()),
	/**
	 * A boolean after the German name selects the powder constructor, so POTASSIUM gets isPowder
	 * true, rarity 2 and radioactivity 0. The literal 00 is an octal zero.
	 */
	POTASSIUM		("potassium",		  19,	"K",	"Kalium",		  true,  2, (new ToolMaterial(0, 00, 0,   10,  2, 1,  2,  2, 2, 1, 1, 1, 1)).removeTools().removeWeapons().removeArmor()),
	CALCIUM			("calcium",			  20,	"Ca",	"Calcium",		  true,  2, (new ToolMaterial(0, 00, 0,   10,  2, 1,  2,  2, 2, 1, 1, 1, 1)).removeTools().removeWeapons().removeArmor()),
	NICKEL			("nickel",			  28,	"Ni",	"Nickel",		   	 	 2, (new ToolMaterial(2,  8, 0,   80,  6, 2, 14,  5, 9, 2, 6, 5, 2)).setMagnetic().removeTools().removeWeapons().removeArmor()),
	ZINC			("zinc",			  30,	"Zn",	"Zink",			   	 	 2, (new ToolMaterial(2,  8, 0,   80,  6, 2, 14,  5, 9, 2, 6, 5, 2)).removeTools().removeWeapons().removeArmor()),
	LITHIUM			("lithium",			   3,	"Li",	"Lithium",		   	 	 3, (new ToolMaterial(2,  8, 0,   80,  6, 2, 14,  5, 9, 2, 6, 5, 2)).removeTools().removeWeapons().removeArmor()),
	SODIUM			("sodium",			  11,	"Na",	"Natrium",		  true,  3, (new ToolMaterial(0, 00, 0,   10,  2, 1,  2,  2, 2, 1, 1, 1, 1)).removeTools().removeWeapons().removeArmor()),
	PHOSPHOR		("phosphor",		  15,	"P",	"Phosphor",		  true,  3, (new ToolMaterial(0, 00, 0,   10,  2, 1,  2,  2, 2, 1, 1, 1, 1)).removeTools().removeWeapons().removeArmor()),
	SULFUR			("sulfur",			  16,	"S",	"Schwefel",		  true,  3, (new ToolMaterial(0, 00, 0,   10,  2, 1,  2,  2, 2, 1, 1, 1, 1)).removeTools().removeWeapons().removeArmor()),
	ARSENIC			("arsenic",			  33,	"As",	"Arsen",		  true,  3, (new ToolMaterial(0, 00, 0,   10,  2, 1,  2,  2, 2, 1, 1, 1, 1)).removeTools().removeWeapons().removeArmor()),
	SELENIUM		("selenium",		  34,	"Se",	"Selen",		  true,  3, (new ToolMaterial(0, 00, 0,   10,  2, 1,  2,  2, 2, 1, 1, 1, 1)).removeTools().removeWeapons().removeArmor()),
	IODINE			("iodine",			  53,	"I",	"Iod",			  true,  3, (new ToolMaterial(0, 00, 0,   10,  2, 1,  2,  2, 2, 1, 1, 1, 1)).removeTools().removeWeapons().removeArmor()),
	TUNGSTEN		("tungsten",		  74,	"W",	"Wolfram",		   	 	 3, (new ToolMaterial(2,  8, 0,   80,  6, 2, 14,  5, 9, 2, 6, 5, 2)).removeTools().removeWeapons().removeArmor()),
	MAGNESIUM		("magnesium",		  12,	"Mg",	"Magnesium",	  true,  4, (new ToolMaterial(0, 00, 0,   10,  2, 1,  2,  2, 2, 1, 1, 1, 1)).removeTools().removeWeapons().removeArmor()),
	SILICON			("silicon",			  14,	"Si",	"Silizium",		   	 	 4, (new ToolMaterial(2,  8, 0,   80,  6, 2, 14,  5, 9, 2, 6, 5, 2)).removeTools().removeWeapons().removeArmor()),
	TITANIUM		("titanium",		  22,	"Ti",	"Titan",	 	   	 	 4, (new ToolMaterial(2, 10, 0,16300,  2, 2, 14, 44, 9, 2, 6, 5, 2)).removeTools().removeWeapons().removeArmor()),
	VANADIUM		("vanadium",		  23,	"V",	"Vanadium",		   	 	 4, (new ToolMaterial(2, 10, 0, 8900,  3, 2, 14, 20, 9, 2, 6, 5, 2)).removeTools().removeWeapons().removeArmor()),
	CHROME			("chrome",			  24,	"Cr",	"Chrom",		   	 	 4, (new ToolMaterial(2, 10, 0, 8400,  2, 2, 14, 20, 9, 2, 6, 5, 2)).removeTools().removeWeapons().removeArmor()),
	PLATINUM		("platinum",		  78,	"Pt",	"Platin",		   	 	 4, (new ToolMaterial(2, 10, 0, 8700,  2, 2, 14, 20, 9, 2, 6, 5, 2)).removeTools().removeWeapons().removeArmor()),
	/**
	 * GOLD and IRON are the only entries whose material is not passed through removeTools,
	 * removeWeapons and removeArmor.
	 */
	GOLD			("gold",			  79,	"Au",	"Gold",			   	     4, (new ToolMaterial(0, 15, 1,  400, 12, 0, 22,  7,25, 2, 5, 3, 1))),
	MANGANESE		("manganese",		  25,	"Mn",	"Mangan",		   	 	 5, (new ToolMaterial(2,  8, 0,   80,  6, 2, 14,  5, 9, 2, 6, 5, 2)).removeTools().removeWeapons().removeArmor()),
	COBALT			("cobalt",			  27,	"Co",	"Cobalt",		   	 	 5, (new ToolMaterial(2,  8, 0,   80,  6, 2, 14,  5, 9, 2, 6, 5, 2)).setMagnetic().removeTools().removeWeapons().removeArmor()),
	PALLADIUM		("palladium",		  46,	"Pd",	"Palladium",	   	 	 5, (new ToolMaterial(2,  8, 0,   80,  6, 2, 14,  5, 9, 2, 6, 5, 2)).removeTools().removeWeapons().removeArmor()),
	SILVER			("silver",			  47,	"Ag",	"Silber",		   	 	 5, (new ToolMaterial(2, 10, 0, 8900,  3, 2, 14, 20, 9, 2, 6, 5, 2)).removeTools().removeWeapons().removeArmor()),
	ANTIMONY		("antimony",		  51,	"Sb",	"Antimon",		  true,  5, (new ToolMaterial(2,  8, 0,   80,  6, 2, 14,  5, 9, 2, 6, 5, 2)).removeTools().removeWeapons().removeArmor()),
	PRASEODYMIUM	("praseodymium",	  59,	"Pr",	"Praseodym",	   	 	 5, (new ToolMaterial(2,  8, 0,   80,  6, 2, 14,  5, 9, 2, 6, 5, 2)).removeTools().removeWeapons().removeArmor()),
	NEODYMIUM		("neodymium",		  60,	"Nd",	"Neodym",		   	 	 5, (new ToolMaterial(2,  8, 0,   80,  6, 2, 14,  5, 9, 2, 6, 5, 2)).removeTools().removeWeapons().removeArmor()),
	BISMUTH			("bismuth",			  83,	"Bi",	"Bismut",		   	 	 5, (new ToolMaterial(2,  8, 0,   80,  6, 2, 14,  5, 9, 2, 6, 5, 2)).removeTools().removeWeapons().removeArmor()),
	/**
	 * Two ints before the material select the radioactivity constructor, so RADIUM gets rarity 6
	 * and radioactivity 60 and formatRadioactivity yields "60 RN".
	 */
	RADIUM			("radium",			  88,	"Ra",	"Radium",		   	 	 6, 60, (new ToolMaterial(2,  8, 0,   80,  6, 2, 14,  5, 9, 2, 6, 5, 2)).removeTools().removeWeapons().removeArmor()),
	URANIUM			("uranium",			  92,	"U",	"Uran",			   	 	 7,100, (new ToolMaterial(2,  8, 0,   80,  6, 2, 14,  5, 9, 2, 6, 5, 2)).removeTools().removeWeapons().removeArmor()),
	NEPTUNIUM		("neptunium",		  93, 	"Np",	"Neptunium",	   	 	 8,200, (new ToolMaterial(2,  8, 0,   80,  6, 2, 14,  5, 9, 2, 6, 5, 2)).removeTools().removeWeapons().removeArmor()),
	PLUTONIUM		("plutonium",		  94,	"Pu",	"Plutonium",	   	 	 9,400, (new ToolMaterial(2,  8, 0,   80,  6, 2, 14,  5, 9, 2, 6, 5, 2)).removeTools().removeWeapons().removeArmor()),
	/**
	 * BLACK uses 666 as its order, which formatSymbol prints as "666 Bm". The semicolon after it
	 * closes the constant list, so new entries must go before it.
	 */
	BLACK			("black_metal",		 666,	"Bm",	"Schwarzmetall",	 	 5, (new ToolMaterial(2, 38, 120, 11200, 4, 2, 14, 15, 9, 2, 6, 5, 2)).removeTools().removeWeapons().removeArmor()) ;

	/**
	 * Element number that formatSymbol prints before sign, for example 26 for IRON.
	 */
	public final int     order;
	public final String  sign;
	public final String  name;
	public final String  display;
	/**
	 * True only for constants that pass the boolean argument, such as POTASSIUM, SODIUM and
	 * ANTIMONY.
	 */
	public final boolean isPowder;
	/**
	 * Stored starting from 0 (IRON, COPPER, TIN) and shown plus one by formatRarity.
	 */
	public final int     rarity;
	/**
	 * Stays 0 unless a constant passes it explicitly, which only RADIUM, URANIUM, NEPTUNIUM and
	 * PLUTONIUM do.
	 */
	public final int     radioactivity;
	public final ToolMaterial material;

	/**
	 * Creates a new MetalType with the given values
	 *
	 * @param name - The MetalType's Name
	 * @param order - The MetalType's Order
	 * @param sign - The MetalType's Symbol
	 * @param display - The MetalType's Display-Name in German
	 * @param isPowder - The MetalType's Powder flag
	 * @param rarity - The MetalType's Rarity
	 * @param radioactivity - The MetalType's Radioactivity
	 * @param material - The MetalType's Material Settings
	 */
	private MetalType(String name, int order, String sign, String display, boolean isPowder, int rarity, int radioactivity, ToolMaterial material) {
		this.order = order;
		this.sign = sign;
		this.name = name;
		this.display = display;
		this.isPowder = isPowder;
		this.rarity = rarity;
		this.radioactivity = radioactivity;
		this.material = material;
	}
	// Shortcut Constructor that does not set the radioactivity value.
	private MetalType(String name, int order, String sign, String display, boolean isPowder, int rarity, ToolMaterial material) {
		// Used by the powder entries, which all leave radioactivity at 0.
		this(name, order, sign, display, isPowder, rarity, 0, material);
	}
	// Shortcut Constructor that does not set the isPowder value.
	private MetalType(String name, int order, String sign, String display, int rarity, int radioactivity, ToolMaterial material) {
		// Used by RADIUM through PLUTONIUM, which are all non-powder.
		this(name, order, sign, display, false, rarity, radioactivity, material);
	}
	// Shortcut Constructor that does not set the isPowder and radioactivity values.
	private MetalType(String name, int order, String sign, String display, int rarity, ToolMaterial material) {
		// Used by most entries, for example IRON and GOLD, giving them isPowder false and
		// radioactivity 0.
		this(name, order, sign, display, false, rarity, 0, material);
	}

	public String formatSymbol() {
		// The Color constants are concatenated in as prefixes, so IRON yields the yellow label
		// followed by orange "26 Fe".
		return Color.YELLOW + "Element-Symbol: " + Color.ORANGE + this.order + " " + this.sign;
	}
	public String formatRarity() {
		// Adds one so a stored rarity of 0 reads as 1, and GOLD with rarity 4 shows 5.
		return Color.DARK_MAGENTA + "Seltenheit: " + Color.NEON + (this.rarity + 1);
	}
	public String formatRadioactivity() {
		// Always prints the value with "%d", so a non-radioactive metal shows "0 RN" rather than
		// omitting the line.
		return Color.RED + "Radioaktivität: " + Color.GREEN + String.format("%d RN", this.radioactivity);
	}
}
