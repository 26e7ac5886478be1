/*
 * Fixed set of portal kinds, each with an internal name and a display text, built on Enumeration.
 */
package server.world;

import common.util.Enumeration;

public class PortalType extends Enumeration<PortalType> {
	/**
	 * The first eight constants are the regular portal kinds grouped in NORMAL.
	 */
	public static final PortalType DARK = new PortalType("dark", "Dunkles Portal");
	public static final PortalType CRIMSON = new PortalType("crimson", "Crimson-Portal");
	public static final PortalType SHINING = new PortalType("shining", "Schillernes Portal");
	public static final PortalType ARCANE = new PortalType("arcane", "Geheimnisvolles Portal");
	public static final PortalType RADIATING = new PortalType("radiating", "Strahlendes Portal");
	public static final PortalType CHAOS = new PortalType("chaos", "Chaos-Portal");
	public static final PortalType DEEP = new PortalType("deep", "Tiefes Portal");
	public static final PortalType LIGHT = new PortalType("light", "Helles Portal");

	/**
	 * These two constants are left out of NORMAL.
	 */
	public static final PortalType FLOOR = new PortalType("floor", "Flaches Portal");
	public static final PortalType VOID = new PortalType("void", "Aus der Welt Fallen");

	/**
	 * Every declared constant, as collected by Enumeration.values.
	 */
	public static final PortalType[] VALUES = Enumeration.values(PortalType.class);
	/**
	 * Only the eight regular kinds; FLOOR and VOID are not in it.
	 */
	public static final PortalType[] NORMAL = {DARK, CRIMSON, SHINING, ARCANE, RADIATING, CHAOS, DEEP, LIGHT};
	
	/**
	 * Private, so the constants above are the only instances.
	 */
	private PortalType(String name, String display) {
		super(name, display);
	}
}
