/*
 * Holds game settings as public static fields, each annotated with Var so reflection can find it
 * by setting name and read its bounds and sync flag. The initializers give each field its value
 * until something writes to it. SVar parses strings into booleans, ints and floats and clamps the
 * numeric ones to the annotated range. Most entries are booleans initialized to true. Only a few
 * int and float entries declare bounds, and two declare synced.
 */
package server.vars;

/**
 * The base class used for game settings.
 */
public abstract class Vars{
	// @formatter:off
	
	// Objects
	@Var(name = "fire_spread") public static boolean fire = true;
	@Var(name = "mob_destruction") public static boolean mobGrief = true;
	@Var(name = "mob_spawning") public static boolean mobs = true;
	@Var(name = "spawners") public static boolean spawners = true;
	@Var(name = "egg_chickens") public static boolean eggChicken = true;
	@Var(name = "split_npcs") public static boolean splitNpc = true;
	@Var(name = "charge_npcs") public static boolean chargeNpc = true;
	@Var(name = "convert_npcs") public static boolean convertNpc = true;
	@Var(name = "drop_loot") public static boolean dropLoot = true;
	@Var(name = "drop_block_xp") public static boolean blockXp = true;
	@Var(name = "drop_breeding_xp") public static boolean breedingXp = true;
	@Var(name = "drop_fishing_xp") public static boolean fishingXp = true;
	@Var(name = "drop_npc_xp") public static boolean npcXp = true;
	@Var(name = "drop_blocks") public static boolean blockDrop = true;
	@Var(name = "drop_objects") public static boolean objectDrop = true;
	@Var(name = "natural_regeneration") public static boolean regeneration = true;
	@Var(name = "season_leaf_update") public static boolean seasonLeaves = true;
	@Var(name = "leaves_decay") public static boolean leavesDecay = true;
	@Var(name = "magic_combination_uses_mana") public static boolean magicComboMana = true;
	@Var(name = "mob_tick") public static boolean mobTick = true;
	@Var(name = "mob_attacks") public static boolean mobAttacks = true;
	@Var(name = "portals") public static boolean portals = true;
	@Var(name = "drop_player_items") public static boolean playerDrop = true;
	@Var(name = "block_gravity") public static boolean blockGravity = true;
	@Var(name = "liquid_physics") public static boolean liquidPhysics = true;
	@Var(name = "lava_fire") public static boolean lavaFire = true;
	@Var(name = "infighting") public static boolean infight = true;
	
	// Damage
	@Var(name = "damage_fall") public static boolean damageFall = true;
	@Var(name = "damage_fire") public static boolean damageFire = true;
	@Var(name = "damage_lava") public static boolean damageLava = true;
	@Var(name = "damage_molten") public static boolean damageMolten = true;
	@Var(name = "damage_lightning") public static boolean damageLightning = true;
	@Var(name = "damage_acme") public static boolean damageAcme = true;
	@Var(name = "damage_radiation") public static boolean damageRadiation = true;
	@Var(name = "damage_poison") public static boolean damagePoison = true;
	@Var(name = "damage_potion") public static boolean damagePotion = true;
	@Var(name = "damage_flying_box") public static boolean damageFlyingBox = true;
	@Var(name = "damage_void") public static boolean damageVoid = true;
	@Var(name = "damage_thorns") public static boolean damageThorns = true;
	@Var(name = "damage_fireball") public static boolean damageFireball = true;
	@Var(name = "damage_arrow") public static boolean damageArrow = true;
	@Var(name = "damage_bullet") public static boolean damageBullet = true;
	@Var(name = "damage_mobs") public static boolean damageMobs = true;
	@Var(name = "damage_explosion") public static boolean damageExplosion = true;
	@Var(name = "damage_wall") public static boolean damageWall = true;
	@Var(name = "radiation") public static boolean radiation = true;
	@Var(name = "attacking") public static boolean attack = true;
	
	/**
	 * Setting names need not match field names: cactus_prickly is stored in cactusDamage, so look
	 * a setting up by the name in its annotation.
	 */
	@Var(name = "cactus_prickly") public static boolean cactusDamage = true;
	
	@Var(name = "water_mob_drying") public static boolean waterMobDry = true;
	@Var(name = "item_burning") public static boolean itemBurn = true;
	@Var(name = "xp_orb_burning") public static boolean xpOrbBurn = true;
	@Var(name = "smacking_orb") public static boolean knockOrb = true;
	@Var(name = "smacking_dynamite") public static boolean knockDynamite = true;
	@Var(name = "smacking_egg") public static boolean knockEgg = true;
	@Var(name = "smacking_snowball") public static boolean knockSnowball = true;
	@Var(name = "smacking_hook") public static boolean knockHook = true;
	@Var(name = "entity_fishing") public static boolean hookEntity = true;
	@Var(name = "hooking_requires_damage") public static boolean hookCheckDamage = true;
	
	// Environment
	@Var(name = "grass_spread") public static boolean grassSpread = true;
	@Var(name = "blackened_soil_spread") public static boolean darkSoilSpread = true;
	@Var(name = "blackened_dirt_spread") public static boolean darkDirtSpread = true;
	@Var(name = "grass_decay") public static boolean grassDecay = true;
	@Var(name = "swamp_decay") public static boolean swampDecay = true;
	@Var(name = "blackened_soil_decay") public static boolean darkSoilDecay = true;
	@Var(name = "grass_drying") public static boolean grassDry = true;
	@Var(name = "swamp_drying") public static boolean swampDry = true;
	@Var(name = "tallgrass_drying") public static boolean tallgrassDry = true;
	@Var(name = "flower_drying") public static boolean flowerDry = true;
	@Var(name = "plant_drying") public static boolean plantDry = true;
	@Var(name = "leaf_drying") public static boolean leafDry = true;
	@Var(name = "sapling_drying") public static boolean saplingDry = true;
	@Var(name = "reed_drying") public static boolean reedDry = true;
	@Var(name = "vine_drying") public static boolean vineDry = true;
	@Var(name = "mycel_spread") public static boolean mycelSpread = true;
	@Var(name = "mycel_decay") public static boolean mycelDecay = true;
	@Var(name = "ice_melting") public static boolean iceMelt = true;
	@Var(name = "snow_melting") public static boolean snowMelt = true;
	@Var(name = "snow_block_melting") public static boolean snowFullMelt = true;
	
	// Player
	@Var(name = "telefragging") public static boolean telefrag = true;
	/**
	 * Names differ here too: fragile_items maps to the field itemFallDamage.
	 */
	@Var(name = "fragile_items") public static boolean itemFallDamage = true;
	@Var(name = "explosive_items") public static boolean itemExplosion = true;
	@Var(name = "sign_editing") public static boolean editSigns = true;
	@Var(name = "drop_player_skulls") public static boolean skullDrop = true;
	@Var(name = "item_weight") public static boolean itemWeight = true;
	@Var(name = "death_messages") public static boolean deathMessages = true;
	@Var(name = "death_message_natural") public static boolean deathMessagesNatural = true;
	@Var(name = "death_message_global") public static boolean deathMessagesGlobal = true;
	/**
	 * The field name checkBed also exists in SVars under the setting name check_respawn; the two
	 * are separate static fields, so writing one leaves the other unchanged.
	 */
	@Var(name = "check_bed_spawn") public static boolean checkBed = true;
	@Var(name = "delete_inventory_on_death") public static boolean deleteInvDeath = true;
	@Var(name = "drop_raw_ores") public static boolean dropRawOre = true;
	@Var(name = "block_breaking") public static boolean blockBreaking = true;
	@Var(name = "block_placing") public static boolean blockPlacing = true;
	@Var(name = "vehicle_spawning") public static boolean vehicleSpawning = true;
	@Var(name = "set_spawn_by_bed") public static boolean setBedSpawn = true;
	
	// Evil
	@Var(name = "infinite_cold_liquids") public static boolean mergeCold = false;
	@Var(name = "infinite_hot_liquids") public static boolean mergeHot = false;
	@Var(name = "very_hungry_fauna") public static boolean rabidPlantEating = false;
	
	// Simplified options
	@Var(name = "hurt_cooldown") public static int hurtDelay = 20;
	@Var(name = "attack_cooldown") public static int attackDelay = 0;
	@Var(name = "piston_push_limit") public static int pistonLimit = 16;
	@Var(name = "gravel_flint_chance") public static int flintChance = 10;
	@Var(name = "consume_mate_chance") public static int consumeMateChance = 10;
	@Var(name = "chicken_gold_chance") public static int chickenGoldChance = 50;
	/**
	 * Unbounded like the rest of this group, so a negative value such as -5 is stored as is.
	 */
	@Var(name = "damage_orb") public static int orbDamageSelf = 5;
	
	// Effects
	@Var(name = "vine_growth_chance") public static int vineGrowth = 4;
	@Var(name = "blue_shroom_chance") public static int blueShroomGrowth = 25;
	@Var(name = "mushroom_chance") public static int shroomGrowth = 25;
	@Var(name = "crop_growth_chance") public static int cropGrowth = 26;
	@Var(name = "stem_growth_chance") public static int stemGrowth = 26;
	@Var(name = "tree_growth_chance") public static int treeGrowth = 7;
	@Var(name = "soul_grass_growth_chance") public static int soulGrassGrowth = 10;
	@Var(name = "cocoa_growth_chance") public static int cocoaGrowth = 5;
	@Var(name = "reed_growth_height") public static int reedHeight = 3;
	@Var(name = "cactus_growth_height") public static int cactusHeight = 3;
	/**
	 * Starts at 0, which is also what SVar stores when the text is not a valid integer.
	 */
	@Var(name = "orb_thorns") public static int orbDamageOther = 0;
	@Var(name = "heal_chance") public static int healChance = 5;
	
	// Pipes
	@Var(name = "pipe_input_cooldown", min = 0, max = 160) public static int pipeInDelay = 2;
	/**
	 * The range 0..2 puts the initial 2 at the upper bound; writing 5 stores 2.
	 */
	@Var(name = "pipe_output_cooldown", min = 0, max = 2) public static int pipeOutDelay = 2;
	
	// Spawning
	@Var(name = "egg_lay_time") public static int eggTimer = 6000;
	/**
	 * Like the other unbounded ints, a value such as 2_147_483_647 is accepted unchanged.
	 */
	@Var(name = "spawn_more_npcs") public static int spawnMoreNpc = 25;
	
	// Heavy duty
	@Var(name = "explosion_blocks_per_tick", min = 100, max = 10_000_000) public static int maxExplosionIters = 1_000_000;
	
	// GAME SPEED
	@Var(name = "time_flow", min = 0, synced = true) public static int timeFlow = 1;
	
	// Objects
	@Var(name = "torch_burnout_chance") public static int torchBurnout = 30;
	@Var(name = "mimic_knock_chance") public static int mimicKnock = 30;
	
	// Player
	@Var(name = "throw_cooldown", min = 0) public static int throwCooldown = 10;
	
	// Physics
	@Var(name = "gravity", min = -10, max = 10, synced = true) public static float gravity = 1.0f;
	/**
	 * With no bounds, the float range is about -2.15e9 to 2.15e9, from the Integer defaults
	 * widened to float, and unparsable text stores 0.0.
	 */
	@Var(name = "knockback") public static float knockback = 1.0f;
	
	// @formatter:on
}
