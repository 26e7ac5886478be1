/*
 * Registers items under names and gives each a numeric id equal to its 1-based position in
 * registration order. It supports lookups from name to item, item to name, id to item and item to
 * id.
 */
package server.init;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.item.Item;

public abstract class ItemMap {

	private static final Map<String, Item> ITEM_MAP = new HashMap<String, Item>();
	private static final List<Item> ITEMS = new ArrayList<Item>();
	
	private static final Map<Item, String> ITEM_NAMES = new IdentityHashMap<Item, String>();
	private static final IdentityHashMap<Item, Integer> ITEM_IDS = new IdentityHashMap<Item, Integer>(512);
	
	public static void map(String name, Item item) {
		ITEMS.add(item);
		ITEM_MAP.put(name, item);
		
		ITEM_NAMES.put(item, name);
		// The id is read after the add, so the first item gets 1. byId subtracts one to index the
		// list, and 0 is left for null.
		ITEM_IDS.put(item, ITEMS.size());
	}
	
	public static Set<String> getKeys() {
		return Collections.unmodifiableSet(ITEM_MAP.keySet());
	}
	
	public static Item byName(String name) {
		return ITEM_MAP.get(name);
	}
	
	public static String getName(Item item) {
		return ITEM_NAMES.get(item);
	}
	
	public static Item byId(int id) {
		// Returns null for 0, negative ids and ids past the last item.
		return id > 0 && id <= ITEMS.size() ? ITEMS.get(id - 1) : null;
	}
	
	/**
	 * Returns 0 for null, -1 for an item never mapped, and otherwise 1 or more. The lookup is by
	 * identity, so an equal but distinct object is not found.
	 */
	public static int getId(Item item) {
		if(item == null) return 0;
		Integer id = ITEM_IDS.get(item);
		return id == null ? -1 : id;
	}
	
	public static List<Item> items() {
		return ITEMS;
	}
	
}
