/*
 * Keeps static registries that assign parts to slots and categories and give each registered part
 * a numeric id. Parts are registered with map(slot, texture, part), which appends to a list whose
 * positions define the ids. Categories are created by map(slot, id, name), and parts are attached
 * to them with map(category, part). Most of these maps compare keys by identity, so lookups need
 * the same instance that was registered. clear() empties every table, after which ids restart from
 * 1.
 */
package client.init;

import common.assets.Part;
import common.assets.PartCategory;
import common.assets.PartSlot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public abstract class PartMapping
{
	/**
	 * Maps a texture string to a part; a repeated texture replaces the earlier entry here, while
	 * both parts stay in PARTS with separate ids.
	 */
	private static final Map<String, Part> PART_MAP = new HashMap<>();
	private static final List<Part> PARTS = new ArrayList<>();
	private static final IdentityHashMap<Part, Integer> PART_IDS = new IdentityHashMap<>(512);
	private static final Map<Part, PartSlot> PART_SLOT = new IdentityHashMap<>();
	private static final Map<PartSlot, List<Part>> SLOTS = new IdentityHashMap<>();

	private static final Map<String, PartCategory> CATEGORY_MAP = new HashMap<>();
	private static final Map<PartCategory, PartSlot> CATEGORY_SLOT = new IdentityHashMap<>();
	private static final Map<PartSlot, List<PartCategory>> CATEGORIES = new IdentityHashMap<>();
	private static final Map<Part, PartCategory> PART_CATEGORY = new IdentityHashMap<>();
	private static final Map<PartCategory, List<Part>> CATEGORY_PARTS = new IdentityHashMap<>();

	public static Part map(final PartSlot slot, final String texture, final Part part)
	{
		PARTS.add(part);
		PART_MAP.put(texture, part);
		// Reading the size after the add makes ids 1-based: the first part gets 1 and the third
		// gets 3, and byId subtracts one to reverse this.
		PART_IDS.put(part, PARTS.size());
		PART_SLOT.put(part, slot);
		List<Part> list = SLOTS.get(slot);
		if (list == null) SLOTS.put(slot, list = new ArrayList<>());
		list.add(part);
		return part;
	}

	public static void map(final PartCategory category, final Part part)
	{
		PART_CATEGORY.put(part, category);
		List<Part> list = CATEGORY_PARTS.get(category);
		if (list == null) CATEGORY_PARTS.put(category, list = new ArrayList<>());
		list.add(part);
	}

	public static PartCategory map(final PartSlot slot, final String id, final String name)
	{
		final PartCategory cat = new PartCategory(id, name);
		CATEGORY_MAP.put(id, cat);
		CATEGORY_SLOT.put(cat, slot);
		List<PartCategory> list = CATEGORIES.get(slot);
		if (list == null) CATEGORIES.put(slot, list = new ArrayList<>());
		list.add(cat);
		return cat;
	}

	static Part byName(final String name)
	{
		return PART_MAP.get(name);
	}

	public static Part byId(final int id)
	{
		// Accepts only 1 to PARTS.size(); 0, negative and larger ids give null, which matches
		// getId returning 0 for a null part.
		return id > 0 && id <= PARTS.size() ? PARTS.get(id - 1) : null;
	}

	public static int getId(final Part part)
	{
		if (part == null) return 0;
		final Integer id = PART_IDS.get(part);
		// -1 marks a part instance that was never registered, kept apart from the 0 returned for
		// null.
		return id == null ? -1 : id;
	}

	public static List<Part> parts()
	{
		return PARTS;
	}

	public static PartSlot getSlot(final Part part)
	{
		return PART_SLOT.get(part);
	}

	public static List<Part> getParts(final PartSlot slot)
	{
		// A slot with no parts yields a new empty list that is not stored, so adding to it
		// registers nothing; a known slot returns the stored list itself.
		return SLOTS.containsKey(slot) ? SLOTS.get(slot) : new ArrayList<>();
	}

	static PartCategory categoryByName(final String name)
	{
		return CATEGORY_MAP.get(name);
	}

	public static PartSlot getSlot(final PartCategory cat)
	{
		return CATEGORY_SLOT.get(cat);
	}

	public static List<PartCategory> getCategories(final PartSlot slot)
	{
		return CATEGORIES.containsKey(slot) ? CATEGORIES.get(slot) : new ArrayList<>();
	}

	public static PartCategory getCategory(final Part part)
	{
		return PART_CATEGORY.get(part);
	}

	public static List<Part> getParts(final PartCategory cat)
	{
		return CATEGORY_PARTS.containsKey(cat) ? CATEGORY_PARTS.get(cat) : new ArrayList<>();
	}

	public static void clear()
	{
		PART_MAP.clear();
		PARTS.clear();
		PART_IDS.clear();
		PART_SLOT.clear();
		SLOTS.clear();

		CATEGORY_MAP.clear();
		CATEGORY_SLOT.clear();
		CATEGORIES.clear();
		PART_CATEGORY.clear();
		CATEGORY_PARTS.clear();
	}
}
