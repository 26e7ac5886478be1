/*
 * Registers the built-in sound names. Each constant is appended to a shared list as it is created,
 * and internal returns that same list in declaration order.
 */
package common.assets;

import java.util.ArrayList;
import java.util.List;

public abstract class Sounds {

	/**
	 * Must stay above the constants, since add runs during their initialization and would
	 * otherwise see null.
	 */
	private static final List<String> INTERNAL = new ArrayList<>();
	public static final String CART = add("minecart_base");
	public static final String CART_INSIDE = add("minecart_inside");
	public static final String MOLTEN = add("molten");
	public static final String MOLTEN_POP = add("magmapop");
	public static final String LAVA = add("lava");
	public static final String LAVA_POP = add("lavapop");
	public static final String WATER = add("water");
	public static final String FIRE = add("fire");
	public static final String RAIN = add("rain");

	private static String add(String sound) {
		INTERNAL.add(sound);
		return sound;
	}

	public static List<String> internal() {
		return INTERNAL;
	}
}
