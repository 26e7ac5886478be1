/*
 * Builds the server's block registry once, when the class is first initialized, and exposes a
 * chosen set of blocks as typed constants. The static block adds blocks to BlockMap in the order
 * of its register calls. Helpers add each base block's companions: its slab and stairs, the
 * flowing form of a liquid, or the lit form of a furnace or torch. Many blocks take earlier ones
 * as constructor arguments or look them up with get, so a block must be registered above every
 * line that uses it. Only after the last registration and the state setup are the final fields
 * bound by name, and a wrong or repeated name throws during class initialization.
 */
package server.init;

import common.assets.TextureAnimInfo;
import common.assets.TextureAnimation;
import common.data.CheatTab;
import common.data.Color;
import common.data.DisplayType;
import common.data.Equipment;
import common.log.Log;
import common.util.Pair;


import server.block.Block;
import server.block.BlockDynamicLiquid;
import server.block.BlockFalling;
import server.block.BlockFire;
import server.block.BlockLiquid;
import server.block.BlockStairs;
import server.block.BlockStaticLiquid;
import server.block.artificial.BlockAnvil;
import server.block.artificial.BlockBed;
import server.block.artificial.BlockBookshelf;
import server.block.artificial.BlockCarpet;
import server.block.artificial.BlockCrucible;
import server.block.artificial.BlockDecorative;
import server.block.artificial.BlockFence;
import server.block.artificial.BlockFloorPortal;
import server.block.artificial.BlockFlowerPot;
import server.block.artificial.BlockGlass;
import server.block.artificial.BlockLadder;
import server.block.artificial.BlockMetalBlock;
import server.block.artificial.BlockMossy;
import server.block.artificial.BlockPane;
import server.block.artificial.BlockPillar;
import server.block.artificial.BlockPortal;
import server.block.artificial.BlockPortalFrame;
import server.block.artificial.BlockSkull;
import server.block.artificial.BlockSlab;
import server.block.artificial.BlockStainedGlass;
import server.block.artificial.BlockStainedGlassPane;
import server.block.artificial.BlockTable;
import server.block.artificial.BlockWall;
import server.block.artificial.BlockWool;
import server.block.foliage.BlockBlackenedSoil;
import server.block.foliage.BlockBlueShroom;
import server.block.foliage.BlockCactus;
import server.block.foliage.BlockCrops;
import server.block.foliage.BlockDoublePlant;
import server.block.foliage.BlockDryLeaves;
import server.block.foliage.BlockFlower;
import server.block.foliage.BlockGrass;
import server.block.foliage.BlockLeaves;
import server.block.foliage.BlockLilyPad;
import server.block.foliage.BlockLog;
import server.block.foliage.BlockMushroom;
import server.block.foliage.BlockMycel;
import server.block.foliage.BlockReed;
import server.block.foliage.BlockSapling;
import server.block.foliage.BlockShrub;
import server.block.foliage.BlockSoulGrass;
import server.block.foliage.BlockSwamp;
import server.block.foliage.BlockTallGrass;
import server.block.foliage.BlockTianSoil;
import server.block.foliage.BlockVine;
import server.block.natural.BlockBlackFire;
import server.block.natural.BlockBlackenedDirt;
import server.block.natural.BlockBlackenedStone;
import server.block.natural.BlockClay;
import server.block.natural.BlockColoredClay;
import server.block.natural.BlockCompressable;
import server.block.natural.BlockDirt;
import server.block.natural.BlockGravel;
import server.block.natural.BlockHardRock;
import server.block.natural.BlockHardenedClay;
import server.block.natural.BlockHellRock;
import server.block.natural.BlockHellSand;
import server.block.natural.BlockIce;
import server.block.natural.BlockLightStone;
import server.block.natural.BlockMetalOre;
import server.block.natural.BlockObsidian;
import server.block.natural.BlockOre;
import server.block.natural.BlockPackedIce;
import server.block.natural.BlockPlantSoil;
import server.block.natural.BlockSand;
import server.block.natural.BlockSnow;
import server.block.natural.BlockSnowBlock;
import server.block.natural.BlockSoulFire;
import server.block.natural.BlockStone;
import server.block.natural.BlockWeb;
import server.block.tech.BlockActiveDisplay;
import server.block.tech.BlockButton;
import server.block.tech.BlockChest;
import server.block.tech.BlockDoor;
import server.block.tech.BlockFenceGate;
import server.block.tech.BlockFurnace;
import server.block.tech.BlockInactiveDisplay;
import server.block.tech.BlockLitTorch;
import server.block.tech.BlockLogicGateInput;
import server.block.tech.BlockLogicGateOutput;
import server.block.tech.BlockNuke;
import server.block.tech.BlockPressurePlate;
import server.block.tech.BlockRail;
import server.block.tech.BlockSpawner;
import server.block.tech.BlockStandingSign;
import server.block.tech.BlockTNT;
import server.block.tech.BlockToggleableLight;
import server.block.tech.BlockTrap;
import server.block.tech.BlockTrapDoor;
import server.block.tech.BlockUnlitTorch;
import server.block.tech.BlockWallSign;
import server.block.tech.BlockWarpChest;
import server.util.Strings;
import server.world.PortalType;

/**
 * Holds every block that the code names as a static field. The static initializer maps all blocks
 * in BlockMap, air first, gives their states ids and then binds the fields by registry name. It
 * runs before Items, whose block items are made from the finished block list.
 */
public abstract class Blocks {

    /**
     * Registry names of the ground blocks that carry a copy of every ore. The base name ends each
     * ore name, e.g. "iron_ore_stone"; BlockOre.getByType needs every ore on every base.
     */
    private static final String[] ORE_BASES = new String[] {"stone", "rock", "hellrock", "blackened_stone", "tian", "dirt", "packed_ice"};

    /**
     * Each field is a blank static final, so Java requires exactly one assignment in the static
     * block; adding a field without a matching get line does not compile.
     */
    public static final Block stone;
    public static final Block rock;
    public static final Block hard_rock;
    public static final Block moon_rock;
    public static final Block hellrock;
    public static final Block blackened_stone;
    public static final Block blackened_quarrystone;
    public static final Block quarrystone;
    public static final Block mossy_quarrystone;
    public static final Block obsidian;
    public static final Block tian;
    public static final Block cyber;
    public static final Block quartz_block;
    public static final Block quartz_carved;
    /**
     * The static type is BlockSlab, so the block registered as quartz_slab must really be a
     * BlockSlab, which registerSlabStairs creates; otherwise the assignment below throws
     * ClassCastException.
     */
    public static final BlockSlab quartz_slab;
    public static final Block sand;
    public static final Block red_sand;
    public static final Block sandstone;
    public static final Block gravel;
    public static final Block clay;
    public static final Block hardened_clay;
    public static final Block beige_clay;
    public static final Block dark_brown_clay;
    public static final Block dark_red_clay;
    public static final Block light_brown_clay;
    public static final Block light_gray_clay;
    public static final Block orange_clay;
    public static final Block white_clay;
    public static final Block dirt;
    public static final Block blackened_dirt;
    /**
     * Typed fields like this one are narrowed by the unchecked cast in get, so "soil" has to be
     * registered with a BlockPlantSoil instance, as it is in the Natur section.
     */
    public static final BlockPlantSoil soil;
    public static final BlockGrass grass;
    public static final BlockSwamp swamp;
    public static final BlockMycel mycel;
    public static final BlockBlackenedSoil blackened_soil;
    public static final BlockTianSoil tian_soil;
    public static final Block hell_sand;
    public static final Block ash;
    public static final Block snow;
    /**
     * snow is the full BlockSnowBlock and snow_layer the BlockSnow; their field types follow the
     * classes used at registration.
     */
    public static final BlockSnow snow_layer;
    public static final Block packed_ice;
    /**
     * Named "coal_block" because compression level 0 of an ore gets no numeric suffix.
     */
    public static final Block coal_block;

    /**
     * The three fire fields are BlockFire although soul_fire and black_fire are registered with
     * BlockSoulFire and BlockBlackFire; the assignment therefore only works if those classes
     * extend BlockFire.
     */
    public static final BlockFire fire;
    public static final BlockFire soul_fire;
    public static final BlockFire black_fire;

    /**
     * Every liquid's still form is registered under its plain name and typed BlockStaticLiquid;
     * the flowing form carries the "flowing_" prefix and is typed BlockDynamicLiquid.
     */
    public static final BlockStaticLiquid water;
    public static final BlockDynamicLiquid flowing_water;
    public static final BlockStaticLiquid lava;
    public static final BlockDynamicLiquid flowing_lava;
    public static final BlockStaticLiquid acid;
    public static final BlockDynamicLiquid flowing_acid;
    public static final BlockStaticLiquid spring_water;
    public static final BlockDynamicLiquid flowing_spring_water;
    public static final BlockStaticLiquid swamp_water;
    public static final BlockStaticLiquid blood;
    public static final BlockStaticLiquid goo;
    public static final BlockStaticLiquid magma;
    public static final BlockStaticLiquid hydrogen;
    /**
     * For milk only the flowing form has a field; the still "milk" block exists in BlockMap but is
     * reached by name.
     */
    public static final BlockDynamicLiquid flowing_milk;

    /**
     * The log, leaves, planks and oak_slab fields come from the wood loop, whose names are built
     * as "<wood>_log", "<wood>_leaves_<type>", "<wood>_planks" and "<wood>_slab".
     */
    public static final BlockLog oak_log;
    public static final BlockLog spruce_log;
    public static final BlockLog birch_log;
    public static final BlockLog jungle_log;
    public static final BlockLog mars_log;
    public static final BlockLog dark_oak_log;
    public static final BlockLog cherry_log;
    public static final BlockLog maple_log;
    public static final BlockLog tian_wood_log;
    public static final BlockLog black_wood_log;
    public static final BlockLog swamp_oak_log;
    /**
     * The suffix "spring" has to be one of the LeavesType names, because the wood loop registers
     * one leaves block per LeavesType.VALUES entry.
     */
    public static final BlockLeaves oak_leaves_spring;
    public static final BlockLeaves spruce_leaves_spring;
    public static final BlockLeaves birch_leaves_spring;
    public static final BlockLeaves jungle_leaves_spring;
    public static final BlockLeaves mars_leaves_spring;
    public static final BlockLeaves dark_oak_leaves_spring;
    public static final BlockLeaves cherry_leaves_spring;
    public static final BlockLeaves maple_leaves_spring;
    public static final BlockLeaves tian_wood_leaves_spring;
    public static final BlockLeaves black_wood_leaves_spring;
    public static final BlockLeaves swamp_oak_leaves_spring;
    public static final Block dry_leaves;
    public static final Block oak_planks;
    public static final Block dark_oak_planks;
    public static final BlockSlab oak_slab;

    /**
     * tallgrass, fern and swamp_grass are all BlockTallGrass instances built on the shared shrub
     * block.
     */
    public static final BlockTallGrass tallgrass;
    public static final BlockTallGrass fern;
    public static final BlockTallGrass swamp_grass;
    /**
     * These two names are produced by BlockDoublePlant.PlantType.getName() in the plant loop, not
     * written out in the registration code.
     */
    public static final BlockDoublePlant large_tallgrass;
    public static final BlockDoublePlant large_fern;
    /**
     * Flower names come from BlockFlower.FlowerType.getName(); the flowerpot list further down
     * asks for the same four names with get.
     */
    public static final BlockFlower dandelion;
    public static final BlockFlower rose;
    public static final BlockFlower swamp_orchid;
    public static final BlockFlower black_lotus;
    public static final BlockMushroom mushroom;
    public static final BlockMushroom poisonous_mushroom;
    public static final BlockBlueShroom blue_mushroom;
    public static final BlockShrub shrub;
    public static final BlockCactus cactus;
    public static final BlockReed reeds;
    public static final BlockLilyPad waterlily;
    public static final BlockCrops crops;
    public static final BlockVine vine;
    public static final BlockVine swamp_vine;

    /**
     * glass_pane is a BlockPane but kept as a plain Block field, so callers reach no BlockPane
     * methods through it.
     */
    public static final Block glass_pane;
    /**
     * The colored names come from the Color loop, "<color>_glass_pane" and "<color>_carpet"; they
     * resolve only if Color.VALUES contains colors with these names.
     */
    public static final Block violet_glass_pane;
    public static final Block beige_carpet;
    public static final Block dark_gray_carpet;
    public static final BlockTrapDoor wood_trapdoor;
    public static final Block ladder;
    /**
     * The crucible field holds the block registered with a null liquid; the liquid-filled ones are
     * only in BlockMap as "crucible_<liquid>".
     */
    public static final BlockCrucible crucible;
    public static final Block portal_frame;
    public static final Block floor_portal;

    /**
     * Ore names are "<ore>_ore_<base>", and the ore loops put every ore type on every entry of
     * ORE_BASES, so e.g. coal appears on both stone and rock.
     */
    public static final BlockOre coal_ore_stone;
    public static final BlockOre coal_ore_rock;
    public static final BlockOre cinnabar_ore_stone;
    public static final BlockOre lapis_ore_stone;
    public static final BlockOre emerald_ore_stone;
    public static final BlockOre ruby_ore_stone;
    public static final BlockOre charged_ore_stone;
    public static final BlockOre diamond_ore_stone;
    /**
     * packed_ice is one of ORE_BASES, which is why a diamond ore on packed ice exists.
     */
    public static final BlockOre diamond_ore_packed_ice;
    public static final BlockOre thetium_ore_dirt;
    public static final BlockOre thetium_ore_tian;
    public static final BlockOre ardite_ore_rock;
    public static final BlockOre gyriyn_ore_dirt;
    public static final BlockOre gyriyn_ore_tian;
    public static final BlockOre nichun_ore_rock;
    /**
     * BlockMetalOre fields must name MetalType ores; names from OreType or MineralType become
     * plain BlockOre and would fail the cast.
     */
    public static final BlockMetalOre iron_ore_stone;
    public static final BlockMetalOre iron_ore_rock;
    public static final BlockMetalOre copper_ore_stone;
    public static final BlockMetalOre copper_ore_rock;
    public static final BlockMetalOre tin_ore_stone;
    public static final BlockMetalOre aluminium_ore_stone;
    public static final BlockMetalOre lead_ore_stone;
    public static final BlockMetalOre lead_ore_rock;
    public static final BlockMetalOre nickel_ore_stone;
    public static final BlockMetalOre zinc_ore_stone;
    public static final BlockMetalOre lithium_ore_stone;
    public static final BlockMetalOre tungsten_ore_stone;
    public static final BlockMetalOre magnesium_ore_stone;
    public static final BlockMetalOre silicon_ore_stone;
    public static final BlockMetalOre titanium_ore_stone;
    public static final BlockMetalOre vanadium_ore_stone;
    public static final BlockMetalOre chrome_ore_stone;
    public static final BlockMetalOre platinum_ore_stone;
    public static final BlockMetalOre gold_ore_stone;
    public static final BlockMetalOre gold_ore_rock;
    public static final BlockMetalOre cobalt_ore_stone;
    public static final BlockMetalOre palladium_ore_stone;
    public static final BlockMetalOre silver_ore_stone;
    /**
     * The metal name and the base name both contain underscores, so "black_metal" plus "_ore_"
     * plus "blackened_stone" can only be split by knowing the MetalType names.
     */
    public static final BlockMetalOre black_metal_ore_blackened_stone;
    /**
     * Typed BlockOre, which both the OreType loop and the MineralType loop create, unlike the
     * BlockMetalOre loop.
     */
    public static final BlockOre quartz_ore_hellrock;

    static {
        //	@formatter:off

        //	Luft erhält die ID 0, so wie beim Client
        BlockMap.map("air", BlockMap.air);

        //	Gestein
        Block baseStone = register("stone",      new BlockStone().setDisplay("Stein"));
        // baseQuarry is kept in a variable because later calls take it by reference: its wall, its
        // mossy form, the lava mix blocks and the trap.
        Block baseQuarry = register("quarrystone",    new Block().setDisplay("Bruchstein").setTab(CheatTab.ROCK).setMiningTool(Equipment.PICKAXE, 0));
        registerSlabStairs("quarrystone", baseQuarry, "Bruchsteinstufe", "Bruchsteintreppe");
        // The wall takes the base block object, so it must be registered after quarrystone.
        register("quarrystone_wall",                   new BlockWall(baseQuarry).setDisplay("Bruchsteinmauer"));
        // BlockMossy takes the unmossed block; the mossy form gets its own slab, stairs and wall
        // just below.
        Block mossyQuarry = register("mossy_quarrystone", new BlockMossy(baseQuarry).setDisplay("Bemooster Bruchstein"));
        registerSlabStairs("mossy_quarrystone", mossyQuarry, "Bemooste Bruchsteinstufe", "Bemooste Bruchsteintreppe");
        register("mossy_quarrystone_wall",             new BlockWall(mossyQuarry).setDisplay("Bemooste Bruchsteinmauer"));
        // stonebrick has no wall of its own; only its slab, stairs and mossy form follow.
        Block stonebrick = register("stonebrick",      new Block().setDisplay("Steinziegel").setTab(CheatTab.BLOCKS).setMiningTool(Equipment.PICKAXE, 0));
        registerSlabStairs("stonebrick", stonebrick, "Steinziegelstufe", "Steinziegeltreppe");
        Block mossyBrick = register("mossy_stonebrick", new BlockMossy(stonebrick).setDisplay("Bemooste Steinziegel"));
        registerSlabStairs("mossy_stonebrick", mossyBrick, "Bemooste Steinziegelstufe", "Bemooste Steinziegeltreppe");
        // The stone slab and stairs come after the brick group; only the order of entry into
        // BlockMap changes, not the names.
        registerSlabStairs("stone", baseStone, "Steinstufe", "Steintreppe");
        // rock is one of ORE_BASES, so its variable is not needed later; the ore loop fetches it
        // again with get.
        Block baseRock = register("rock",                  new Block().setDisplay("Fels").setTab(CheatTab.ROCK).setMiningTool(Equipment.PICKAXE, 0));
        registerSlabStairs("rock", baseRock, "Felsstufe", "Felstreppe");
        Block smoothRock = register("smooth_rock",     new Block().setDisplay("Glatter Fels").setTab(CheatTab.BLOCKS).setMiningTool(Equipment.PICKAXE, 0));
        registerSlabStairs("smooth_rock", smoothRock, "Glatte Felsstufe", "Glatte Felstreppe");
        // BlockHardRock gets no setMiningTool call here, unlike the plain Block rocks around it.
        Block hardRock = register("hard_rock",         new BlockHardRock().setDisplay("Harter Fels").setTab(CheatTab.ROCK));
        registerSlabStairs("hard_rock", hardRock, "Harte Felsstufe", "Harte Felstreppe");
        // Mining level 1 and the slime sound are set on the base; registerSlabStairs copies tool
        // and sound to the slab and stairs.
        Block cellRock = register("cell_rock",         new Block().setDisplay("Zellgestein").setTab(CheatTab.ROCK).setMiningTool(Equipment.PICKAXE, 1).setSound(SoundsAll.SLIME));
        registerSlabStairs("cell_rock", cellRock, "Zellgesteinstufe", "Zellgesteintreppe");
        Block moonRock = register("moon_rock",         new Block().setDisplay("Mondgestein").setTab(CheatTab.ROCK).setMiningTool(Equipment.PICKAXE, 1));
        registerSlabStairs("moon_rock", moonRock, "Mondgesteinstufe", "Mondgesteintreppe");
        // hellrock is held for the magma mix blocks and one pentagram, and is also an ore base.
        Block baseHellrock = register("hellrock",          new BlockHellRock().setDisplay("Höllenstein"));
        registerSlabStairs("hellrock", baseHellrock, "Höllensteinstufe", "Höllensteintreppe");
        Block darkStone = register("blackened_stone",  new BlockBlackenedStone().setDisplay("Schwarzstein"));
        registerSlabStairs("blackened_stone", darkStone, "Schwarzsteinstufe", "Schwarzsteintreppe");
        Block darkQuarry = register("blackened_quarrystone", new Block().setDisplay("Schwarzer Bruchstein").setTab(CheatTab.ROCK).setMiningTool(Equipment.PICKAXE, 0));
        registerSlabStairs("blackened_quarrystone", darkQuarry, "Schwarze Bruchsteinstufe", "Schwarze Bruchsteintreppe");
        // baseObsidian is reused by the lava mix blocks and a pentagram.
        Block baseObsidian = register("obsidian",          new BlockObsidian().setDisplay("Obsidian"));
        registerSlabStairs("obsidian", baseObsidian, "Obsidianstufe", "Obsidiantreppe");
        // tian needs pickaxe level 2; tian_soil below repeats that level and is built on this
        // block.
        Block baseTian = register("tian",                  new Block().setDisplay("Tian").setTab(CheatTab.ROCK).setMiningTool(Equipment.PICKAXE, 2));
        registerSlabStairs("tian", baseTian, "Tianstufe", "Tiantreppe");
        // cheese is mined with a shovel and can burn; the two setFlammable numbers pass through
        // unexplained here.
        Block cheese = register("cheese",              new Block().setDisplay("Mondkäse").setTab(CheatTab.NATURE).setMiningTool(Equipment.SHOVEL).setFlammable(5, 10));
        registerSlabStairs("cheese", cheese, "Mondkäsestufe", "Mondkäsetreppe");
        Block baseSandstone = register("sandstone",        new Block().setDisplay("Sandstein").setTab(CheatTab.ROCK).setMiningTool(Equipment.PICKAXE, 0));
        registerSlabStairs("sandstone", baseSandstone, "Sandsteinstufe", "Sandsteintreppe");

        //	Natur
        register("sand",                               new BlockSand().setDisplay("Sand").setTab(CheatTab.NATURE).setMiningTool(Equipment.SHOVEL).setSound(SoundsAll.SAND));
        register("red_sand",                           new BlockSand().setDisplay("Roter Sand").setTab(CheatTab.NATURE).setMiningTool(Equipment.SHOVEL).setSound(SoundsAll.SAND));
        // Unlike sand, gravel has no setTab call in this line.
        register("gravel",                             new BlockGravel().setDisplay("Kies").setMiningTool(Equipment.SHOVEL).setSound(SoundsAll.GRAVEL));
        register("ash",                                new BlockFalling().setDisplay("Asche").setTab(CheatTab.NATURE).setMiningTool(Equipment.SHOVEL).setSound(SoundsAll.SAND));
        // clay, hardened_clay and the colored clays each get a slab and stairs named after the
        // clay.
        Block baseClay = register("clay",                  new BlockClay().setDisplay("Ton").setMiningTool(Equipment.SHOVEL).setSound(SoundsAll.GRAVEL));
        registerSlabStairs("clay", baseClay, "Tonstufe", "Tontreppe");
        Block hardClay = register("hardened_clay",     new BlockHardenedClay().setDisplay("Gebrannter Ton"));
        registerSlabStairs("hardened_clay", hardClay, "Gebrannte Tonstufe", "Gebrannte Tontreppe");
        // For each Color this registers three blocks; a color named "white" gives white_clay,
        // white_clay_slab and white_clay_stairs. getSubject is called with 1 for the block and -1
        // for slab and stairs.
        for (Color color : Color.VALUES) {
            Block colored = register(color.getName() + "_clay", new BlockColoredClay(color).setDisplay(color.getSubject(1) + " Ton"));
            registerSlabStairs(color.getName() + "_clay", colored, color.getSubject(-1) + " Tonstufe", color.getSubject(-1) + " Tontreppe");
        }
        // dirt is both a constructor argument for several soils and an ORE_BASES entry; its GRAVEL
        // sound is what the dirt ores copy.
        Block baseDirt = register("dirt",                  new BlockDirt().setDisplay("Erde").setTab(CheatTab.NATURE).setMiningTool(Equipment.SHOVEL).setSound(SoundsAll.GRAVEL));
        registerSlabStairs("dirt", baseDirt, "Erdstufe", "Erdtreppe");
        Block darkDirt = register("blackened_dirt",    new BlockBlackenedDirt().setDisplay("Schwarzerde").setMiningTool(Equipment.SHOVEL).setSound(SoundsAll.GRAVEL));
        registerSlabStairs("blackened_dirt", darkDirt, "Schwarzerdestufe", "Schwarzerdetreppe");
        // get works here only because sand was registered above; moved before that line it would
        // throw "existiert nicht".
        Block baseSand = get("sand");
        // The plant soil takes dirt as its base block.
        register("soil",                               new BlockPlantSoil(baseDirt).setDisplay("Ackerboden").setMiningTool(Equipment.SHOVEL).setSound(SoundsAll.GRAVEL));
        // Grass takes both dirt and sand, so both must already be registered.
        Block baseGrass = register("grass",                new BlockGrass(baseDirt, baseSand).setDisplay("Gras").setMiningTool(Equipment.SHOVEL).setSound(SoundsAll.GRASS));
        // Swamp takes grass as well, which makes grass a hard predecessor.
        register("swamp",                              new BlockSwamp(baseDirt, baseSand, baseGrass).setDisplay("Sumpf").setMiningTool(Equipment.SHOVEL).setSound(SoundsAll.SLIME));
        register("mycel",                              new BlockMycel(baseDirt).setDisplay("Myzel").setMiningTool(Equipment.SHOVEL).setSound(SoundsAll.GRASS));
        register("blackened_soil",                     new BlockBlackenedSoil(darkDirt).setDisplay("Schwarzgras").setMiningTool(Equipment.SHOVEL).setSound(SoundsAll.GRASS));
        // tian_soil is built on tian and uses the same pickaxe level 2.
        register("tian_soil",                          new BlockTianSoil(baseTian).setDisplay("Tianboden").setMiningTool(Equipment.PICKAXE, 2));
        register("hell_sand",                          new BlockHellSand().setDisplay("Seelensand").setMiningTool(Equipment.SHOVEL).setSound(SoundsAll.SAND));
        register("light_stone",                        new BlockLightStone().setDisplay("Glühstein").setLight(0xFFFFAF).setSound(SoundsAll.GLASS));
        register("snow",                               new BlockSnowBlock().setDisplay("Schnee").setMiningTool(Equipment.SHOVEL).setSound(SoundsAll.SNOW));
        register("snow_layer",                         new BlockSnow().setDisplay("Schneeschicht").setMiningTool(Equipment.SHOVEL).setSound(SoundsAll.SNOW));
        // packed_ice sets slipperiness 0.98 and the glass sound; as an ore base, its ores copy
        // that sound.
        register("packed_ice",                         new BlockPackedIce().setDisplay("Packeis").setMiningTool(Equipment.PICKAXE, 0).setSlipperiness(0.98F).setSound(SoundsAll.GLASS));
        register("web",                                new BlockWeb().setDisplay("Spinnennetz"));
        // The block is "slime_block" but its slab and stairs use the prefix "slime", giving
        // slime_slab and slime_stairs. The plain name "slime" is taken later by the liquid, and
        // register would throw on any clash.
        Block slime = register("slime_block",          new Block().setDisplay("Schleimblock").setTab(CheatTab.NATURE).setBounceFactor(0.8F).setSound(SoundsAll.SLIME));
        registerSlabStairs("slime", slime, "Schleimstufe", "Schleimtreppe");
        // Both slime variants are plain Block instances that differ only in bounce, motion,
        // stickiness and light settings.
        register("energized_slime_block",              new Block().setDisplay("Energetisierter Schleimblock").setTab(CheatTab.NATURE).setBounceFactor(1.5F).setLight(0x7FFF7F).setSound(SoundsAll.SLIME));
        register("liquid_slime_block",                 new Block().setDisplay("Flüssiger Schleimblock").setTab(CheatTab.NATURE).setMotionFactor(0.4F).setStickyness(0.8F).setSound(SoundsAll.SLIME));

        //	Feuer
        register("fire",                               new BlockFire().setDisplay("Feuer").setLight(0xFFD87F).addAnimated("fire_layer_0", TextureAnimation.FLAME_BASE).addAnimated("fire_layer_1", TextureAnimation.FLAME_OFFSET));
        // The soul fire layers reuse the flame animations, tinted by TextureAnimInfo.
        register("soul_fire",                          new BlockSoulFire().setDisplay("Seelenfeuer").setLight(0x7F7FFF).addAnimated("soul_fire_layer_0", new TextureAnimInfo(TextureAnimation.FLAME_BASE, 0x3F3FFF))
                .addAnimated("soul_fire_layer_1", new TextureAnimInfo(TextureAnimation.FLAME_OFFSET, 0x3F3FFF)));
        // black_fire has no setLight call, unlike the other two fires.
        register("black_fire",                         new BlockBlackFire().setDisplay("Schwarzes Feuer").addAnimated("black_fire_layer_0", new TextureAnimInfo(TextureAnimation.FLAME_BASE, 0x202020))
                .addAnimated("black_fire_layer_1", new TextureAnimInfo(TextureAnimation.FLAME_OFFSET, 0x202020)));

        //	Flüssigkeiten
        BlockStaticLiquid baseWater = registerLiquid("water", "Wasser", false, 5, 0, null);
        // lava is hot with no tint, so registerLiquid gives it the magma animations and the
        // LIQUID_POP display type.
        BlockStaticLiquid baseLava = registerLiquid("lava", "Lava", true, -30, 0xFFAF7F, null);
        // magma is hot and untinted like lava, so it gets the same magma animations.
        registerLiquid("magma", "Magma", true, 40, 0xFF4F1F, null);
        // plasma is hot but has a color, so it gets the tinted water animations while keeping the
        // hot display type LIQUID_POP.
        registerLiquid("plasma", "Plasma", true, 15, 0xBF5FFF, 0xBF5FFF);
        // From here on each liquid passes a color, so each gets tinted water animations.
        registerLiquid("spring_water", "Klares Wasser", false, 5, 0, 0x7FCFFF);
        registerLiquid("swamp_water", "Sumpfwasser", false, 10, 0, 0x4F6F2F);
        registerLiquid("acid", "Säure", false, 5, 0, 0x7FFF00);
        registerLiquid("goo", "Schleim", false, 30, 0, 0x4F1F4F);
        registerLiquid("blood", "Blut", false, 10, 0, 0x8F0000);
        registerLiquid("hydrogen", "Flüssiger Wasserstoff", false, 5, 0, 0xCFCFFF);
        registerLiquid("mercury", "Quecksilber", false, 20, 0, 0x9F9F9F);
        // nukage passes a light value as well as a color; it and the hot liquids above are the
        // only liquids here with non-zero light.
        registerLiquid("nukage", "Glühender Atommüll", false, 20, 0x00FF00, 0x20FF20);
        registerLiquid("slime", "Flüssiger Schleim", false, 30, 0, 0x4FAF4F);
        // milk is the last liquid registered, so it is the last of these entries in
        // BlockLiquid.LIQUIDS when the crucible loop runs.
        registerLiquid("milk", "Milch", false, 5, 0, 0xFFFFFF);
        // Mix blocks are passed as objects, so obsidian, quarrystone and stone must already exist.
        baseLava.setMixBlocks(baseObsidian, baseQuarry, baseStone);
        get("magma", BlockStaticLiquid.class).setMixBlocks(baseHellrock, get("ash"), baseHellrock);
        // Lava and magma use the normal fire and plasma the soul fire, all registered in the Feuer
        // section above.
        baseLava.setFireBlock(get("fire"));
        get("magma", BlockStaticLiquid.class).setFireBlock(get("fire"));
        get("plasma", BlockStaticLiquid.class).setFireBlock(get("soul_fire"));
        // Ice takes the water block object, so it comes after the liquids.
        register("ice",                                new BlockIce(baseWater, 0.0F).setDisplay("Eis"));
        // The plain crucible gets a null liquid; filled ones follow.
        register("crucible",                           new BlockCrucible(null));
        // Runs once per entry in BlockLiquid.LIQUIDS, which registerLiquid has filled above; a
        // liquid registered after this loop would get no crucible. The name uses the still form,
        // e.g. crucible_water.
        for (Pair<BlockStaticLiquid, BlockDynamicLiquid> liquid : BlockLiquid.LIQUIDS) {
            register("crucible_" + BlockMap.getName(liquid.first()), new BlockCrucible(liquid.first()));
        }

        //	Ziegel, Quarz und sonstiges Baumaterial
        Block brick = register("brick_block",          new Block().setDisplay("Ziegelsteine").setTab(CheatTab.BLOCKS).setMiningTool(Equipment.PICKAXE, 0));
        registerSlabStairs("brick", brick, "Ziegelstufe", "Ziegeltreppe");
        Block bloodBrick = register("blood_brick",     new Block().setDisplay("Blutrote Ziegel").setTab(CheatTab.BLOCKS).setMiningTool(Equipment.PICKAXE, 0));
        registerSlabStairs("blood_brick", bloodBrick, "Blutrote Ziegelstufe", "Blutrote Ziegeltreppe");
        // The fence takes the block's registry name as a string, not the block object.
        register("blood_brick_fence",                  new BlockFence("blood_brick").setDisplay("Blutroter Ziegelzaun").setMiningTool(Equipment.PICKAXE, 0));
        Block blackBrick = register("black_brick",     new Block().setDisplay("Schwarze Ziegel").setTab(CheatTab.BLOCKS).setMiningTool(Equipment.PICKAXE, 0));
        registerSlabStairs("black_brick", blackBrick, "Schwarze Ziegelstufe", "Schwarze Ziegeltreppe");
        register("black_brick_fence",                  new BlockFence("black_brick").setDisplay("Schwarzer Ziegelzaun").setMiningTool(Equipment.PICKAXE, 0));
        Block concrete = register("concrete",          new Block().setDisplay("Beton").setTab(CheatTab.BLOCKS).setMiningTool(Equipment.PICKAXE, 0));
        registerSlabStairs("concrete", concrete, "Betonstufe", "Betontreppe");
        // cyber sets light on the base; the slab and stairs copy tool, sound and tab, as
        // registerSlabStairs states.
        Block baseCyber = register("cyber",                new Block().setDisplay("Cyber-Block").setTab(CheatTab.BLOCKS).setMiningTool(Equipment.PICKAXE, 1).setLight(0x3F3FFF));
        registerSlabStairs("cyber", baseCyber, "Cyber-Stufe", "Cyber-Treppe");
        // Each FloorType gives three blocks named from floor.name; a display of "X" becomes "X
        // (Stufe)" and "X (Treppe)".
        for (FloorType floor : FloorType.values()) {
            Block tiles = register(floor.name,         new Block().setDisplay(floor.display).setTab(CheatTab.BLOCKS).setMiningTool(Equipment.PICKAXE, 0));
            registerSlabStairs(floor.name, tiles, floor.display + " (Stufe)", floor.display + " (Treppe)");
        }
        // Each MineralType gives seven blocks: <name>_block, <name>_slab, <name>_stairs,
        // <name>_carved with its own slab and stairs, and <name>_pillar. The slab is named from
        // the bare mineral name, not from "<name>_block".
        for (MineralType mineral : MineralType.values()) {
            Block block = register(mineral.name + "_block", new Block().setDisplay(mineral.displayBlock).setTab(CheatTab.BLOCKS).setMiningTool(Equipment.PICKAXE, 0));
            registerSlabStairs(mineral.name, block, mineral.displaySlab, mineral.displayStairs);
            Block carved = register(mineral.name + "_carved", new Block().setDisplay(mineral.displayCarved).setTab(CheatTab.BLOCKS).setMiningTool(Equipment.PICKAXE, 0));
            registerSlabStairs(mineral.name + "_carved", carved, mineral.displayCarvedSlab, mineral.displayCarvedStairs);
            // The pillar gets null as its constructor argument, as do the wood trunks.
            register(mineral.name + "_pillar",         new BlockPillar(null).setDisplay(mineral.displayPillar).setTab(CheatTab.BLOCKS).setMiningTool(Equipment.PICKAXE, 0));
        }

        //	Farbige Blöcke
        register("glass",                              new BlockGlass().setDisplay("Glas").setSound(SoundsAll.GLASS));
        // The texture names are passed as strings; the numeric and boolean flags are BlockPane
        // settings not shown here.
        register("glass_pane",                         new BlockPane(2, false, "glass", "glass_pane", false, true, true).setDisplay("Glasscheibe").setSound(SoundsAll.GLASS));
        // metal_bars is later named as text by metal_button.
        register("metal_bars",                         new BlockPane(2, true, "metal_bars", "metal_bars", true, false, true).setDisplay("Metallgitter").setMiningTool(Equipment.PICKAXE, 0).setSound(SoundsAll.METAL));
        // Each Color adds six blocks: wool with its slab and stairs, carpet, stained glass and
        // stained pane. getSubject is called with -1, 1 or 0 depending on the noun.
        for (Color color : Color.VALUES) {
            Block wool = register(color.getName() + "_wool", new BlockWool(color).setDisplay(color.getSubject(-1) + " Wolle").setSound(SoundsAll.CLOTH));
            registerSlabStairs(color.getName() + "_wool", wool, color.getSubject(-1) + " Wollstufe", color.getSubject(-1) + " Wolltreppe");
            register(color.getName() + "_carpet",      new BlockCarpet(color).setDisplay(color.getSubject(1) + " Teppich").setSound(SoundsAll.CLOTH));
            register(color.getName() + "_glass",       new BlockStainedGlass(color).setDisplay(color.getSubject(0) + " Glas").setSound(SoundsAll.GLASS));
            register(color.getName() + "_glass_pane",  new BlockStainedGlassPane(color).setDisplay(color.getSubject(-1) + " Glasscheibe").setSound(SoundsAll.GLASS));
        }

        //	Pflanzen
        BlockShrub baseShrub = register("shrub",       new BlockShrub());
        baseShrub.setDisplay("Busch").setSound(SoundsAll.GRASS);
        // All three tall grasses take the shrub block.
        register("tallgrass",                          new BlockTallGrass(baseShrub).setDisplay("Gras").setSound(SoundsAll.GRASS));
        register("fern",                               new BlockTallGrass(baseShrub).setDisplay("Farn").setSound(SoundsAll.GRASS));
        register("swamp_grass",                        new BlockTallGrass(baseShrub).setDisplay("Sumpfgras").setSound(SoundsAll.GRASS));
        // One block per PlantType, with name and display taken from the type.
        for (BlockDoublePlant.PlantType type : BlockDoublePlant.PlantType.values()) {
            register(type.getName(),                   new BlockDoublePlant(type, baseShrub).setDisplay(type.getDisplay()).setSound(SoundsAll.GRASS));
        }
        // One block per FlowerType; these are the names the flowerpot list asks for.
        for (BlockFlower.FlowerType type : BlockFlower.FlowerType.values()) {
            register(type.getName(),                   new BlockFlower(type, baseShrub).setDisplay(type.getDisplay()).setSound(SoundsAll.GRASS));
        }
        // mushroom and poisonous_mushroom are both BlockMushroom; in this code they differ only in
        // name and display.
        register("mushroom",                           new BlockMushroom().setDisplay("Pilz").setSound(SoundsAll.GRASS));
        register("poisonous_mushroom",                 new BlockMushroom().setDisplay("Giftpilz").setSound(SoundsAll.GRASS));
        // Only the blue mushroom is given light.
        register("blue_mushroom",                      new BlockBlueShroom().setDisplay("Blauer Pilz").setLight(0x1F1FCF).setSound(SoundsAll.GRASS));
        register("soul_grass",                         new BlockSoulGrass().setDisplay("Seelengras").setSound(SoundsAll.GRASS));
        register("cactus",                             new BlockCactus().setDisplay("Kaktus").setSound(SoundsAll.CLOTH));
        register("reeds",                              new BlockReed().setDisplay("Zuckerrohr").setSound(SoundsAll.GRASS));
        register("waterlily",                          new BlockLilyPad().setDisplay("Seerosenblatt").setSound(SoundsAll.GRASS));
        register("crops",                              new BlockCrops().setDisplay("Karotten").setSound(SoundsAll.GRASS));
        register("vine",                               new BlockVine().setDisplay("Ranken").setSound(SoundsAll.GRASS));
        register("swamp_vine",                         new BlockVine().setDisplay("Sumpfranken").setSound(SoundsAll.GRASS));
        register("dry_leaves",                         new BlockDryLeaves().setDisplay("Vertrocknetes Laub").setSound(SoundsAll.GRASS));

        //	Holz
        for (WoodType wood : WoodType.values()) {
            String name = wood.getName();
            // Planks, trunk, fence and ladder share a fuel amount of 300.
            Block planks = register(name + "_planks",  new Block().setDisplay(wood.getDisplay() + "holzbretter").setTab(CheatTab.WOOD).setMiningTool(Equipment.AXE)
                    .setFlammable(5, 20).setFuelAmount(300).setSound(SoundsAll.WOOD));
            // The log is registered bare so the variable stays a BlockLog; setDisplay and setDrop
            // follow on the same object.
            BlockLog log = register(name + "_log",     new BlockLog(wood));
            log.setDisplay(wood.getDisplay() + "holz").setSound(SoundsAll.WOOD);
            // The log's drop is set to the planks block registered just above, so planks must come
            // first.
            log.setDrop(planks);
            // Names are "<wood>_leaves_<type>", e.g. oak_leaves_spring for the field of that name.
            for (LeavesType type : LeavesType.VALUES) {
                register(name + "_leaves_" + type.getName(), new BlockLeaves(wood, type).setDisplay(wood.getDisplay() + "laub (" + type.getDisplay() + ")").setSound(SoundsAll.GRASS));
            }
            // Saplings take the shrub block, like the tall grasses and flowers.
            register(name + "_sapling",                new BlockSapling(wood, baseShrub).setDisplay(wood.getDisplay() + "setzling").setSound(SoundsAll.GRASS));
            register(name + "_trunk",                  new BlockPillar(null).setDisplay(wood.getDisplay() + "stamm").setTab(CheatTab.WOOD).setMiningTool(Equipment.AXE)
                    .setFlammable(5, 5).setFuelAmount(300).setSound(SoundsAll.WOOD));
            // The prefix is the wood name, so the results are e.g. oak_slab and oak_stairs, not
            // oak_planks_slab.
            registerSlabStairs(name, planks, wood.getDisplay() + "holzstufe", wood.getDisplay() + "holztreppe");
            // The fence names its planks by the string "<wood>_planks", matching the name
            // registered at the top of this loop.
            register(name + "_fence",                  new BlockFence(name + "_planks").setDisplay(wood.getDisplay() + "holzzaun").setMiningTool(Equipment.AXE)
                    .setFlammable(5, 20).setFuelAmount(300).setSound(SoundsAll.WOOD));
            register(name + "_fence_gate",             new BlockFenceGate(wood).setDisplay(wood.getDisplay() + "holzzauntor").setMiningTool(Equipment.AXE).setSound(SoundsAll.WOOD));
        }
        // Read back after the loop because the planks were only held in loop variables; bookshelf
        // and the wooden pressure plate need it.
        Block oakPlanks = get("oak_planks");

        //	Erze (jede Erzart auf jedem Grundblock)
        for (String baseName : ORE_BASES) {
            // get throws if a base name is misspelled or its block has not been registered yet.
            Block base = get(baseName);
            for (OreType ore : OreType.values()) {
                // The tool level comes from getOreLevel; a material harvest level of 3 gives
                // pickaxe level 2. The sound is copied from the base block, e.g. the dirt ores
                // take the GRAVEL sound set on dirt.
                register(ore.name + "_ore_" + baseName, new BlockOre(base, ore).setDisplay(ore.display + "erz").setMiningTool(Equipment.PICKAXE, getOreLevel(ore.material.getHarvestLevel()))
                        .setSound(base.getSound()));
            }
            for (MetalType metal : MetalType.values()) {
                // Metal ores use BlockMetalOre but follow the same naming, level and sound rules
                // as the other ores.
                register(metal.name + "_ore_" + baseName, new BlockMetalOre(base, metal).setDisplay(metal.display + "erz").setMiningTool(Equipment.PICKAXE, getOreLevel(metal.material.getHarvestLevel()))
                        .setSound(base.getSound()));
            }
            for (MineralType mineral : MineralType.values()) {
                // Mineral ores always use pickaxe level 1 and take their display from displayOre
                // instead of appending "erz".
                register(mineral.name + "_ore_" + baseName, new BlockOre(base, mineral).setDisplay(mineral.displayOre).setMiningTool(Equipment.PICKAXE, 1).setSound(base.getSound()));
            }
        }
        // Compressed ore blocks are made only for OreType, and each ore gets as many levels as
        // getCompressability returns.
        for (OreType ore : OreType.values()) {
            // Compression level 0 is "<ore>_block", higher levels append their number, e.g.
            // "coal_block_2".
            for (int z = 0; z < ore.getCompressability(); z++) {
                // The second argument is true only for ores with fuel; the fuel amount is nine
                // times the ore's fuel, so a fuel of 100 gives 900.
                register(ore.name + "_block" + (z == 0 ? "" : "_" + (z + 1)), new BlockCompressable(ore, ore.getFuel() > 0, z).setDisplay(ore.display + "block")
                        .setFuelAmount(ore.getFuel() * 9));
            }
        }
        // One block per metal, named "<metal>_block", with no compression levels.
        for (MetalType metal : MetalType.values()) {
            register(metal.name + "_block",            new BlockMetalBlock(metal).setDisplay(metal.display + "block"));
        }

        //	Dekoration
        register("bookshelf",                          new BlockBookshelf(oakPlanks).setDisplay("Bücherregal").setMiningTool(Equipment.AXE));
        register("ladder",                             new BlockLadder().setDisplay("Leiter").setMiningTool(Equipment.AXE).setFlammable(5, 20).setFuelAmount(300).setSound(SoundsAll.WOOD));
        // The bed gets no display name or tool in this line.
        register("bed",                                new BlockBed());
        register("table",                              new BlockTable().setDisplay("Tisch").setMiningTool(Equipment.AXE).setFlammable(5, 20).setFuelAmount(300).setSound(SoundsAll.WOOD));
        register("anvil",                              new BlockAnvil().setDisplay("Amboss").setMiningTool(Equipment.PICKAXE, 0).setSound(SoundsAll.ANVIL_LAND));
        register("skull",                              new BlockSkull().setDisplay("Schädel").setTab(CheatTab.DECORATION));
        // The four pentagrams each take a block kept in a variable above, so all four blocks must
        // be registered first.
        register("pentagram_a",                        new BlockDecorative(blackBrick).setDisplay("Pentagramm (Schwarz)").setTab(CheatTab.DECORATION));
        register("pentagram_b",                        new BlockDecorative(bloodBrick).setDisplay("Pentagramm (Blutrot)").setTab(CheatTab.DECORATION));
        register("pentagram_c",                        new BlockDecorative(baseObsidian).setDisplay("Pentagramm (Obsidian)").setTab(CheatTab.DECORATION));
        register("pentagram_d",                        new BlockDecorative(baseHellrock).setDisplay("Pentagramm (Höllenstein)").setTab(CheatTab.DECORATION));
        // The empty pot gets null; the filled ones follow.
        register("flowerpot",                          new BlockFlowerPot(null).setDisplay("Blumentopf").setTab(CheatTab.DECORATION));
        // Each listed name is looked up with get, so every one of them must be registered above;
        // the pot is named "flowerpot_<plant>".
        for (String plant : new String[] {"dandelion", "rose", "swamp_orchid", "black_lotus", "mushroom", "poisonous_mushroom", "blue_mushroom", "fern", "shrub", "cactus"}) {
            register("flowerpot_" + plant,             new BlockFlowerPot(get(plant)).setDisplay("Blumentopf"));
        }
        // Sapling pots rely on the wood loop having registered "<wood>_sapling".
        for (WoodType wood : WoodType.values()) {
            register("flowerpot_" + wood.getName() + "_sapling", new BlockFlowerPot(get(wood.getName() + "_sapling")).setDisplay("Blumentopf"));
        }
        register("portal_frame",                       new BlockPortalFrame().setDisplay("Portalrahmen").setTab(CheatTab.DECORATION));
        register("floor_portal",                       new BlockFloorPortal().setDisplay("Portal"));
        // One portal block per entry of PortalType.NORMAL, named "<type>_portal", all with the
        // same light.
        for (PortalType type : PortalType.NORMAL) {
            register(type.getName() + "_portal",       new BlockPortal(type).setDisplay(type.getDisplay()).setLight(0x7F00FF));
        }
        // The inner register call runs first, so wall_sign enters BlockMap just before sign, and
        // the standing sign takes that wall sign object.
        register("sign",                               new BlockStandingSign((BlockWallSign) register("wall_sign", new BlockWallSign().setDisplay("Schild")))
                .setDisplay("Schild").setMiningTool(Equipment.AXE).setSound(SoundsAll.WOOD));

        //	Technik
        register("wood_door",                          new BlockDoor(false).setDisplay("Holztür").setMiningTool(Equipment.AXE).setFlammable(5, 20).setSound(SoundsAll.WOOD));
        register("plank_door",                         new BlockDoor(false).setDisplay("Brettertür").setMiningTool(Equipment.AXE).setFlammable(5, 20).setSound(SoundsAll.WOOD));
        register("windowed_door",                      new BlockDoor(false).setDisplay("Fenstertür").setMiningTool(Equipment.AXE).setFlammable(5, 20).setSound(SoundsAll.WOOD));
        register("paper_door",                         new BlockDoor(false).setDisplay("Papiertür").setFlammable(30, 60).setSound(SoundsAll.CLOTH));
        register("metal_door",                         new BlockDoor(true).setDisplay("Metalltür").setMiningTool(Equipment.PICKAXE, 0).setSound(SoundsAll.METAL));
        register("wood_trapdoor",                      new BlockTrapDoor(false).setDisplay("Holzfalltür").setMiningTool(Equipment.AXE).setFlammable(5, 20).setSound(SoundsAll.WOOD));
        register("metal_trapdoor",                     new BlockTrapDoor(true).setDisplay("Metallfalltür").setMiningTool(Equipment.PICKAXE, 0).setSound(SoundsAll.METAL));
        // The chest argument rises by 9 from one chest to the next, from 27 to 90, while the
        // pickaxe level climbs from 0 to 6.
        register("wood_chest",                         new BlockChest(27).setDisplay("Holztruhe").setMiningTool(Equipment.AXE).setFlammable(5, 20).setFuelAmount(300).setSound(SoundsAll.WOOD));
        register("stone_chest",                        new BlockChest(36).setDisplay("Steintruhe").setMiningTool(Equipment.PICKAXE, 0));
        register("iron_chest",                         new BlockChest(45).setDisplay("Eisentruhe").setMiningTool(Equipment.PICKAXE, 1).setSound(SoundsAll.METAL));
        register("silver_chest",                       new BlockChest(54).setDisplay("Silbertruhe").setMiningTool(Equipment.PICKAXE, 1).setSound(SoundsAll.METAL));
        register("platinum_chest",                     new BlockChest(63).setDisplay("Platintruhe").setMiningTool(Equipment.PICKAXE, 2).setSound(SoundsAll.METAL));
        register("black_metal_chest",                  new BlockChest(72).setDisplay("Schwarzmetalltruhe").setMiningTool(Equipment.PICKAXE, 2).setSound(SoundsAll.METAL));
        register("thetium_chest",                      new BlockChest(81).setDisplay("Thetiumtruhe").setMiningTool(Equipment.PICKAXE, 4).setSound(SoundsAll.METAL));
        register("nichun_chest",                       new BlockChest(90).setDisplay("Nichuntruhe").setMiningTool(Equipment.PICKAXE, 6).setSound(SoundsAll.METAL));
        // The warp chest has no setMiningTool call here.
        register("warp_chest",                         new BlockWarpChest().setDisplay("Warptruhe").setLight(0x5F00FF));
        // From stone to plutonium the burn time falls and the efficiency rises; each call also
        // registers the matching "lit_" furnace.
        registerFurnace("stone_furnace", "Steinofen", 200, 100);
        registerFurnace("iron_furnace", "Eisenofen", 150, 120);
        registerFurnace("hell_furnace", "Höllenofen", 120, 140);
        registerFurnace("titanium_furnace", "Titanofen", 100, 160);
        registerFurnace("black_metal_furnace", "Schwarzmetallofen", 80, 180);
        registerFurnace("ardite_furnace", "Arditofen", 60, 200);
        registerFurnace("neptunium_furnace", "Neptuniumofen", 40, 250);
        registerFurnace("plutonium_furnace", "Plutoniumofen", 20, 300);
        // Each call registers the unlit torch under the plain name and the lit one as
        // "lit_<name>".
        registerTorch("torch", "Fackel", 0xFFFFFFFF, 0xFFFFAF);
        registerTorch("soul_torch", "Seelenfackel", 0x3F3FFF, 0x7F7FFF);
        registerTorch("tian_torch", "Tianfackel", 0x7FFF00, 0xAFFF7F);
        // The unlit lamp gets null and is registered bare so the variable keeps its
        // BlockToggleableLight type for the lit lamp's constructor.
        BlockToggleableLight lamp = register("lamp",   new BlockToggleableLight(null));
        lamp.setDisplay("Lampe").setTab(CheatTab.TECHNOLOGY).setMiningTool(Equipment.PICKAXE, 0).setSound(SoundsAll.GLASS);
        // The lit lamp takes the unlit one, so it must be registered after it.
        register("lit_lamp",                           new BlockToggleableLight(lamp).setDisplay("Lampe").setMiningTool(Equipment.PICKAXE, 0).setSound(SoundsAll.GLASS));
        // tnt is tier 0, and the loop adds tnt_1 to tnt_7, eight TNT blocks in all.
        register("tnt",                                new BlockTNT(0).setDisplay("TNT").setSound(SoundsAll.GRASS));
        for (int z = 1; z < 8; z++) {
            // The display is "TNT" plus Strings.getTierSuffix for the tier.
            register("tnt_" + z,                       new BlockTNT(z).setDisplay("TNT" + Strings.getTierSuffix(z)).setSound(SoundsAll.GRASS));
        }
        // The nuke takes the ash block, fetched by name since ash was not kept in a variable.
        register("nuke",                               new BlockNuke(get("ash")).setDisplay("T-17").setSound(SoundsAll.METAL));
        register("rail",                               new BlockRail().setDisplay("Schiene").setMiningTool(Equipment.PICKAXE, 0).setSound(SoundsAll.METAL));

        //	DM-Technik
        register("stone_button",                       new BlockButton(false, 20, "stone").setDisplay("Steinknopf").setMiningTool(Equipment.PICKAXE, 0));
        register("wood_button",                        new BlockButton(true, 30, "oak_planks").setDisplay("Holzknopf").setMiningTool(Equipment.AXE).setSound(SoundsAll.WOOD));
        register("metal_button",                       new BlockButton(false, 10, "metal_bars").setDisplay("Metallknopf").setMiningTool(Equipment.PICKAXE, 0).setSound(SoundsAll.METAL));
        // Pressure plates take block objects, so stone and oak planks must already exist.
        register("stone_pressure_plate",               new BlockPressurePlate(false, baseStone).setDisplay("Steindruckplatte").setMiningTool(Equipment.PICKAXE, 0));
        register("wood_pressure_plate",                new BlockPressurePlate(true, oakPlanks).setDisplay("Holzdruckplatte").setMiningTool(Equipment.AXE).setSound(SoundsAll.WOOD));
        register("logic_gate",                         new BlockLogicGateOutput().setDisplay("Logikgatter"));
        register("logic_input",                        new BlockLogicGateInput().setDisplay("Logikeingang"));
        register("spawner",                            new BlockSpawner().setDisplay("Spawner").setSound(SoundsAll.METAL));
        // The trap is built on the quarrystone block object.
        register("trap",                               new BlockTrap(baseQuarry).setDisplay("Falle"));
        // Densities 1, 2 and 4 give the names display, display2 and display4; density 2, for
        // example, shows "Bildschirm (32x32)", and its lit form is "lit_display2".
        for (int density : new int[] {1, 2, 4}) {
            String name = "display" + (density == 1 ? "" : density);
            String display = "Bildschirm (" + (density * 16) + "x" + (density * 16) + ")";
            // Registered bare so the variable stays a BlockInactiveDisplay for the active
            // display's constructor.
            BlockInactiveDisplay inactive = register(name, new BlockInactiveDisplay(density));
            inactive.setDisplay(display).setMiningTool(Equipment.PICKAXE, 0).setSound(SoundsAll.GLASS);
            register("lit_" + name,                    new BlockActiveDisplay(inactive).setDisplay(display).setMiningTool(Equipment.PICKAXE, 0).setSound(SoundsAll.GLASS));
        }

        //	@formatter:on
        // Bounds and collision boxes of every state, which the world, the entities and the
        // registry payload for the clients read.
        for (Block block : BlockMap.blocks()) {
            block.cacheStates();
        }
        // Placed after the last register call and after the caching loop, so it sees the complete
        // block list.
        BlockMap.registerStates();

        // Binding happens only after the states are set up; get throws if a name is missing, and a
        // block whose class does not fit the field's type fails this assignment with
        // ClassCastException.
        stone = get("stone");
        rock = get("rock");
        hard_rock = get("hard_rock");
        moon_rock = get("moon_rock");
        hellrock = get("hellrock");
        blackened_stone = get("blackened_stone");
        blackened_quarrystone = get("blackened_quarrystone");
        quarrystone = get("quarrystone");
        mossy_quarrystone = get("mossy_quarrystone");
        obsidian = get("obsidian");
        tian = get("tian");
        cyber = get("cyber");
        quartz_block = get("quartz_block");
        quartz_carved = get("quartz_carved");
        // Resolves to the slab from the MineralType loop's slab registration, named from the bare
        // mineral name.
        quartz_slab = get("quartz_slab");
        sand = get("sand");
        red_sand = get("red_sand");
        sandstone = get("sandstone");
        gravel = get("gravel");
        clay = get("clay");
        hardened_clay = get("hardened_clay");
        // The colored clay names exist only if Color.VALUES has colors with these names.
        beige_clay = get("beige_clay");
        dark_brown_clay = get("dark_brown_clay");
        dark_red_clay = get("dark_red_clay");
        light_brown_clay = get("light_brown_clay");
        light_gray_clay = get("light_gray_clay");
        orange_clay = get("orange_clay");
        white_clay = get("white_clay");
        dirt = get("dirt");
        blackened_dirt = get("blackened_dirt");
        soil = get("soil");
        grass = get("grass");
        swamp = get("swamp");
        mycel = get("mycel");
        blackened_soil = get("blackened_soil");
        tian_soil = get("tian_soil");
        hell_sand = get("hell_sand");
        ash = get("ash");
        snow = get("snow");
        snow_layer = get("snow_layer");
        packed_ice = get("packed_ice");
        // This is compression level 0 of coal; levels above 0 have no field.
        coal_block = get("coal_block");

        fire = get("fire");
        soul_fire = get("soul_fire");
        black_fire = get("black_fire");

        // Each liquid field gets the still form by its plain name, and each flowing field the
        // "flowing_" form that registerLiquid registered first.
        water = get("water");
        flowing_water = get("flowing_water");
        lava = get("lava");
        flowing_lava = get("flowing_lava");
        acid = get("acid");
        flowing_acid = get("flowing_acid");
        spring_water = get("spring_water");
        flowing_spring_water = get("flowing_spring_water");
        swamp_water = get("swamp_water");
        blood = get("blood");
        goo = get("goo");
        magma = get("magma");
        hydrogen = get("hydrogen");
        // Only the flowing milk is bound here; the still "milk" block stays reachable through
        // BlockMap alone.
        flowing_milk = get("flowing_milk");

        // The log fields need every one of these wood names in WoodType, or get throws when the
        // class is initialized.
        oak_log = get("oak_log");
        spruce_log = get("spruce_log");
        birch_log = get("birch_log");
        jungle_log = get("jungle_log");
        mars_log = get("mars_log");
        dark_oak_log = get("dark_oak_log");
        cherry_log = get("cherry_log");
        maple_log = get("maple_log");
        tian_wood_log = get("tian_wood_log");
        black_wood_log = get("black_wood_log");
        swamp_oak_log = get("swamp_oak_log");
        // These resolve only if "spring" is one of the LeavesType names.
        oak_leaves_spring = get("oak_leaves_spring");
        spruce_leaves_spring = get("spruce_leaves_spring");
        birch_leaves_spring = get("birch_leaves_spring");
        jungle_leaves_spring = get("jungle_leaves_spring");
        mars_leaves_spring = get("mars_leaves_spring");
        dark_oak_leaves_spring = get("dark_oak_leaves_spring");
        cherry_leaves_spring = get("cherry_leaves_spring");
        maple_leaves_spring = get("maple_leaves_spring");
        tian_wood_leaves_spring = get("tian_wood_leaves_spring");
        black_wood_leaves_spring = get("black_wood_leaves_spring");
        swamp_oak_leaves_spring = get("swamp_oak_leaves_spring");
        dry_leaves = get("dry_leaves");
        oak_planks = get("oak_planks");
        dark_oak_planks = get("dark_oak_planks");
        // oak_slab is the slab from the wood loop, not from a plain "oak" block.
        oak_slab = get("oak_slab");

        tallgrass = get("tallgrass");
        fern = get("fern");
        swamp_grass = get("swamp_grass");
        // Both names come from PlantType.getName(), so renaming a plant type breaks this lookup.
        large_tallgrass = get("large_tallgrass");
        large_fern = get("large_fern");
        dandelion = get("dandelion");
        rose = get("rose");
        swamp_orchid = get("swamp_orchid");
        black_lotus = get("black_lotus");
        mushroom = get("mushroom");
        poisonous_mushroom = get("poisonous_mushroom");
        blue_mushroom = get("blue_mushroom");
        shrub = get("shrub");
        cactus = get("cactus");
        reeds = get("reeds");
        waterlily = get("waterlily");
        crops = get("crops");
        vine = get("vine");
        swamp_vine = get("swamp_vine");

        glass_pane = get("glass_pane");
        // The colored names rely on the Color names matching these prefixes.
        violet_glass_pane = get("violet_glass_pane");
        beige_carpet = get("beige_carpet");
        dark_gray_carpet = get("dark_gray_carpet");
        wood_trapdoor = get("wood_trapdoor");
        ladder = get("ladder");
        // Binds the crucible registered with a null liquid.
        crucible = get("crucible");
        portal_frame = get("portal_frame");
        floor_portal = get("floor_portal");

        // Each ore field combines an ore, metal or mineral name with one of the ORE_BASES names.
        coal_ore_stone = get("coal_ore_stone");
        coal_ore_rock = get("coal_ore_rock");
        cinnabar_ore_stone = get("cinnabar_ore_stone");
        lapis_ore_stone = get("lapis_ore_stone");
        emerald_ore_stone = get("emerald_ore_stone");
        ruby_ore_stone = get("ruby_ore_stone");
        charged_ore_stone = get("charged_ore_stone");
        diamond_ore_stone = get("diamond_ore_stone");
        diamond_ore_packed_ice = get("diamond_ore_packed_ice");
        thetium_ore_dirt = get("thetium_ore_dirt");
        thetium_ore_tian = get("thetium_ore_tian");
        ardite_ore_rock = get("ardite_ore_rock");
        gyriyn_ore_dirt = get("gyriyn_ore_dirt");
        gyriyn_ore_tian = get("gyriyn_ore_tian");
        nichun_ore_rock = get("nichun_ore_rock");
        // The BlockMetalOre fields from here on fail the cast if the name belongs to a plain
        // BlockOre.
        iron_ore_stone = get("iron_ore_stone");
        iron_ore_rock = get("iron_ore_rock");
        copper_ore_stone = get("copper_ore_stone");
        copper_ore_rock = get("copper_ore_rock");
        tin_ore_stone = get("tin_ore_stone");
        aluminium_ore_stone = get("aluminium_ore_stone");
        lead_ore_stone = get("lead_ore_stone");
        lead_ore_rock = get("lead_ore_rock");
        nickel_ore_stone = get("nickel_ore_stone");
        zinc_ore_stone = get("zinc_ore_stone");
        lithium_ore_stone = get("lithium_ore_stone");
        tungsten_ore_stone = get("tungsten_ore_stone");
        magnesium_ore_stone = get("magnesium_ore_stone");
        silicon_ore_stone = get("silicon_ore_stone");
        titanium_ore_stone = get("titanium_ore_stone");
        vanadium_ore_stone = get("vanadium_ore_stone");
        chrome_ore_stone = get("chrome_ore_stone");
        platinum_ore_stone = get("platinum_ore_stone");
        gold_ore_stone = get("gold_ore_stone");
        gold_ore_rock = get("gold_ore_rock");
        cobalt_ore_stone = get("cobalt_ore_stone");
        palladium_ore_stone = get("palladium_ore_stone");
        silver_ore_stone = get("silver_ore_stone");
        black_metal_ore_blackened_stone = get("black_metal_ore_blackened_stone");
        // The last binding; after it every final field is assigned, as Java requires before the
        // initializer ends.
        quartz_ore_hellrock = get("quartz_ore_hellrock");
    }

    /**
     * A duplicate name throws, so no block ever replaces another in BlockMap.
     */
    private static <T extends Block> T register(String name, T block) {
        // A throw here aborts class initialization: the first access fails with
        // ExceptionInInitializerError and later accesses with NoClassDefFoundError.
        if (BlockMap.byName(name) != null) {
            throw new IllegalArgumentException("Block " + name + " ist bereits registriert");
        }
        // BlockMap.map is the only step that adds the block; air bypasses this method and goes to
        // BlockMap.map directly.
        BlockMap.map(name, block);
        // Returning the same object typed as the argument lets callers keep subclass variables
        // such as BlockShrub or BlockLog.
        return block;
    }

    /**
     * The cast is unchecked: the field's type must match the block registered under the name.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Block> T get(String id) {
        // Looks up by registry name only, so the block must have been registered earlier in the
        // static block.
        Block block = BlockMap.byName(id);
        // Throws for any unknown name, whether misspelled or asked for before its registration.
        if (block == null) {
            throw new RuntimeException("Block " + id + " existiert nicht");
        }
        // Because of erasure the cast does no check here; the check happens where the caller
        // assigns the result, so a wrong type fails at that assignment.
        return (T) block;
    }

    private static <T extends Block> T get(String id, Class<T> clazz) {
        // clazz.cast checks at once and throws ClassCastException if the block is not of the
        // requested class.
        return clazz.cast(get(id));
    }

    /**
     * Registers "<name>_slab" and "<name>_stairs"; both copy tool, sound and tab from the base.
     */
    private static void registerSlabStairs(String name, Block base, String slab, String stairs) {
        // Names are built from the given prefix, so callers choose whether it matches the base's
        // own name, e.g. "brick" for "brick_block".
        register(name + "_slab", new BlockSlab(base).setDisplay(slab));
        // The stairs follow the slab, so a duplicate name in either throws before the other is
        // added.
        register(name + "_stairs", new BlockStairs(base).setDisplay(stairs));
    }

    /**
     * The flowing form is registered as "flowing_<name>" before the still form, and the pair is
     * added to BlockLiquid.LIQUIDS, from which Items makes one bucket per liquid. A null color
     * uses the plain water or magma animation, any other color tints the water animation.
     */
    private static BlockStaticLiquid registerLiquid(String name, String display, boolean hot, int rate, int light, Integer color) {
        // The flowing form is built first because the still form's constructor takes it.
        BlockDynamicLiquid dynamic = new BlockDynamicLiquid(hot, rate);
        // The display type depends only on hot: LIQUID_POP for hot liquids, LIQUID_FLOW for the
        // rest.
        dynamic.setDisplay(display).setLight(light).setDisplayType(hot ? DisplayType.LIQUID_POP : DisplayType.LIQUID_FLOW);
        BlockStaticLiquid still = new BlockStaticLiquid(hot, rate, dynamic);
        // The still form gets the same display, light and display type as the flowing one.
        still.setDisplay(display).setLight(light).setDisplayType(hot ? DisplayType.LIQUID_POP : DisplayType.LIQUID_FLOW);
        if (color == null) {
            // The animations are attached to the still form only, under "<name>_still" and
            // "<name>_flow".
            still.addAnimated(name + "_still", hot ? TextureAnimation.MAGMA_STILL : TextureAnimation.WATER_STILL);
            still.addAnimated(name + "_flow", hot ? TextureAnimation.MAGMA_FLOW : TextureAnimation.WATER_FLOW);
        }
        else {
            // With a color the water animations are used even for hot liquids, tinted by that
            // color.
            still.addAnimated(name + "_still", new TextureAnimInfo(TextureAnimation.WATER_STILL, color));
            still.addAnimated(name + "_flow", new TextureAnimInfo(TextureAnimation.WATER_FLOW, color));
        }
        // Registering with the prefix keeps both names free of clashes with other blocks; a liquid
        // named like an existing block still throws.
        register("flowing_" + name, dynamic);
        register(name, still);
        // Added after both registrations, so the list holds only liquids that are in BlockMap.
        BlockLiquid.LIQUIDS.add(new Pair<BlockStaticLiquid, BlockDynamicLiquid>(still, dynamic));
        return still;
    }

    /**
     * The lit furnace is "lit_<name>" and takes its display from the unlit one.
     */
    private static void registerFurnace(String name, String display, int burnTime, int efficiency) {
        // The unlit furnace is built from burn time and efficiency; the lit one gets only this
        // furnace object.
        BlockFurnace furnace = register(name, new BlockFurnace(burnTime, efficiency));
        furnace.setDisplay(display);
        // The lit furnace gets no setDisplay call here; it takes its display from the unlit
        // furnace.
        register("lit_" + name, new BlockFurnace(furnace));
    }

    /**
     * The unlit torch carries the item, the lit one is "lit_<name>" and gives the light.
     */
    private static void registerTorch(String name, String display, int particles, int light) {
        // The particle value passes straight to the unlit torch; the light goes only to the lit
        // torch.
        BlockUnlitTorch unlit = register(name, new BlockUnlitTorch(particles));
        // Only the unlit torch has a fuel amount; both torches are flammable and use the wood
        // sound.
        unlit.setDisplay(display).setFlammable(5, 60).setFuelAmount(100).setSound(SoundsAll.WOOD);
        // The lit torch takes the unlit one, so it is registered second.
        register("lit_" + name, new BlockLitTorch(unlit).setDisplay(display).setLight(light).setFlammable(5, 60).setSound(SoundsAll.WOOD));
    }

    /**
     * Ores need a pickaxe one level below what tools of their own material can mine.
     */
    private static int getOreLevel(int harvestLevel) {
        // A harvest level of 0 or below gives 0, so the result is never negative; level 1 also
        // gives 0.
        return harvestLevel > 0 ? harvestLevel - 1 : 0;
    }

    /**
     * Only logs the counts: calling it runs the static initializer, which does all the work.
     */
    public static void register() {
        // Both counts come from BlockMap, which at this point holds every block and state the
        // static block added.
        Log.SYSTEM.debug("%d Blöcke mit %d Zuständen registriert", BlockMap.blocks().size(), BlockMap.states().size());
    }
}
