/*
 * Collects armor tag records in one static list, in the order map is called. armor() returns that
 * same mutable list rather than a copy, and clear() empties it.
 */
package server.init;

import java.util.ArrayList;
import java.util.List;

public abstract class ArmorMap {

	private static final List<ItemTag.ArmorInfo> ARMOR = new ArrayList<ItemTag.ArmorInfo>();
	
	public static void map(ItemTag.ArmorInfo armor) {
		ARMOR.add(armor);
	}
	
	public static void clear() {
		ARMOR.clear();
	}
	
	public static List<ItemTag.ArmorInfo> armor() {
		return ARMOR;
	}
	
}
