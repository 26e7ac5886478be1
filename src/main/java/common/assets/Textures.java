/*
 * Registers the built-in texture paths, grouped by folder prefixes such as icons, object and
 * world. Each constant is appended to a shared list as its initializer runs, so textures returns
 * every path in declaration order.
 */
package common.assets;

import java.util.ArrayList;
import java.util.List;

public abstract class Textures {

	/**
	 * Declared before the constants because static initializers run top to bottom; if it were
	 * moved below them, add would call a method on a null list.
	 */
	private static final List<String> INTERNAL = new ArrayList<>();
	public static final String crosshair = add("icons/crosshair");
	public static final String background_dark = add("icons/background_dark");
	public static final String background_inv = add("icons/background_inv");
	public static final String background_rock = add("icons/background_rock");
	public static final String background_wood = add("icons/background_wood");
	public static final String arrow = add("object/arrow");
	public static final String boat = add("object/boat");
	public static final String box = add("object/box");
	public static final String bullet = add("object/bullet");
	public static final String crystal = add("object/crystal");
	public static final String die = add("object/die");
	public static final String hook = add("object/hook");
	public static final String minecart = add("object/minecart");
	public static final String missile = add("object/missile");
	public static final String mimic = add("object/mimic");
	public static final String explosion = add("world/explosion");
	public static final String hail = add("world/hail");
	public static final String molten = add("world/molten");
	public static final String moon_phases = add("world/moon_phases");
	public static final String particles = add("world/particles");
	public static final String planet_phases = add("world/planet_phases");
	public static final String rain = add("world/rain");
	public static final String snow = add("world/snow");
	public static final String sun = add("world/sun");

	/**
	 * Returns its argument unchanged, so each constant holds the same path it registered.
	 */
	private static String add(String texture) {
		INTERNAL.add(texture);
		return texture;
	}

	/**
	 * Returns the shared list itself, not a copy.
	 */
	public static List<String> textures() {
		return INTERNAL;
	}
}
