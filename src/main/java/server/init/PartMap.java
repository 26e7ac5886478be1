package server.init;

import common.assets.Part;
import common.assets.PartCategory;
import common.assets.PartSlot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Statische Klasse innerhalb der Registrierung von Modellen, Teilen und deren Arrangement am Körper/Skelett
 */
public abstract class PartMap {

    private static final Map<String, Part> PART_MAP = new HashMap<>();
    private static final List<Part> PARTS = new ArrayList<>();
    /**
     * Identity maps match parts and categories by reference, not by equals().
     */
    private static final Map<Part, String> PART_NAMES = new IdentityHashMap<>();
    private static final IdentityHashMap<Part, Integer> PART_IDS = new IdentityHashMap<>(512);
    private static final Map<Part, PartSlot> PART_SLOT = new IdentityHashMap<>();
    private static final Map<PartSlot, List<Part>> SLOTS = new IdentityHashMap<>();

    private static final Map<String, PartCategory> CATEGORY_MAP = new HashMap<>();
    private static final Map<PartCategory, String> CATEGORY_NAMES = new IdentityHashMap<>();
    private static final Map<PartCategory, PartSlot> CATEGORY_SLOT = new IdentityHashMap<>();
    private static final Map<PartSlot, List<PartCategory>> CATEGORIES = new IdentityHashMap<>();

    private static final Map<Part, PartCategory> PART_CATEGORY = new IdentityHashMap<>();
    private static final Map<PartCategory, List<Part>> CATEGORY_PARTS = new IdentityHashMap<>();

    /**
     * "Mappt" ein Teil für den angegebenen Slot am Skelett.
     */
    public static Part map(PartSlot slot, String texture, Part part) {
        // IDs are 1-based in call order, so the third mapped part gets ID 3 and sits at index 2.
        // Mapping the same part again appends it once more and keeps only its newest ID, though
        // byId still returns it for the older one. A repeated texture replaces the part that
        // byName returns.
        PARTS.add(part);
        PART_MAP.put(texture, part);
        PART_NAMES.put(part, texture);
        PART_IDS.put(part, PARTS.size());
        PART_SLOT.put(part, slot);
        List<Part> list = SLOTS.get(slot);
        if (list == null)
            SLOTS.put(slot, list = new ArrayList<>());
        list.add(part);
        return part;
    }

    /**
     * Ordnet das Teil der angegebenen Kategorie zu
     */
    public static void map(PartCategory category, Part part) {
        // Does not check that the part was mapped to a slot. Moving a part to another category
        // updates getCategory, but the part stays in the old category's list.
        PART_CATEGORY.put(part, category);
        List<Part> list = CATEGORY_PARTS.get(category);
        if (list == null)
            CATEGORY_PARTS.put(category, list = new ArrayList<>());
        list.add(part);
    }

    /**
     * Registriert eine neue Kategorie für den angegebenen Slot.
     */
    public static PartCategory map(PartSlot slot, String id, String name) {
        // Each call creates a new category. Reusing an id replaces the one returned by
        // categoryByName, while the old one stays in the slot's list.
        PartCategory cat = new PartCategory(id, name);
        CATEGORY_MAP.put(id, cat);
        CATEGORY_NAMES.put(cat, id);
        CATEGORY_SLOT.put(cat, slot);
        List<PartCategory> list = CATEGORIES.get(slot);
        if (list == null)
            CATEGORIES.put(slot, list = new ArrayList<>());
        list.add(cat);
        return cat;
    }

    /**
     * Liste aller registrierten Teil-Texturen.
     */
    public static Set<String> getKeys() {
        // Read-only, but a live view that reflects later mappings.
        return Collections.unmodifiableSet(PART_MAP.keySet());
    }

    /**
     * Das Teil für die gegebene Textur.
     */
    public static Part byName(String name) {
        return PART_MAP.get(name);
    }

    /**
     * Gibt die Textur für das gegebene Teil
     */
    public static String getName(Part part) {
        return PART_NAMES.get(part);
    }

    /**
     * Das entsprechende Teil für die gegebene ID
     */
    public static Part byId(int id) {
        // IDs below 1, including the 0 that getId gives for null, return null.
        return id > 0 && id <= PARTS.size() ? PARTS.get(id - 1) : null;
    }

    /**
     * ID für dieses Teil
     */
    public static int getId(Part part) {
        // 0 stands for no part and -1 for a part that was never mapped.
        if (part == null)
            return 0;
        Integer id = PART_IDS.get(part);
        return id == null ? -1 : id;
    }

    /**
     * Liste aller registrierten Teile
     */
    public static List<Part> parts() {
        // Returns the internal list; changing it shifts the IDs that byId resolves.
        return PARTS;
    }

    /**
     * Der Slot, für den das Teil vorgesehen ist.
     */
    public static PartSlot getSlot(Part part) {
        return PART_SLOT.get(part);
    }

    /**
     * Liste aller Teile für den angegebenen Slot
     */
    public static List<Part> getParts(PartSlot slot) {
        // A known slot yields the live internal list. An unknown slot yields a fresh empty list,
        // and adding to that list registers nothing.
        return SLOTS.containsKey(slot) ? SLOTS.get(slot) : new ArrayList<>();
    }

    /**
     * Die entsprechende Kategorie für die gegebene ID
     */
    public static PartCategory categoryByName(String name) {
        return CATEGORY_MAP.get(name);
    }

    /**
     * Name der gegebenen Kategorie
     */
    public static String getName(PartCategory cat) {
        return CATEGORY_NAMES.get(cat);
    }

    /**
     * Der Slot, den die Kategorie stellt.
     */
    public static PartSlot getSlot(PartCategory cat) {
        return CATEGORY_SLOT.get(cat);
    }

    /**
     * Liste der Kategorien
     */
    public static List<PartCategory> getCategories(PartSlot slot) {
        // Same rule as for parts: a live list, or a fresh empty one for an unknown slot.
        return CATEGORIES.containsKey(slot) ? CATEGORIES.get(slot) : new ArrayList<>();
    }

    /**
     * Kategorie, in der das Teil liegt
     */
    public static PartCategory getCategory(Part part) {
        return PART_CATEGORY.get(part);
    }

    /**
     * Liste aller Teile in einer Kategorie
     */
    public static List<Part> getParts(PartCategory cat) {
        // A live list, or a fresh empty one for a category with no parts.
        return CATEGORY_PARTS.containsKey(cat) ? CATEGORY_PARTS.get(cat) : new ArrayList<>();
    }
}
