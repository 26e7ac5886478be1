/*
 * Lists the quartz mineral kinds, each with a lookup name, German display names for the item and
 * every block form made from it, and an experience amount.
 */
package server.init;

public enum MineralType {
	/**
	 * Arguments follow the constructor order: item, ore, block, slab, stairs, carved block, carved
	 * slab, carved stairs, pillar, then experience (2 for QUARTZ, 3 for BLACK_QUARTZ).
	 */
	QUARTZ		("quartz",			"Quarz",			"Quarzerz",				"Quarzblock",			"Quarzstufe",				"Quarztreppe",				"Gemeißelter Quarzblock",			"Gemeißelte Quarzstufe",					"Gemeißelte Quarztreppe",						"Quarzsäule",				2),
	BLACK_QUARTZ("black_quartz",	"Schwarzes Quarz",	"Schwarzes Quarzerz",	"Schwarzer Quarzblock",	"Schwarze Quarzstufe",		"Schwarze Quarztreppe",		"Schwarzer gemeißelter Quarzblock",	"Schwarze gemeißelte Quarzstufe",			"Schwarze gemeißelte Quarztreppe",				"Schwarze Quarzsäule",		3);

	public final String name;
	public final String display;
	public final String displayOre;
	public final String displayBlock;
	public final String displaySlab;
	public final String displayStairs;
	public final String displayCarved;
	public final String displayCarvedSlab;
	public final String displayCarvedStairs;
	public final String displayPillar;
	public final int    experience;

	/**
	 * The parameter item fills display and xpDrop fills experience, while every other parameter
	 * maps to the field of matching name.
	 */
	MineralType(String name, String item, String ore, String block, String slab, String stairs, String carved, String carvedSlab, String carvedStairs, String pillar, int xpDrop) {
		this.name               = name;
		this.display            = item;
		this.displayOre         = ore;
		this.displayBlock       = block;
		this.displaySlab        = slab;
		this.displayStairs      = stairs;
		this.displayCarved      = carved;
		this.displayCarvedSlab  = carvedSlab;
		this.displayCarvedStairs= carvedStairs;
		this.displayPillar      = pillar;
		this.experience         = xpDrop;
	}
}
