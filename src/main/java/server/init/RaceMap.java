/*
 * Keeps static registries that give species, living-info entries and living classes names and
 * sequential integer ids. They are filled by the map and mapBase calls and read back through the
 * lookup methods. A species registered with map gets an id and also enters the base tables.
 * mapBase adds a species only to the base tables, so baseSpecies can hold species without an id.
 * Ids follow registration order, so the order of map calls fixes each id.
 */
package server.init;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.living.LivingClass;
import server.living.LivingInfo;
import server.living.Species;

public abstract class RaceMap {

	private static final Map<String, Species> BASE_SPECIES = new LinkedHashMap<>();
	private static final Map<Species, String> BASE_NAMES = new LinkedHashMap<>();
	private static final List<Species> SPECIES = new ArrayList<>(), BASE = new ArrayList<>();
	private static final Map<Integer, Species> BY_ID = new HashMap<>();
	private static final Map<Species, Integer> IDS = new HashMap<>();
	private static final Map<String, Species> BY_NAME = new HashMap<>();
	private static final Map<Species, String> NAMES = new HashMap<>();
	
	private static final Map<String, LivingInfo> DNA = new LinkedHashMap<>();
	
	private static final List<LivingClass> CLASSES = new ArrayList<>();
	private static final Map<Integer, LivingClass> CLASS_BY_ID = new HashMap<>();
	private static final Map<LivingClass, Integer> CLASS_IDS = new HashMap<>();
	private static final Map<String, LivingClass> CLASS_BY_NAME = new HashMap<>();
	private static final Map<LivingClass, String> CLASS_NAMES = new HashMap<>();
	
	/**
	 * The species must have been registered with map, since an absent entry unboxes null into an
	 * int and throws NullPointerException.
	 */
	public static int getId(Species s) { return IDS.get(s); }
	
	public static Species byId(int id) { return BY_ID.get(id); }
	
	public static String getName(Species s) { return NAMES.get(s); }
	
	public static Species byName(String s) { return BY_NAME.get(s); }
	
	public static String getBaseName(Species s) { return BASE_NAMES.get(s); }
	
	public static Species byBaseName(String s) { return BASE_SPECIES.get(s); }
	
	public static LivingInfo byDnaName(String s) { return DNA.get(s); }
	
	/**
	 * Returns the internal list itself, so later registrations show through it.
	 */
	public static List<Species> baseSpecies() { return BASE; }
	
	public static List<Species> species() { return SPECIES; }
	
	public static Collection<LivingInfo> dna() { return DNA.values(); }
	
	// Jobs
	
	public static int getId(LivingClass c) { return CLASS_IDS.getOrDefault(c, -1); }
	
	public static LivingClass classById(int id) { return CLASS_BY_ID.get(id); }
	
	public static String getName(LivingClass c) { return CLASS_NAMES.get(c); }
	
	public static LivingClass classByName(String s) { return CLASS_BY_NAME.get(s); }
	
	public static List<LivingClass> classes() { return CLASSES; }
	
	public static void map(String name, Species s) {
		// The id is the number of species already mapped: the first gets 0, the second 1. Mapping
		// the same species twice gives it a second id while the old id still points to it.
		int id = BY_ID.size();
		BY_ID.put(id, s);
		IDS.put(s, id);
		BY_NAME.put(name, s);
		NAMES.put(s, name);
		SPECIES.add(s);
		
		BASE_SPECIES.put(name, s);
		BASE_NAMES.put(s, name);
		BASE.add(s);
	}
	
	public static void mapBase(String name, Species s){
		BASE_SPECIES.put(name, s);
		BASE_NAMES.put(s, name);
		BASE.add(s);
	}
	
	/**
	 * DNA entries get no id, and the linked map keeps insertion order for dna().
	 */
	public static void map(String name, LivingInfo dna) {
		DNA.put(name, dna);
	}
	
	public static void map(String name, LivingClass clazz) {
		// Same scheme as species ids: the first class mapped gets 0, the next 1, and so on.
		int id = CLASS_BY_ID.size();
		CLASS_BY_ID.put(id, clazz);
		CLASS_IDS.put(clazz, id);
		CLASS_BY_NAME.put(name, clazz);
		CLASS_NAMES.put(clazz, name);
		CLASSES.add(clazz);
	}
}
