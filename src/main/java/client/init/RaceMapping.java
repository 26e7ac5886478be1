/*
 * Holds static registries of client species and living classes, each species with a sequential
 * numeric id and a name. map(name, species) enters a species into both the full tables and the
 * base tables. mapBase adds it to the base tables only, so a base-only species has no id or full
 * name. Living classes get their own id sequence through map(clazz). clear() resets all tables,
 * restarting both id sequences at 0.
 */
package client.init;

import client.living.LivingClassClient;
import client.living.SpeciesClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class RaceMapping
{
	private static final Map<String, SpeciesClient> BASE_SPECIES = new LinkedHashMap<>();
	private static final Map<SpeciesClient, String> BASE_NAMES = new LinkedHashMap<>();

	private static final List<SpeciesClient> SPECIES = new ArrayList<>();
	private static final List<SpeciesClient> BASE = new ArrayList<>();

	private static final Map<Integer, SpeciesClient> BY_ID = new HashMap<>();
	private static final Map<SpeciesClient, Integer> IDS = new HashMap<>();
	private static final Map<String, SpeciesClient> BY_NAME = new HashMap<>();
	private static final Map<SpeciesClient, String> NAMES = new HashMap<>();

	private static final List<LivingClassClient> CLASSES = new ArrayList<>();
	private static final Map<Integer, LivingClassClient> CLASS_BY_ID = new HashMap<>();
	private static final Map<LivingClassClient, Integer> CLASS_IDS = new HashMap<>();

	public static int getId(final SpeciesClient species)
	{
		return IDS.get(species);
	}

	public static SpeciesClient byId(final int id)
	{
		return BY_ID.get(id);
	}

	public static String getName(final SpeciesClient species)
	{
		return NAMES.get(species);
	}

	public static SpeciesClient byName(final String name)
	{
		return BY_NAME.get(name);
	}

	public static String getBaseName(final SpeciesClient species)
	{
		return BASE_NAMES.get(species);
	}

	public static SpeciesClient byBaseName(final String name)
	{
		return BASE_SPECIES.get(name);
	}

	public static List<SpeciesClient> baseSpecies()
	{
		return BASE;
	}

	public static List<SpeciesClient> species()
	{
		return SPECIES;
	}

	public static int getId(final LivingClassClient clazz)
	{
		// A class that was never mapped gives -1 rather than null.
		return CLASS_IDS.getOrDefault(clazz, -1);
	}

	public static LivingClassClient classById(final int id)
	{
		return CLASS_BY_ID.get(id);
	}

	public static List<LivingClassClient> classes()
	{
		return CLASSES;
	}

	public static SpeciesClient map(final String name, final SpeciesClient species)
	{
		// Ids come from the current map size and start at 0: the first species mapped gets 0 and
		// the second gets 1. Entries leave BY_ID only through clear, so ids stay dense; mapping
		// the same species twice gives it a second id, and IDS keeps the later one.
		int id = BY_ID.size();
		BY_ID.put(id, species);
		IDS.put(species, id);
		BY_NAME.put(name, species);
		NAMES.put(species, name);
		SPECIES.add(species);
		BASE_SPECIES.put(name, species);
		BASE_NAMES.put(species, name);
		BASE.add(species);
		return species;
	}

	public static SpeciesClient mapBase(final String name, final SpeciesClient species)
	{
		// Unlike map, this assigns no id and leaves BY_NAME and SPECIES untouched, so byId and
		// byName cannot find the species.
		BASE_SPECIES.put(name, species);
		BASE_NAMES.put(species, name);
		BASE.add(species);
		return species;
	}

	public static void map(final LivingClassClient clazz)
	{
		int id = CLASS_BY_ID.size();
		CLASS_BY_ID.put(id, clazz);
		CLASS_IDS.put(clazz, id);
		CLASSES.add(clazz);
	}

	public static void clear()
	{
		BASE_SPECIES.clear();
		BASE_NAMES.clear();

		SPECIES.clear();
		BASE.clear();
		BY_ID.clear();
		IDS.clear();
		BY_NAME.clear();
		NAMES.clear();

		CLASSES.clear();
		CLASS_BY_ID.clear();
		CLASS_IDS.clear();
	}
}
