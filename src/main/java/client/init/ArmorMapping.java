/*
 * Keeps a static list of armor records in the order map added them; clear empties it, and armor
 * returns the list itself, not a copy.
 */
package client.init;

import java.util.ArrayList;
import java.util.List;

public abstract class ArmorMapping
{
	private static final List<ItemTagClient.ArmorInfo> ARMOR = new ArrayList<>();
	
	public static void map(ItemTagClient.ArmorInfo armor)
	{
		ARMOR.add(armor);
	}
	
	public static void clear()
	{
		ARMOR.clear();
	}
	
	public static List<ItemTagClient.ArmorInfo> armor()
	{
		return ARMOR;
	}
}
