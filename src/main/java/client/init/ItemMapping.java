/*
 * Maps item names, items and numeric ids for the client, with ids starting at 1 in mapping order
 * and 0 standing for no item.
 */
package client.init;

import client.item.ItemClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public abstract class ItemMapping
{
	private static final Map<String, ItemClient> ITEM_MAP = new HashMap<>();
	private static final List<ItemClient> ITEMS = new ArrayList<>();
	private static final Map<ItemClient, String> ITEM_NAMES = new IdentityHashMap<>();
	private static final IdentityHashMap<ItemClient, Integer> ITEM_IDS = new IdentityHashMap<>(512);

	public static void map(String name, ItemClient item)
	{
		ITEMS.add(item);
		ITEM_MAP.put(name, item);
		ITEM_NAMES.put(item, name);
		// Stored after adding, so the first item gets 1, and byId(1) then reads ITEMS.get(0).
		ITEM_IDS.put(item, ITEMS.size());
	}
	
	public static void clear()
	{
		ITEMS.clear();
		ITEM_MAP.clear();
		ITEM_NAMES.clear();
		ITEM_IDS.clear();
	}
	
	public static ItemClient byName(String name)
	{
		return ITEM_MAP.get(name);
	}
	
	public static String getName(ItemClient item)
	{
		return ITEM_NAMES.get(item);
	}
	
	public static ItemClient byId(int id)
	{
		return id > 0 && id <= ITEMS.size() ? ITEMS.get(id - 1) : null;
	}
	
	public static int getId(ItemClient item)
	{
		if(item == null)
		{
			// A null item has id 0, which byId maps back to null; unmapped items give -1.
			return 0;
		}
		else
		{
			Integer id = ITEM_IDS.get(item);
			return id == null ? -1 : id.intValue();
		}
	}
	
	public static List<ItemClient> items()
	{
		return ITEMS;
	}
}
