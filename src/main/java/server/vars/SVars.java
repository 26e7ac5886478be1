/*
 * Holds server settings as public static fields, each tagged with Var to give its setting name
 * and, for some, bounds that SVar clamps to when it writes the field by reflection.
 */
package server.vars;

/** The base class used for server settings. */
public abstract class SVars{
	// @formatter:off
	
	// Simplified options
	@Var(name = "tick_spawning") public static boolean tickSpawn = true;
	@Var(name = "gen_spawning") public static boolean genSpawn = true;
	@Var(name = "check_respawn") public static boolean checkBed = true;
	@Var(name = "snow_stacking") public static boolean snowStack = false;
	
	// Effects
	@Var(name = "random_ticks") public static int randomTick = 3;
	/**
	 * Without min and max, the annotation defaults give the full int range, so SVar clamps nothing
	 * here.
	 */
	@Var(name = "weather_ticks") public static int weatherTick = 1;
	@Var(name = "lightning_chance") public static int boltChance = 100_000;
	@Var(name = "ignite_chance") public static int igniteChance = 100;
	
	// Spawning
	@Var(name = "spawn_radius") public static int spawnRadius = 10;
	@Var(name = "spawn_group_count") public static int spawnGroups = 3;
	@Var(name = "spawn_group_distance") public static int spawnGroupDist = 6;
	@Var(name = "mob_player_distance") public static int mobPlayerDist = 24;
	@Var(name = "save_interval") public static int saveInterval = 0;
	
	// Worlds
	@Var(name = "weather_chance") public static int weatherChance = 48_000;
	@Var(name = "max_spawns") public static int maxMobs = 512;
	/**
	 * Bounds 16..1024 make SVar clamp any written value into that range, so 8 becomes 16.
	 */
	@Var(name = "chunks_per_tick", min = 16, max = 1024) public static int chunksPerTick = 120;
	@Var(name = "chunk_updates_per_tick", min = 5, max = 1024) public static int updatesPerTick = 256;
	
	// @formatter:on
}
