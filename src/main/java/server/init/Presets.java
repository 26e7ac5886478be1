/*
 * Builds the list of selectable world presets, each a display name paired with a Dimension whose
 * GeneratorData is attached when it is registered. That data holds the terrain generator, surface
 * replacer, decoration features, cave carvers and spawn entries. ORIGIN and DESTROYED are
 * registered while the class initializes and are kept in static fields. The rest are added only
 * when register() runs, in source order, after those two. Every addition goes through
 * registerPreset, which sets the generator and appends to the shared PRESETS list that getPresets
 * hands out; calling register() twice appends a second copy of each of its presets.
 */
package server.init;

import common.data.CommonFlag;
import common.util.ExtMath;
import common.util.Pair;

import java.util.ArrayList;
import java.util.List;

import server.dimension.Dimension;
import server.dimension.GeneratorData;
import server.living.LivingInfo;
import server.living.Species;
import server.worldgen.caves.CaveGenBigCaves;
import server.worldgen.caves.CaveGenCaves;
import server.worldgen.caves.CaveGenRavine;
import server.worldgen.feature.FeatureBlockBlob;
import server.worldgen.feature.FeatureCactus;
import server.worldgen.feature.FeatureClay;
import server.worldgen.feature.FeatureCreationRoom;
import server.worldgen.feature.FeatureDoublePlant;
import server.worldgen.feature.FeatureDungeons;
import server.worldgen.feature.FeatureFire;
import server.worldgen.feature.FeatureFlowers;
import server.worldgen.feature.FeatureGrass;
import server.worldgen.feature.FeatureLakes;
import server.worldgen.feature.FeatureLava;
import server.worldgen.feature.FeatureLiquids;
import server.worldgen.feature.FeatureMushroom;
import server.worldgen.feature.FeatureOres;
import server.worldgen.feature.FeatureReed;
import server.worldgen.feature.FeatureSand;
import server.worldgen.feature.FeatureShrub;
import server.worldgen.feature.FeatureTrees;
import server.worldgen.feature.FeatureTrees.TreeGenType;
import server.worldgen.feature.FeatureVines;
import server.worldgen.feature.FeatureWaterlily;
import server.worldgen.generator.GeneratorCavern;
import server.worldgen.generator.GeneratorDestroyed;
import server.worldgen.generator.GeneratorFlat;
import server.worldgen.generator.GeneratorPerlin;
import server.worldgen.generator.GeneratorPerlin.GeneratorSettings;
import server.worldgen.generator.GeneratorSimple;
import server.worldgen.replacer.ReplacerAltBiome;
import server.worldgen.replacer.ReplacerAltSimple;
import server.worldgen.replacer.ReplacerAltSimple.AltGenType;
import server.worldgen.replacer.ReplacerAltSurface;
import server.worldgen.replacer.ReplacerClayLayers;
import server.worldgen.tree.TreeGenLayeredAlt;

/**
 * Declared abstract and holding only static members, so it serves as a holder and is never
 * instantiated here.
 */
public abstract class Presets
{
    /**
     * Public constants; within this file they are used only to place the FeatureCreationRoom of
     * the ORIGIN preset, after conversion through ExtMath.floord.
     */
    public static final double ORIGIN_X = 35.5D;
    public static final double ORIGIN_Y = 67.0625D;
    public static final double ORIGIN_Z = 0.5D;
    
    /**
     * Shared, mutable registry kept in registration order. It must stay declared above ORIGIN and
     * DESTROYED: static initializers run top to bottom, and otherwise registerPreset would add to
     * a null list and throw during class initialization.
     */
    private static final List<Pair<String, Dimension>> PRESETS = new ArrayList();
    
    /**
     * Returns the live list itself, not a copy, so a caller's changes are seen by every later
     * reader. Its contents depend on whether register() has run yet: before that call it holds
     * only ORIGIN and DESTROYED.
     */
    public static List<Pair<String, Dimension>> getPresets()
    {
    	return PRESETS;
    }
    
	/**
	 * Sets the generator on the dimension before listing it, so the entry placed in PRESETS
	 * already carries its GeneratorData. The preset is returned so that a static field can hold
	 * it, as ORIGIN and DESTROYED do; register() ignores the return value.
	 */
	private static Dimension registerPreset(String display, Dimension preset, GeneratorData gen)
    {
    	preset.setGenerator(gen);
    	// Nothing checks for an existing display name or dimension, so the same name can be added
    	// twice.
    	PRESETS.add(new Pair<>(display, preset));
    	return preset;
    }
	
	/**
	 * Registered during static initialization, so it is the first entry in PRESETS. Its last
	 * feature is a FeatureCreationRoom built from ORIGIN_X/Y/Z, which ties the room to the same
	 * point those constants publish. Its tree feature receives a TreeGenLayeredAlt built inline
	 * from spruce blocks, rather than one of the FeatureTrees constants used inside register().
	 */
	public static final Dimension ORIGIN = registerPreset("Der Ursprung", new Dimension(0x808080, 10F, 278.7F, Blocks.stone, BlockMap.air, 0).setLight(15).setSky(0x808080, 0F, 0F), new GeneratorData().setGenerator(new GeneratorPerlin(0F, 0F)).setReplacer(new ReplacerAltSimple(AltGenType.NORMAL, Blocks.grass, Blocks.dirt)).addFeatures(new FeatureGrass(Blocks.tallgrass, Blocks.tallgrass, 1, 10), new FeatureMushroom(Blocks.mushroom, 1, false), new FeatureTrees(TreeGenType.TRIES, 3, new TreeGenLayeredAlt(Blocks.spruce_log, Blocks.spruce_leaves_spring)), new FeatureCreationRoom(ExtMath.floord(ORIGIN_X), ExtMath.floord(ORIGIN_Y), ExtMath.floord(ORIGIN_Z))));
	/**
	 * Second entry, also registered at class initialization. Its GeneratorData sets only a
	 * GeneratorDestroyed generator, with no replacer, features, cave carvers or spawns.
	 */
	public static final Dimension DESTROYED = registerPreset("Zerstört", new Dimension(0x303030, 10F, 423.15F, Blocks.coal_block, BlockMap.air, 63).setClouds(CloudType.NORMAL, 0, 192F).setSky(0x101010, 0F, 0F), new GeneratorData().setGenerator(new GeneratorDestroyed()));
	
	/**
	 * Appends the remaining presets after ORIGIN and DESTROYED, and the list order afterwards
	 * follows the call order below. Each call builds a fresh Dimension and GeneratorData through
	 * chained setters. Warp is the exception: its GeneratorData is built first so that a loop can
	 * fill in its spawns. The method reads Blocks, BlockMap, Races and RaceMap directly while it
	 * runs, so their entries must already exist when it is called.
	 */
	public static void register()
    {
		// The most fully populated preset. It has two lake features and several plant features,
		// plus a FeatureTrees given a type, a count and then alternating tree and integer pairs.
		// It also has nineteen FeatureOres.byRarity entries, nine explicit FeatureOres, two
		// FeatureLiquids, dungeons, cave and ravine carvers that pass lava, and eleven spawn
		// entries.
		registerPreset("Terra", 
				new Dimension(0xC0D8FF, 9.81F, 279.15F, Blocks.stone, Blocks.water, 63).setClouds(CloudType.NORMAL, 0xFFFFFF, 192F).setSky(0x7AA7FF, 0.5F, 0F, 0xFF7F00, 0xFFFFFF).setOrbitRotation(0x85C2C0, 0x5DC0, 28).enableSkyDayLight(),
				new GeneratorData().setGenerator(new GeneratorPerlin())
				.setReplacer(new ReplacerAltSimple(AltGenType.NORMAL, Blocks.grass, Blocks.dirt, Blocks.gravel))
				.addFeatures(
					new FeatureLakes(Blocks.water, null, Blocks.grass, 4, 0, 255, false), 
					new FeatureLakes(Blocks.lava, Blocks.stone, null, 8, 8, 255, true), 
					new FeatureClay(Blocks.clay, 4, 1, false), 
					new FeatureFlowers(Blocks.dandelion, Blocks.rose, 3, 6), 
					new FeatureGrass(Blocks.tallgrass, Blocks.tallgrass, 1, 10), 
					new FeatureMushroom(Blocks.mushroom, 1, false), 
					new FeatureMushroom(Blocks.poisonous_mushroom, 1, true), 
					new FeatureReed(10), 
					new FeatureSand(Blocks.sand, 7, 1), 
					new FeatureSand(Blocks.gravel, 6, 3),  
					new FeatureDoublePlant(Blocks.large_tallgrass, 7), 
					new FeatureDoublePlant(Blocks.large_fern, -5), 
					new FeatureTrees(TreeGenType.CLEARINGS, 10, FeatureTrees.CHERRY, 27, FeatureTrees.BIG_CHERRY, 1, FeatureTrees.OAK, 750, FeatureTrees.BIRCH, 100, FeatureTrees.MAPLE, 75, FeatureTrees.BIG_MAPLE, 20),
					FeatureOres.byRarity(Blocks.iron_ore_stone), 
					FeatureOres.byRarity(Blocks.copper_ore_stone),
					FeatureOres.byRarity(Blocks.tin_ore_stone), 
					FeatureOres.byRarity(Blocks.aluminium_ore_stone), 
					FeatureOres.byRarity(Blocks.lead_ore_stone), 
					FeatureOres.byRarity(Blocks.nickel_ore_stone), 
					FeatureOres.byRarity(Blocks.zinc_ore_stone), 
					FeatureOres.byRarity(Blocks.lithium_ore_stone), 
					FeatureOres.byRarity(Blocks.tungsten_ore_stone), 
					FeatureOres.byRarity(Blocks.magnesium_ore_stone), 
					FeatureOres.byRarity(Blocks.silicon_ore_stone), 
					FeatureOres.byRarity(Blocks.titanium_ore_stone), 
					FeatureOres.byRarity(Blocks.vanadium_ore_stone), 
					FeatureOres.byRarity(Blocks.chrome_ore_stone), 
					FeatureOres.byRarity(Blocks.platinum_ore_stone), 
					FeatureOres.byRarity(Blocks.gold_ore_stone), 
					FeatureOres.byRarity(Blocks.cobalt_ore_stone), 
					FeatureOres.byRarity(Blocks.palladium_ore_stone), 
					FeatureOres.byRarity(Blocks.silver_ore_stone), 
					new FeatureOres(Blocks.dirt, 10, 0, 33, 0, 256, false), 
					new FeatureOres(Blocks.gravel, 8, 0, 33, 0, 256, false), 
					new FeatureOres(Blocks.rock, 6, 0, 22, 24, 72, false), 
					new FeatureOres(Blocks.coal_ore_stone, 20, 0, 17, 0, 128, false), 
					new FeatureOres(Blocks.charged_ore_stone, 8, 0, 8, 0, 16, false), 
					new FeatureOres(Blocks.lapis_ore_stone, 1, 0, 7, 16, 16, true), 
					new FeatureOres(Blocks.diamond_ore_stone, 1, 0, 8, 0, 16, false), 
					new FeatureOres(Blocks.ruby_ore_stone, 1, 0, 4, 12, 8, true), 
					new FeatureOres(Blocks.cinnabar_ore_stone, 1, 0, 11, 0, 24, false), 
					new FeatureLiquids(Blocks.flowing_water, 50, 8, 255, false), 
					new FeatureLiquids(Blocks.flowing_lava, 20, 8, 255, true), 
					new FeatureDungeons(8, 256)
				).addCaveGen(new CaveGenCaves(Blocks.lava), new CaveGenRavine(Blocks.lava))
				.addSpawn(Races.undead_sheep, 12, 4, 4)
				.addSpawn(Races.undead_rabbit, 10, 3, 10)
				.addSpawn(Races.undead_chicken, 10, 4, 4)
				.addSpawn(Races.arachnoid, 100, 4, 4)
				.addSpawn(Races.dark_mage, 5, 1, 1)
				.addSpawn(Races.bat, 10, 8, 8)
				.addSpawn(Races.rat, 10, 8, 8)
				.addSpawn(Races.undead_wolf, 5, 2, 4)
				.addSpawn(Races.undead_fox, 4, 2, 6)
				.addSpawn(Races.horse, 5, 2, 6)
				.addSpawn(Races.undead_cat, 2, 1, 1)
		);
		// Only a generator is set here, a GeneratorPerlin with two float arguments; there is no
		// replacer, no features, no cave carvers and no spawns.
		registerPreset("Luna", 
				new Dimension(0x333333, 1.62F, 210F, Blocks.moon_rock, BlockMap.air, 63).setLight(8).setSky(0x333333, 0.75F, 0.75F, 0xFF7F00, 0x807AA7FF).setOrbitRotation(0xA0170, 0xA0170), 
				new GeneratorData().setGenerator(new GeneratorPerlin(0.125F, 0.05F))
		);
		// Uses the SWAMPWATER replacer mode with swamp, dirt and soil blocks, and a set of swamp
		// plant, mushroom, shrub and lily features. It has no ores, cave carvers or spawns.
		registerPreset("Merkur", 
				new Dimension(0x535353, 3.7F, 279F, Blocks.rock, Blocks.water, 63).setClouds(CloudType.NORMAL, 0x858585, 192F).setSky(0x666666, 0.5F, 0F, 0xFF7F00).setOrbitRotation(0x203741, 0x157A15).enableSkyDayLight(), 
				new GeneratorData().setGenerator(new GeneratorPerlin())
				.setReplacer(new ReplacerAltSimple(AltGenType.SWAMPWATER, Blocks.swamp, Blocks.dirt, Blocks.soil))
				.addFeatures(
					new FeatureClay(Blocks.clay, 4, 1, false), 
					new FeatureFlowers(Blocks.swamp_orchid, Blocks.swamp_orchid, 3, 1), 
					new FeatureGrass(Blocks.swamp_grass, Blocks.swamp_grass, 1, 5), 
					new FeatureMushroom(Blocks.mushroom, 9, false), 
					new FeatureMushroom(Blocks.poisonous_mushroom, 9, true), 
					new FeatureReed(20), 
					new FeatureShrub(1), 
					new FeatureWaterlily(4), 
					new FeatureTrees(TreeGenType.TRIES, 2, FeatureTrees.SWAMP)
				)
		);
		// ReplacerAltSimple is given only an AltGenType, SANDSTONE, with no block arguments,
		// unlike most presets here. Its features are limited to shrubs, reeds, cactus and one
		// mushroom.
		registerPreset("Venus", 
				new Dimension(0xA0A0A0, 8.87F, 737F, Blocks.sand, BlockMap.air, 63).setSky(0xC0C0C0, 0.5F, 0F, 0xFF7F00).setOrbitRotation(0x524A0C, 0x58FF01).enableSkyDayLight(), 
				new GeneratorData().setGenerator(new GeneratorPerlin())
				.setReplacer(new ReplacerAltSimple(AltGenType.SANDSTONE))
				.addFeatures(
					new FeatureShrub(2), 
					new FeatureReed(60), 
					new FeatureCactus(10), 
					new FeatureMushroom(Blocks.poisonous_mushroom, 1, false)
				)
		);
		// As in Venus, the replacer takes only an AltGenType. FeatureTrees receives a count of 1,
		// followed by MARS_ALT, 1, MARSTREE, 4 as alternating tree and integer pairs.
		registerPreset("Mars", 
				new Dimension(0xBD723A, 3.71F, 302F, Blocks.red_sand, BlockMap.air, 63).setSky(0xD6905B, 0.5F, 0F, 0xFF7F00, 0xFFFFFF, 0xFFFFFF).setOrbitRotation(0xFB9565, 0x602F).enableSkyDayLight(), 
				new GeneratorData().setGenerator(new GeneratorPerlin())
				.setReplacer(new ReplacerAltSimple(AltGenType.SOIL_FILLER))
				.addFeatures(
					new FeatureMushroom(Blocks.mushroom, 1, false), 
					new FeatureMushroom(Blocks.poisonous_mushroom, 1, true), 
					new FeatureShrub(2), 
					new FeatureTrees(TreeGenType.TRIES, 1, FeatureTrees.MARS_ALT, 1, FeatureTrees.MARSTREE, 4)
				)
		);
		// Phobos and Deimos reuse Luna's bare GeneratorPerlin(0.125F, 0.05F) setup. They differ
		// from each other only in the second Dimension argument and the setOrbitRotation values.
		registerPreset("Phobos", new Dimension(0x333333, 0.0057F, 233F, Blocks.moon_rock, BlockMap.air, 63).setLight(8).setSky(0x333333, 0.75F, 0.75F, 0xFF7F00, 0x80D6905B).setOrbitRotation(0x1DE6, 0x1DE6), new GeneratorData().setGenerator(new GeneratorPerlin(0.125F, 0.05F)));
		registerPreset("Deimos", new Dimension(0x333333, 0.003F, 233F, Blocks.moon_rock, BlockMap.air, 63).setLight(8).setSky(0x333333, 0.75F, 0.75F, 0xFF7F00, 0x80D6905B).setOrbitRotation(0x7668, 0x7668), new GeneratorData().setGenerator(new GeneratorPerlin(0.125F, 0.05F)));
		// Uses GeneratorFlat with no arguments, while Flachwelt passes blocks and a count to it.
		// It gives 256 as the last Dimension argument, where most presets pass 63 or 64, and it
		// enables dense fog.
		registerPreset("Saturn", 
				new Dimension(0xD3B385, 10.44F, 133F, Blocks.hydrogen, BlockMap.air, 256).enableDenseFog().setClouds(CloudType.NORMAL, 0xEED7B5, 576F).setSky(0xF1D1A1, 0.5F, 0F, 0xFF7F00).setOrbitRotation(0xF62EB50, 0x29A0).enableSkyDayLight(), 
				new GeneratorData().setGenerator(new GeneratorFlat())
		);
		// Has no replacer. Its single feature places diamond_ore_packed_ice, which matches the
		// packed_ice base block given to the Dimension.
		registerPreset("Uranus", 
				new Dimension(0xADD2F9, 8.87F, 78F, Blocks.packed_ice, Blocks.water, 70).setClouds(CloudType.NORMAL, 0x8EB0D3, 192F).setSky(0xCEE6FF, 0.5F, 0F, 0xFF7F00).setOrbitRotation(0x2BE627DA, 0x4358).enableSkyDayLight(), 
				new GeneratorData().setGenerator(new GeneratorPerlin())
				.addFeatures(
					new FeatureOres(Blocks.diamond_ore_packed_ice, 4, 4, 12, 0, 60, false)
				)
		);
		// Pairs GeneratorSimple with ReplacerAltBiome, the same combination that Alpha and Kyroth
		// use. FeatureFlowers receives null for both block slots, and the lava lake passes null
		// where Terra passes stone. FeatureTrees lists one tree and integer pair per line, and the
		// cave carver passes air.
		registerPreset("Elbenplanet Gharoth", 
				new Dimension(0xC0D8FF, 10F, 275.3F, Blocks.dirt, Blocks.water, 64).setClouds(CloudType.NORMAL, 0xFFFFFF, 192F).setSky(0x7AA7FF, 0.5F, 0F, 0xFF7F00).setOrbitRotation(0x49D00A, 0xCEE0, 30).enableSkyDayLight(), 
				new GeneratorData().setGenerator(new GeneratorSimple())
				.setReplacer(new ReplacerAltBiome(Blocks.grass, Blocks.dirt, Blocks.gravel, Blocks.sand))
				.addFeatures(
					new FeatureLakes(Blocks.water, null, Blocks.grass, 4, 0, 255, false), 
					new FeatureLakes(Blocks.lava, null, null, 8, 8, 255, true), 
					new FeatureClay(Blocks.clay, 4, 1, false), 
					new FeatureFlowers(null, null, 1, 20), 
					new FeatureGrass(Blocks.tallgrass, Blocks.tallgrass, 1, 1), 
					new FeatureMushroom(Blocks.mushroom, 1, false), 
					new FeatureMushroom(Blocks.poisonous_mushroom, 1, true), 
					new FeatureReed(60), 
					new FeatureSand(Blocks.sand, 7, 1), 
					new FeatureSand(Blocks.gravel, 6, 3),
					new FeatureWaterlily(4), 
					new FeatureTrees(
						TreeGenType.TRIES, 20, 
						FeatureTrees.OAK, 80, 
						FeatureTrees.MAPLE, 20, 
						FeatureTrees.BIG_OAK, 2, 
						FeatureTrees.BIG_MAPLE, 1
					), 
					new FeatureOres(Blocks.thetium_ore_dirt, 1, 0, 3, 0, 14, false), 
					new FeatureOres(Blocks.gyriyn_ore_dirt, 0, 2, 3, 0, 12, false), 
					new FeatureLiquids(Blocks.flowing_water, 50, 8, 255, false), 
					new FeatureLiquids(Blocks.flowing_lava, 20, 8, 255, true), 
					new FeatureDungeons(4, 256)
				).addCaveGen(new CaveGenCaves(BlockMap.air))
				.addSpawn(Races.horse, 12, 4, 4)
				.addSpawn(Races.rat, 10, 8, 8)
				.addSpawn(Races.wood_elf, 100, 4, 16)
				.addSpawn(Races.high_elf, 12, 4, 16)
				.addSpawn(Races.undead_fox, 3, 2, 5)
		);
		// Uses TreeGenType.DENSE with a count of 1. Its ores are the rock-hosted variants,
		// matching the rock base block. Its spawn list resembles Terra's but adds zombie, undead
		// and vampire_a entries.
		registerPreset("Vampirplanet Transsylvanien", 
				new Dimension(0xC0D8FF, 10F, 275.5F, Blocks.rock, Blocks.water, 63).setClouds(CloudType.NORMAL, 0xFFFFFF, 192F).setSky(0x7AA7FF, 0.5F, 0F, 0xFF7F00, 0xFFFFFF, 0xFFFFFF).setOrbitRotation(0x2048462, 0xC260, 20).enableSkyDayLight(), 
				new GeneratorData().setGenerator(new GeneratorPerlin())
				.setReplacer(new ReplacerAltSimple(AltGenType.NORMAL, Blocks.grass, Blocks.dirt, Blocks.gravel))
				.addFeatures(
					new FeatureLakes(Blocks.water, null, Blocks.grass, 4, 0, 255, false), 
					new FeatureLakes(Blocks.lava, null, null, 8, 8, 255, true), 
					new FeatureClay(Blocks.clay, 4, 1, false), 
					new FeatureFlowers(Blocks.dandelion, Blocks.rose, 3, 2), 
					new FeatureGrass(Blocks.tallgrass, Blocks.tallgrass, 1, 2), 
					new FeatureMushroom(Blocks.mushroom, 1, false), 
					new FeatureMushroom(Blocks.poisonous_mushroom, 1, true), 
					new FeatureReed(10), 
					new FeatureSand(Blocks.sand, 7, 1), 
					new FeatureSand(Blocks.gravel, 6, 3), 
					new FeatureTrees(
						TreeGenType.DENSE, 1, 
						FeatureTrees.OAK, 135, 
						FeatureTrees.BIRCH, 17, 
						FeatureTrees.MAPLE, 13, 
						FeatureTrees.DARKOAK, 330, 
						FeatureTrees.BIG_MAPLE, 5
					), 
					new FeatureOres(Blocks.coal_ore_rock, 12, 0, 14, 4, 28, false), 
					new FeatureOres(Blocks.lead_ore_rock, 2, 0, 8, 0, 8, false), 
					new FeatureOres(Blocks.ardite_ore_rock, 0, 2, 3, 0, 12, false), 
					new FeatureOres(Blocks.nichun_ore_rock, 0, 10, 1, 0, 10, false), 
					new FeatureLiquids(Blocks.flowing_water, 50, 8, 255, false), 
					new FeatureLiquids(Blocks.flowing_lava, 20, 8, 255, true), 
					new FeatureDungeons(10, 256)
				).addCaveGen(new CaveGenCaves(Blocks.lava), new CaveGenRavine(Blocks.lava))
				.addSpawn(Races.undead_sheep, 12, 4, 4)
				.addSpawn(Races.arachnoid, 100, 4, 4)
				.addSpawn(Races.zombie, 100, 4, 4)
				.addSpawn(Races.undead, 100, 4, 4)
				.addSpawn(Races.bat, 10, 8, 8)
				.addSpawn(Races.rat, 10, 8, 8)
				.addSpawn(Races.undead_wolf, 5, 2, 4)
				.addSpawn(Races.horse, 5, 2, 6)
				.addSpawn(Races.vampire_a, 100, 2, 5)
		);
		// Has no replacer. Its only feature is a FeatureTrees with a count of 0 and a single tree
		// generator, and it adds two spawn entries.
		registerPreset("Eismond Yrdinath", 
				new Dimension(0xCCCCFF, 2.5F, 239.15F, Blocks.snow, Blocks.water, 63).setLight(8).setSky(0xCCCCFF, 0.75F, 0.75F, 0xFF7F00, 0x807AA7FF).setOrbitRotation(0x2C94055, 0x4434), 
				new GeneratorData().setGenerator(new GeneratorPerlin(0.1F, 0.2F))
				.addFeatures(
					new FeatureTrees(TreeGenType.TRIES, 0, FeatureTrees.SPRUCE_B)
				)
				.addSpawn(Races.undead_sheep, 50, 4, 4)
				.addSpawn(Races.spirit, 10, 1, 1)
		);
		// Uses spring_water as the Dimension's liquid block and adds FeatureVines. The
		// FeatureTrees call lists seven tree and integer pairs after the type and count.
		registerPreset("Tropenmond Mythril", 
				new Dimension(0xBBBBFF, 2.25F, 290.65F, Blocks.stone, Blocks.spring_water, 63).setLight(8).setSky(0xBBBBFF, 0.75F, 0.75F, 0xFF7F00, 0x807AA7FF).setOrbitRotation(0x28AEE68, 0x3BE2), 
				new GeneratorData().setGenerator(new GeneratorPerlin(0.1F, 0.2F))
				.setReplacer(new ReplacerAltSimple(AltGenType.NORMAL, Blocks.grass, Blocks.dirt, Blocks.gravel))
				.addFeatures(
					new FeatureClay(Blocks.clay, 4, 1, false), 
					new FeatureFlowers(Blocks.dandelion, Blocks.rose, 3, 4), 
					new FeatureGrass(Blocks.tallgrass, Blocks.fern, 4, 25), 
					new FeatureMushroom(Blocks.mushroom, 1, false), 
					new FeatureMushroom(Blocks.poisonous_mushroom, 1, true), 
					new FeatureReed(10), 
					new FeatureSand(Blocks.sand, 7, 1), 
					new FeatureSand(Blocks.gravel, 6, 3), 
					new FeatureVines(50), 
					new FeatureTrees(
						TreeGenType.TRIES, 50, 
						FeatureTrees.JUNGLE, 15, 
						FeatureTrees.JUNGLE_ALT_B, 8, 
						FeatureTrees.JUNGLE_ALT_D, 8, 
						FeatureTrees.JUNGLE_BUSH, 45, 
						FeatureTrees.JUNGLE_ALT_C, 8, 
						FeatureTrees.BIG_OAK, 10, 
						FeatureTrees.JUNGLE_ALT_A, 8
					)
				)
		);
		// The only preset that uses ReplacerClayLayers. It has no water features: its lakes,
		// FeatureLiquids and cave carvers all pass lava. Its ore list also places plain stone
		// inside the rock base.
		registerPreset("Wüstenplanet Me'sar", 
				new Dimension(0xFF6022, 11F, 333.15F, Blocks.rock, BlockMap.air, 63).setSky(0xFF7F3F, 0.5F, 0F, 0xFF7F00).setOrbitRotation(0x3604F26, 0x1552C).enableSkyDayLight(), 
				new GeneratorData().setGenerator(new GeneratorPerlin(0.2F, 0.4F))
				.setReplacer(new ReplacerClayLayers(Blocks.red_sand))
				.addFeatures(
					new FeatureLakes(Blocks.lava, null, null, 8, 8, 255, true), 
					new FeatureGrass(Blocks.shrub, Blocks.shrub, 1, 1), 
					new FeatureMushroom(Blocks.mushroom, 1, false), 
					new FeatureMushroom(Blocks.poisonous_mushroom, 1, true), 
					new FeatureShrub(20), 
					new FeatureCactus(5), 
					new FeatureTrees(TreeGenType.TRIES, 5, FeatureTrees.DRY), 
					new FeatureOres(Blocks.iron_ore_rock, 6, 2, 24, 0, 64, false), 
					new FeatureOres(Blocks.gold_ore_rock, 4, 2, 20, 0, 48, false), 
					new FeatureOres(Blocks.lead_ore_rock, 6, 0, 14, 0, 32, false), 
					new FeatureOres(Blocks.copper_ore_rock, 8, 2, 12, 0, 52, false), 
					new FeatureOres(Blocks.coal_ore_rock, 8, 4, 30, 0, 16, false), 
					new FeatureOres(Blocks.stone, 8, 4, 33, 0, 80, false), 
					new FeatureLiquids(Blocks.flowing_lava, 20, 8, 255, true)
				).addCaveGen(new CaveGenCaves(Blocks.lava), new CaveGenRavine(Blocks.lava))
		);
		// Uses acid throughout, as the Dimension's liquid block, in the lake, in the
		// FeatureLiquids and in the cave carver. Slime is its only spawn entry.
		registerPreset("Pilzplanet My'renic", 
				new Dimension(0x5342F1, 9F, 329.75F, Blocks.stone, Blocks.acid, 63).setClouds(CloudType.NORMAL, 0x51F117, 192F).setSky(0x7A6DF1, 0.5F, 0F, 0xFF7F00).setOrbitRotation(0x5B22CC8, 0x4C70).enableSkyDayLight(), 
				new GeneratorData().setGenerator(new GeneratorPerlin(0.2F, 0.4F))
				.setReplacer(new ReplacerAltSimple(AltGenType.NORMAL, Blocks.mycel, Blocks.soil, Blocks.rock))
				.addFeatures(
					new FeatureLakes(Blocks.acid, null, null, 8, 8, 255, true), 
					new FeatureMushroom(Blocks.mushroom, 3, false), 
					new FeatureMushroom(Blocks.poisonous_mushroom, 3, true), 
					new FeatureOres(Blocks.lead_ore_stone, 6, 0, 14, 0, 96, false), 
					new FeatureLiquids(Blocks.flowing_acid, 20, 8, 255, true)
				).addCaveGen(new CaveGenCaves(Blocks.acid))
				.addSpawn(Races.slime, 100, 4, 4)
		);
		// Uses the SOIL_DIRT replacer mode and is the only preset with FeatureBlockBlob. Its cave
		// carver passes magma, as Yaelstrei's does, rather than lava or air.
		registerPreset("Syleneria", 
				new Dimension(0xC0D8FF, 9.5F, 278.8F, Blocks.stone, Blocks.water, 63).setClouds(CloudType.NORMAL, 0xFFFFFF, 192F).setSky(0x7AA7FF, 0.5F, 0F, 0xFF7F00).setOrbitRotation(0x4642FF8, 0x86E4).enableSkyDayLight(), 
				new GeneratorData().setGenerator(new GeneratorPerlin(0.1F, 0.2F))
				.setReplacer(new ReplacerAltSimple(AltGenType.SOIL_DIRT, Blocks.grass, Blocks.dirt, Blocks.soil))
				.addFeatures(
					new FeatureLakes(Blocks.water, null, null, 4, 0, 255, false), 
					new FeatureClay(Blocks.clay, 4, 1, false), 
					new FeatureFlowers(Blocks.dandelion, Blocks.rose, 3, 2), 
					new FeatureGrass(Blocks.fern, Blocks.tallgrass, 5, 7), 
					new FeatureMushroom(Blocks.mushroom, 4, false), 
					new FeatureMushroom(Blocks.poisonous_mushroom, 4, true), 
					new FeatureReed(10), 
					new FeatureSand(Blocks.sand, 7, 1), 
					new FeatureSand(Blocks.gravel, 6, 3), 
					new FeatureShrub(1), 
					new FeatureDoublePlant(Blocks.large_fern, 7), 
					new FeatureBlockBlob(Blocks.mossy_quarrystone, 0, 3), 
					new FeatureTrees(
						TreeGenType.TRIES, 10, 
						FeatureTrees.SPRUCE_A, 22, 
						FeatureTrees.SPRUCE_B, 44, 
						FeatureTrees.SPRUCE_PINE_A, 30, 
						FeatureTrees.SPRUCE_PINE_B, 3
					), 
					new FeatureOres(Blocks.coal_ore_stone, 6, 0, 22, 0, 96, false), 
					new FeatureLiquids(Blocks.flowing_water, 20, 8, 255, true)
				).addCaveGen(new CaveGenCaves(Blocks.magma))
		);
		// Uses the ALT_FILLER replacer mode. Its lake and FeatureLiquids use spring_water while
		// the Dimension keeps plain water, and its only ore is emerald.
		registerPreset("Yaelstrei", 
				new Dimension(0xC0D8FF, 10.2F, 261.4F, Blocks.stone, Blocks.water, 63).setClouds(CloudType.NORMAL, 0xFFFFFF, 192F).setSky(0x7AA7FF, 0.5F, 0F, 0xFF7F00).setOrbitRotation(0x422BB18, 0xAB3D).enableSkyDayLight(), 
				new GeneratorData().setGenerator(new GeneratorPerlin(0.4F, 1.2F))
				.setReplacer(new ReplacerAltSimple(AltGenType.ALT_FILLER, Blocks.grass, Blocks.dirt, Blocks.gravel))
				.addFeatures(
					new FeatureLakes(Blocks.spring_water, null, null, 4, 0, 255, false), 
					new FeatureClay(Blocks.clay, 4, 1, false), 
					new FeatureFlowers(Blocks.dandelion, Blocks.rose, 3, 2), 
					new FeatureGrass(Blocks.tallgrass, Blocks.tallgrass, 1, 1), 
					new FeatureMushroom(Blocks.mushroom, 1, false), 
					new FeatureMushroom(Blocks.poisonous_mushroom, 1, true), 
					new FeatureReed(10), 
					new FeatureSand(Blocks.sand, 7, 1), 
					new FeatureSand(Blocks.gravel, 6, 3), 
					new FeatureTrees(
						TreeGenType.TRIES, 3, 
						FeatureTrees.OAK, 17, 
						FeatureTrees.SPRUCE_B, 38, 
						FeatureTrees.BIG_OAK, 2
					), 
					new FeatureOres(Blocks.emerald_ore_stone, 6, 0, 3, 0, 40, false), 
					new FeatureLiquids(Blocks.flowing_spring_water, 20, 8, 255, true)
				).addCaveGen(new CaveGenCaves(Blocks.magma))
		);
		// FeatureTrees receives two tree generators with no integers between them, unlike the pair
		// form used elsewhere. The first setOrbitRotation argument is the only long literal in the
		// file. Its ore comes from FeatureOres.byRarity using the blackened-stone variant.
		registerPreset("Der Schwarze Planet", 
				new Dimension(0x000000, 12F, 285F, Blocks.blackened_stone, Blocks.goo, 63).setClouds(CloudType.NORMAL, 0x000000, 192F).setSky(0x000000, 0.5F, 0F, 0x000000).setOrbitRotation(0x11424B9ECL, 0x31F0C).enableSkyDayLight(), 
				new GeneratorData().setGenerator(new GeneratorPerlin())
				.setReplacer(new ReplacerAltSimple(AltGenType.NORMAL, Blocks.blackened_soil, Blocks.blackened_dirt, Blocks.blackened_quarrystone))
				.addFeatures(
					new FeatureLakes(Blocks.goo, null, null, 8, 8, 255, true), 
					new FeatureFlowers(Blocks.black_lotus, Blocks.black_lotus, 1, 2), 
					new FeatureTrees(TreeGenType.TRIES, 1, FeatureTrees.BLACK, FeatureTrees.TALL_BLACK), 
					FeatureOres.byRarity(Blocks.black_metal_ore_blackened_stone), 
					new FeatureDungeons(4, 256)
				).addCaveGen(new CaveGenCaves(BlockMap.air))
				.addSpawn(Races.metalhead_a, 50, 1, 1)
		);
		// Repeats Terra's Dimension calls except for the last constructor argument, which is 64
		// instead of 63. It builds with GeneratorSimple and ReplacerAltBiome instead of Perlin and
		// caps its lakes, liquids and dungeons at 128, where the other presets pass 255 or 256. It
		// is the only preset that uses TreeGenType.NOISE, and it adds a second FeatureClay with
		// true.
		registerPreset("Alpha", 
				new Dimension(0xC0D8FF, 9.81F, 279.15F, Blocks.stone, Blocks.water, 64).setClouds(CloudType.NORMAL, 0xFFFFFF, 192F).setSky(0x7AA7FF, 0.5F, 0F, 0xFF7F00, 0xFFFFFF).setOrbitRotation(0x85C2C0, 0x5DC0, 28).enableSkyDayLight(),
				new GeneratorData().setGenerator(new GeneratorSimple())
				.setReplacer(new ReplacerAltBiome(Blocks.grass, Blocks.dirt, Blocks.gravel, Blocks.sand))
				.addFeatures(
					new FeatureLakes(Blocks.water, null, Blocks.grass, 4, 0, 128, false), 
					new FeatureLakes(Blocks.lava, null, null, 8, 8, 128, true), 
					new FeatureClay(Blocks.clay, 4, 1, false), 
					new FeatureClay(Blocks.clay, 32, 10, true), 
					new FeatureFlowers(Blocks.dandelion, Blocks.rose, 3, 2), 
					new FeatureMushroom(Blocks.mushroom, 1, false), 
					new FeatureMushroom(Blocks.poisonous_mushroom, 1, true), 
					new FeatureReed(10), 
					new FeatureSand(Blocks.sand, 7, 1), 
					new FeatureSand(Blocks.gravel, 6, 3), 
					new FeatureTrees(TreeGenType.NOISE, 5, FeatureTrees.OAK, 9, FeatureTrees.BIG_OAK, 1), 
					new FeatureOres(Blocks.dirt, 20, 0, 32, 0, 128, false), 
					new FeatureOres(Blocks.gravel, 10, 0, 32, 0, 128, false), 
					new FeatureOres(Blocks.coal_ore_stone, 20, 0, 16, 0, 128, false), 
					new FeatureOres(Blocks.iron_ore_stone, 20, 0, 8, 0, 64, false), 
					new FeatureOres(Blocks.gold_ore_stone, 2, 0, 8, 0, 32, false), 
					new FeatureOres(Blocks.diamond_ore_stone, 1, 0, 7, 0, 16, false), 
					new FeatureLiquids(Blocks.flowing_water, 50, 8, 128, false), 
					new FeatureLiquids(Blocks.flowing_lava, 20, 8, 128, true), 
					new FeatureDungeons(8, 128)
				).addCaveGen(new CaveGenCaves(Blocks.lava))
		);
		// Built as a local variable so that the loop below can add spawn entries before the preset
		// is registered. It is the only preset with three cave carvers: caves, big caves and a
		// ravine.
		GeneratorData warp = new GeneratorData().setGenerator(new GeneratorPerlin(1F, 2F))
		.addFeatures(
			new FeatureLakes(Blocks.water, null, Blocks.obsidian, 8, 0, 255, false), 
			new FeatureLakes(Blocks.lava, null, null, 1, 8, 255, false), 
			new FeatureMushroom(Blocks.blue_mushroom, 1, false), 
			new FeatureLiquids(Blocks.flowing_water, 1, 8, 255, false), 
			new FeatureLiquids(Blocks.flowing_lava, 40, 8, 255, true)
		).addCaveGen(new CaveGenCaves(BlockMap.air), new CaveGenBigCaves(), new CaveGenRavine(BlockMap.air));
		// Walks the species that RaceMap returns at the moment register() runs, so the Warp spawn
		// table covers exactly that set.
		for(Species species : RaceMap.species())
		{
			// Species carrying CommonFlag.CAMERA are skipped and get no Warp spawn entry.
			if(!species.hasFlag(CommonFlag.CAMERA))
			{
				// Each qualifying species gets its own entry through the number-first addSpawn
				// overload. All of that species' chars are copied into a LivingInfo array sized to
				// the list. A species whose chars list is empty still reaches addSpawn, with a
				// zero-length array.
				warp.addSpawn(1, 1, 8, species.chars.toArray(new LivingInfo[species.chars.size()]));
			}
		}
		
		// Registered after the loop, so the GeneratorData it receives already holds every spawn
		// entry. Its Dimension is the only one here that calls setStarColorSin and
		// setDeepStarColorSin; the two calls differ only in their third argument, .25F and .5F.
		registerPreset("Warp", 
				new Dimension(0x0C001F, 10F, 285F, Blocks.obsidian, Blocks.lava, 63).setLight(3).setClouds(CloudType.DENSE, 0x190033, 238F).setSky(0x0C001F, .9F, .6F)
				.setStarColorSin(25F, .1F, .25F, 0xFF00FF, 1, 4)
				.setDeepStarColorSin(25F, .1F, .5F, 0xFF00FF, 1, 4),
				warp);
		
		// setLight takes two arguments here, a form Cyberspace also uses. The number-first
		// addSpawn overload adds one entry that covers five races at once, next to a separate
		// merfolk entry.
		registerPreset("Ni'enrath", 
				new Dimension(0x2B0057, 10F, 276.15F, Blocks.tian, Blocks.spring_water, 63).setLight(0x7000F, 1),
				new GeneratorData().setGenerator(new GeneratorPerlin(0.1F, 1.0F))
				.setReplacer(new ReplacerAltSimple(AltGenType.NORMAL, Blocks.tian_soil, Blocks.tian))
				.addFeatures(
					new FeatureLakes(Blocks.spring_water, Blocks.tian, Blocks.tian, 4, 0, 255, false), 
					new FeatureFlowers(Blocks.black_lotus, Blocks.black_lotus, 1, 2), 
					new FeatureMushroom(Blocks.blue_mushroom, 2, false), 
					new FeatureTrees(
						TreeGenType.TRIES, 1, 
						FeatureTrees.TIAN_ALT_B, 3, 
						FeatureTrees.TIAN_ALT_A, 12, 
						FeatureTrees.TIAN_ALT_C, 36, 
						FeatureTrees.TIANTREE, 44
					), 
					new FeatureOres(Blocks.gyriyn_ore_tian, 2, 0, 8, -16, 48, false), 
					new FeatureOres(Blocks.thetium_ore_tian, 4, 0, 16, 0, 96, false), 
					new FeatureLiquids(Blocks.flowing_spring_water, 50, 8, 255, false)
				).addCaveGen(new CaveGenBigCaves())
				.addSpawn(50, 1, 1, Races.wei_wuxian, Races.lan_wangji, Races.jiang_cheng, Races.shen_qingqiu, Races.luo_binghe)
				.addSpawn(Races.merfolk, 10, 4, 4)
		);
		
		// A GeneratorSettings is prepared before the preset is built: setDepthScale receives a
		// pair of values and stretchY is assigned directly as a field. The object then goes to the
		// GeneratorPerlin(GeneratorSettings) constructor instead of the float pair used by the
		// other presets.
		GeneratorSettings settings = new GeneratorSettings();
		settings.setDepthScale(.1F, 3.5F);
		settings.stretchY = 48F;
		// Besides that generator, Cyberspace sets no replacer, features, cave carvers or spawns.
		registerPreset("Cyberspace", 
				new Dimension(0x000000, 10F, 293.15F, Blocks.cyber, Blocks.spring_water, 63).setLight(0xFF, 15),
				new GeneratorData().setGenerator(new GeneratorPerlin(settings))
		);
		
		// Here, and in Kyroth, Ahrd and Aasirith, addCaveGen is chained before setGenerator.
		// Thedric is the only preset using GeneratorCavern, ReplacerAltSurface, FeatureFire and
		// FeatureLava, and it adds FeatureLava twice, once with true and once with false. Its
		// spawn chain differs from the one the following hell presets share.
		registerPreset("Thedric", 
				new Dimension(0x330707, 10F, 347.15F, Blocks.hellrock, Blocks.lava, 63).setLight(2).enableDenseFog(),
				new GeneratorData().addCaveGen(new CaveGenBigCaves()).setGenerator(new GeneratorCavern())
				.setReplacer(new ReplacerAltSurface(Blocks.gravel, Blocks.hell_sand))
				.addFeatures(
					new FeatureMushroom(Blocks.mushroom, 1, true), 
					new FeatureMushroom(Blocks.poisonous_mushroom, 1, true), 
					new FeatureFire(10), 
					new FeatureOres(Blocks.quartz_ore_hellrock, 16, 0, 14, 10, 118, false), 
					new FeatureLava(Blocks.flowing_lava, 16, true), 
					new FeatureLava(Blocks.flowing_lava, 8, false)
				).addSpawn(Races.fire_demon, 50, 4, 4).addSpawn(Races.tiefling, 100, 4, 4).addSpawn(Races.blood_elf, 10, 1, 2).addSpawn(Races.metalhead_a, 1, 1, 1)
		);
		
		// Its four-call spawn chain is repeated literally in Ahrd, Mizorath, Dargoth and Aasirith,
		// so any change to that table has to be made in each copy.
		registerPreset("Kyroth", 
				new Dimension(0x990000, 10F, 387.15F, Blocks.hellrock, Blocks.lava, 64).setLight(3),
				new GeneratorData().addCaveGen(new CaveGenBigCaves()).setGenerator(new GeneratorSimple())
				.setReplacer(new ReplacerAltBiome(Blocks.obsidian, Blocks.hell_sand))
				.addFeatures(
					new FeatureLakes(Blocks.lava, null, null, 4, 8, 255, false), 
					new FeatureLiquids(Blocks.flowing_lava, 40, 8, 255, true)
				).addSpawn(Races.fire_demon, 50, 4, 4).addSpawn(Races.tiefling, 100, 4, 4).addSpawn(Races.blood_elf, 50, 2, 10).addSpawn(10, 1, 1, Races.wei_wuxian, Races.luo_binghe)
		);
		
		// The lake feature passes hell_sand in both block slots, the same block given to its
		// one-block ReplacerAltSimple.
		registerPreset("Ahrd", 
				new Dimension(0xCC0000, 10F, 467.15F, Blocks.hellrock, Blocks.lava, 63).setLight(15),
				new GeneratorData().addCaveGen(new CaveGenBigCaves()).setGenerator(new GeneratorPerlin(1F, 0.5F))
				.setReplacer(new ReplacerAltSimple(AltGenType.NORMAL, Blocks.hell_sand))
				.addFeatures(
					new FeatureLakes(Blocks.lava, Blocks.hell_sand, Blocks.hell_sand, 2, 8, 255, false), 
					new FeatureLiquids(Blocks.flowing_lava, 80, 8, 255, true)
				).addSpawn(Races.fire_demon, 50, 4, 4).addSpawn(Races.tiefling, 100, 4, 4).addSpawn(Races.blood_elf, 50, 2, 10).addSpawn(10, 1, 1, Races.wei_wuxian, Races.luo_binghe)
		);
		
		// Mizorath and Dargoth share the same generator, replacer and spawn chain, and neither
		// adds features or cave carvers. Both pass a negative first argument to GeneratorPerlin.
		registerPreset("Mizorath", 
				new Dimension(0xFF0000, 10F, 1067.15F, Blocks.hellrock, Blocks.blood, 63).setLight(15),
				new GeneratorData().setGenerator(new GeneratorPerlin(-.2F, 0.1F))
				.setReplacer(new ReplacerAltSimple(AltGenType.NORMAL, Blocks.hell_sand))
				.addSpawn(Races.fire_demon, 50, 4, 4).addSpawn(Races.tiefling, 100, 4, 4).addSpawn(Races.blood_elf, 50, 2, 10).addSpawn(10, 1, 1, Races.wei_wuxian, Races.luo_binghe)
		);
		
		// Differs from Mizorath only in its Dimension arguments, for example magma where Mizorath
		// passes blood.
		registerPreset("Dargoth", 
				new Dimension(0xFF3F0C, 10F, 1707.15F, Blocks.hellrock, Blocks.magma, 63).setLight(15),
				new GeneratorData().setGenerator(new GeneratorPerlin(-.2F, 0.1F))
				.setReplacer(new ReplacerAltSimple(AltGenType.NORMAL, Blocks.hell_sand))
				.addSpawn(Races.fire_demon, 50, 4, 4).addSpawn(Races.tiefling, 100, 4, 4).addSpawn(Races.blood_elf, 50, 2, 10).addSpawn(10, 1, 1, Races.wei_wuxian, Races.luo_binghe)
		);
		
		// ReplacerAltSimple receives ash, rock and ash. The lava lake passes rock in both block
		// slots, and the generator uses the same float pair as Luna.
		registerPreset("Aasirith", 
				new Dimension(0x191919, 10F, 2482F, Blocks.rock, Blocks.magma, 63).setLight(1),
				new GeneratorData().addCaveGen(new CaveGenBigCaves()).setGenerator(new GeneratorPerlin(0.125F, 0.05F))
				.setReplacer(new ReplacerAltSimple(AltGenType.NORMAL, Blocks.ash, Blocks.rock, Blocks.ash))
				.addFeatures(
					new FeatureLakes(Blocks.lava, Blocks.rock, Blocks.rock, 2, 8, 255, false), 
					new FeatureLiquids(Blocks.flowing_lava, 80, 8, 255, true)
				).addSpawn(Races.fire_demon, 50, 4, 4).addSpawn(Races.tiefling, 100, 4, 4).addSpawn(Races.blood_elf, 50, 2, 10).addSpawn(10, 1, 1, Races.wei_wuxian, Races.luo_binghe)
		);
		
		// Last entry registered. The Dimension gets air as its base block and 4 as its last
		// argument. It calls enableDayLight instead of the enableSkyDayLight used by other
		// presets, and it omits the third setOrbitRotation argument that Terra passes.
		// GeneratorFlat receives blocks and a count here, unlike Saturn's no-argument form.
		registerPreset("Flachwelt", 
				new Dimension(0xC0D8FF, 9.81F, 279.15F, BlockMap.air, Blocks.water,  4).setClouds(CloudType.NORMAL, 0xFFFFFF, 192F).setSky(0x7AA7FF, 0.5F, 0F, 0xFF7F00, 0xFFFFFF).setOrbitRotation(0x85C2C0, 0x5DC0).enableDayLight(), 
				new GeneratorData().setGenerator(new GeneratorFlat(Blocks.hard_rock, 2, Blocks.dirt, Blocks.grass))
				.addSpawn(Races.arachnoid, 100, 4, 4).addSpawn(Races.horse, 5, 2, 6)
		);
    }
}
