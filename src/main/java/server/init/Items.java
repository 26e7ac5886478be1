/*
 * Builds the server's item registry (ItemMap) in the static initializer and exposes the common
 * items as constants. The initializer first wraps each block that has a registered item in a
 * placeable item. It then registers hand-configured items, followed by generated families: liquid
 * buckets, DNA samples, dice, weather crystals, dyes, potions, enchanted books, dynamite tiers,
 * and ore, metal and mineral items with their tool and armor sets. Last, it fills the remaining
 * constants by name through get. The private make* factories preconfigure items, and
 * register(String, Item) enforces the tab, DM and unique-name rules on each one. Calling a public
 * static method runs this initializer first; register() can then check that every non-DM item has
 * a constant, and addTooltips prepends the shared property lines and snapshots each item's base
 * tooltips.
 */
package server.init;

import common.data.CharacterStat;
import common.data.CheatTab;
import common.data.Color;
import common.data.CommonFlag;
import common.data.Equipment;
import common.data.ItemAction;
import common.data.ItemCategory;
import common.data.ItemControl;
import common.data.ItemType;
import common.data.ItemWeight;
import common.data.WieldType;
import common.log.Log;
import common.util.Pair;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.block.Block;
import server.block.BlockDynamicLiquid;
import server.block.BlockFire;
import server.block.BlockLiquid;
import server.block.BlockStaticLiquid;
import server.block.natural.BlockCompressable;
import server.block.natural.BlockOre;
import server.effect.Effect;
import server.effect.StatusEffect;
import server.enchantment.Enchantment;
import server.item.Item;
import server.item.ItemStack;
import server.item.ToolMaterial;
import server.item.WandHandler;
import server.living.LivingInfo;
import server.living.Species;
import server.living.Tag;
import server.util.Strings;

/**
 * The class is declared abstract and holds only static state, so it acts as a constants holder.
 * All registration happens in its static initializer. Any IllegalArgumentException or
 * RuntimeException thrown by a check there escapes class initialization, so the first access to
 * Items fails with an ExceptionInInitializerError that wraps the message.
 */
public abstract class Items {

    /**
     * Each pair is a side count and the color that die is tinted with. The dice loop turns each
     * pair into one throwable item. The 2-sided entry becomes "coin", shown as "Münze", and every
     * other entry becomes "die_N", so 20 gives die_20 shown as "Würfel W20". The color's
     * getColor() value is handed to the throw handler together with the side count. A new pair
     * here also needs its own constant, or the autogen check in register() reports it.
     */
    private static final Pair<Integer, Color>[] DIE_SIDES = new Pair[] {
            new Pair<Integer, Color>(2, Color.YELLOW), new Pair<Integer, Color>(4, Color.DARK_GREEN), new Pair<Integer, Color>(6, Color.NEON),
            new Pair<Integer, Color>(8, Color.DARK_MAGENTA), new Pair<Integer, Color>(10, Color.MAGENTA),
            new Pair<Integer, Color>(12, Color.DARK_RED), new Pair<Integer, Color>(20, Color.ORANGE), new Pair<Integer, Color>(100, Color.GRAY),
            new Pair<Integer, Color>(1000, Color.BLUE),
    };

    /**
     * The constants from bucket down to string, and the record constants below them, are assigned
     * straight from the register call that builds them. Each one therefore refers to the same
     * object stored in ItemMap. Because they are static final, each must be assigned exactly once
     * inside the static initializer. Reading one before its assignment line is a compile error,
     * which is what forces ammo and the empty bucket to be registered before the items that
     * reference them.
     */
    public static final Item bucket;
    public static final Item boat;
    public static final Item minecart;
    public static final Item editor;
    public static final Item scanner;
    public static final Item trident;
    public static final Item banhammer;
    public static final Item key;
    public static final Item black_key;
    public static final Item shiny_key;
    public static final Item rusty_key;
    public static final Item red_keycard;
    public static final Item green_keycard;
    public static final Item blue_keycard;
    public static final Item black_keycard;
    public static final Item master_key;
    public static final Item chick_magnet;
    public static final Item magnet;
    public static final Item camera;
    public static final Item lighter;
    public static final Item burning_soul;
    public static final Item dark_lighter;
    public static final Item wrench;
    public static final Item apple;
    public static final Item bow;
    public static final Item bolt;
    public static final Item boltgun;
    public static final Item rocket;
    public static final Item rocket_launcher;
    public static final Item arrow;
    public static final Item charcoal;
    public static final Item stick;
    public static final Item feather;
    public static final Item gunpowder;
    public static final Item cobalt_sixty;
    public static final Item flint;
    public static final Item charged_sphere;
    public static final Item snowball;
    public static final Item leather;
    public static final Item brick;
    public static final Item clay_lump;
    public static final Item paper;
    public static final Item book;
    public static final Item slime_blob;
    public static final Item egg;
    public static final Item navigator;
    public static final Item nuclear_fuel;
    public static final Item fishing_rod;
    public static final Item glowing_powder;
    public static final Item bone;
    public static final Item sugar;
    public static final Item bewitched_cookie;
    public static final Item meat;
    public static final Item fish;
    public static final Item skin;
    public static final Item orb;
    public static final Item demon_rod;
    public static final Item gold_nugget;
    public static final Item bottle;
    public static final Item eye;
    public static final Item blazing_powder;
    public static final Item charged_orb;
    public static final Item fireball;
    public static final Item cocoa_powder;
    public static final Item grinded_bones;
    public static final Item ink_sack;
    public static final Item fertilizer;
    public static final Item carrot;
    public static final Item seed;
    public static final Item whip;
    public static final Item charge_crystal;
    public static final Item bloodbrick;
    public static final Item blackbrick;
    public static final Item leash;
    public static final Item name_tag;
    public static final Item chain;
    public static final Item string;

    /**
     * Each record item is a plain material built by makeRecord. Its number is used only to build
     * the display text, "Protokoll #n - ...".
     */
    public static final Item record_13;
    public static final Item record_cat;
    public static final Item record_blocks;
    public static final Item record_chirp;
    public static final Item record_far;
    public static final Item record_mall;
    public static final Item record_mellohi;
    public static final Item record_stal;
    public static final Item record_strad;
    public static final Item record_ward;
    public static final Item record_11;
    public static final Item record_wait;
    public static final Item record_delay;
    public static final Item record_extend;

    /**
     * Every constant from here on is filled at the end of the static initializer by get(name),
     * from items registered earlier for blocks or by the generating loops. get throws unless an
     * item with exactly that name exists and is not a DM item. Renaming a block, an enum entry or
     * a generated name pattern therefore breaks class initialization at the matching lookup.
     */
    public static final Item mars_fence;
    public static final Item mars_fence_gate;
    public static final Item mars_planks;
    public static final Item mars_sapling;
    public static final Item mars_slab;
    public static final Item mars_stairs;

    public static final Item acid_bucket;
    public static final Item ahrd_fragment;
    public static final Item aluminium_ingot;
    public static final Item antimony_powder;
    public static final Item anvil;
    public static final Item ardite_boots;
    public static final Item ardite_chestplate;
    public static final Item ardite_helmet;
    public static final Item ardite_leggings;
    public static final Item ardite_sword;
    public static final Item arsenic_powder;
    public static final Item ash;
    public static final Item hard_rock;
    public static final Item birch_fence;
    public static final Item birch_fence_gate;
    public static final Item birch_planks;
    public static final Item birch_sapling;
    public static final Item birch_slab;
    public static final Item birch_stairs;
    public static final Item bismuth_ingot;
    public static final Item bed;
    public static final Item black_brick;
    public static final Item black_brick_fence;
    public static final Item black_brick_slab;
    public static final Item black_brick_stairs;
    public static final Item black_carpet;
    public static final Item black_clay;
    public static final Item black_glass;
    public static final Item black_glass_pane;
    public static final Item black_lotus;
    public static final Item black_metal_ingot;
    public static final Item black_quartz;
    public static final Item black_quartz_block;
    public static final Item black_quartz_pillar;
    public static final Item black_quartz_slab;
    public static final Item black_quartz_stairs;
    public static final Item black_wool;
    public static final Item blackened_quarrystone;
    public static final Item blackened_dirt;
    public static final Item blackened_stone;
    public static final Item black_wood_fence;
    public static final Item black_wood_fence_gate;
    public static final Item black_wood_planks;
    public static final Item black_wood_sapling;
    public static final Item black_wood_slab;
    public static final Item black_wood_stairs;
    public static final Item blood_brick;
    public static final Item blood_brick_fence;
    public static final Item blood_brick_slab;
    public static final Item blood_brick_stairs;
    public static final Item blood_bucket;
    public static final Item blue_carpet;
    public static final Item blue_clay;
    public static final Item blue_glass;
    public static final Item blue_glass_pane;
    public static final Item blue_mushroom;
    public static final Item swamp_orchid;
    public static final Item blue_wool;
    public static final Item bookshelf;
    public static final Item brick_block;
    public static final Item brick_slab;
    public static final Item brick_stairs;
    public static final Item brown_carpet;
    public static final Item brown_clay;
    public static final Item brown_glass;
    public static final Item brown_glass_pane;
    public static final Item mushroom;
    public static final Item brown_wool;
    public static final Item cactus;
    public static final Item green_dye;
    public static final Item calcium_powder;
    public static final Item crucible;
    public static final Item cell_rock;
    public static final Item chain_boots;
    public static final Item chain_chestplate;
    public static final Item chain_helmet;
    public static final Item chain_leggings;
    public static final Item cherry_fence;
    public static final Item cherry_fence_gate;
    public static final Item cherry_planks;
    public static final Item cherry_sapling;
    public static final Item cherry_slab;
    public static final Item cherry_stairs;
    public static final Item chrome_ingot;
    public static final Item cinnabar;
    public static final Item clay;
    public static final Item cloth_boots;
    public static final Item cloth_chestplate;
    public static final Item cloth_helmet;
    public static final Item cloth_leggings;
    public static final Item coal;
    public static final Item cobalt_ingot;
    public static final Item quarrystone;
    public static final Item quarrystone_slab;
    public static final Item quarrystone_stairs;
    public static final Item quarrystone_wall;
    public static final Item copper_ingot;
    public static final Item cyan_carpet;
    public static final Item cyan_clay;
    public static final Item cyan_dye;
    public static final Item cyan_glass;
    public static final Item cyan_glass_pane;
    public static final Item cyan_wool;
    public static final Item dandelion;
    public static final Item dark_oak_fence;
    public static final Item dark_oak_fence_gate;
    public static final Item dark_oak_planks;
    public static final Item dark_oak_sapling;
    public static final Item dark_oak_slab;
    public static final Item dark_oak_stairs;
    public static final Item diamond;
    public static final Item diamond_axe;
    public static final Item diamond_boots;
    public static final Item diamond_chestplate;
    public static final Item diamond_helmet;
    public static final Item diamond_horse_armor;
    public static final Item diamond_leggings;
    public static final Item diamond_pickaxe;
    public static final Item diamond_sickle;
    public static final Item diamond_shovel;
    public static final Item diamond_sword;
    public static final Item dirt;
    public static final Item dynamite;
    public static final Item dynamite_1;
    public static final Item dynamite_2;
    public static final Item dynamite_3;
    public static final Item dynamite_4;
    public static final Item dynamite_5;
    public static final Item dynamite_6;
    public static final Item dynamite_7;
    public static final Item emerald;
    public static final Item floor_tiles;
    public static final Item floor_tiles_black;
    public static final Item floor_tiles_red;
    public static final Item floor_tiles_white;
    public static final Item flowerpot;
    public static final Item ghi_fragment;
    public static final Item glass;
    public static final Item glass_pane;
    public static final Item light_stone;
    public static final Item gold_axe;
    public static final Item gold_boots;
    public static final Item gold_chestplate;
    public static final Item gold_helmet;
    public static final Item gold_horse_armor;
    public static final Item gold_ingot;
    public static final Item gold_leggings;
    public static final Item gold_pickaxe;
    public static final Item gold_sickle;
    public static final Item gold_shovel;
    public static final Item gold_sword;
    public static final Item goo_bucket;
    public static final Item gravel;
    public static final Item gray_carpet;
    public static final Item gray_clay;
    public static final Item gray_dye;
    public static final Item gray_glass;
    public static final Item gray_glass_pane;
    public static final Item gray_wool;
    public static final Item green_carpet;
    public static final Item green_clay;
    public static final Item green_glass;
    public static final Item green_glass_pane;
    public static final Item green_wool;
    public static final Item gyriyn_axe;
    public static final Item gyriyn_pickaxe;
    public static final Item gyriyn_shovel;
    public static final Item hardened_clay;
    public static final Item hellrock;
    public static final Item hydrogen_bucket;
    public static final Item iodine_powder;
    public static final Item iron_axe;
    public static final Item metal_bars;
    public static final Item iron_boots;
    public static final Item iron_chestplate;
    public static final Item iron_helmet;
    public static final Item iron_horse_armor;
    public static final Item iron_ingot;
    public static final Item iron_leggings;
    public static final Item iron_pickaxe;
    public static final Item iron_sickle;
    public static final Item iron_shovel;
    public static final Item iron_sword;
    public static final Item jungle_fence;
    public static final Item jungle_fence_gate;
    public static final Item jungle_planks;
    public static final Item jungle_sapling;
    public static final Item jungle_slab;
    public static final Item jungle_stairs;
    public static final Item ladder;
    public static final Item lava_bucket;
    public static final Item lead_ingot;
    public static final Item leather_boots;
    public static final Item leather_chestplate;
    public static final Item leather_helmet;
    public static final Item leather_leggings;
    public static final Item light_blue_carpet;
    public static final Item light_blue_clay;
    public static final Item light_blue_dye;
    public static final Item light_blue_glass;
    public static final Item light_blue_glass_pane;
    public static final Item light_blue_wool;
    public static final Item lithium_ingot;
    public static final Item magenta_carpet;
    public static final Item magenta_clay;
    public static final Item magenta_dye;
    public static final Item magenta_glass;
    public static final Item magenta_glass_pane;
    public static final Item magenta_wool;
    public static final Item magma_bucket;
    public static final Item magnesium_powder;
    public static final Item manganese_ingot;
    public static final Item maple_fence;
    public static final Item maple_fence_gate;
    public static final Item maple_planks;
    public static final Item maple_sapling;
    public static final Item maple_slab;
    public static final Item maple_stairs;
    public static final Item mercury_bucket;
    public static final Item cheese;
    public static final Item moon_rock;
    public static final Item mossy_quarrystone;
    public static final Item mossy_quarrystone_wall;
    public static final Item mossy_stonebrick;
    public static final Item neodymium_ingot;
    public static final Item neptunium_ingot;
    public static final Item nichun_axe;
    public static final Item nichun_boots;
    public static final Item nichun_chestplate;
    public static final Item nichun_helmet;
    public static final Item nichun_leggings;
    public static final Item nichun_pickaxe;
    public static final Item nichun_shovel;
    public static final Item nichun_sword;
    public static final Item nickel_ingot;
    public static final Item nieh_fragment;
    public static final Item nukage_bucket;
    public static final Item nuke;
    public static final Item oak_fence;
    public static final Item oak_fence_gate;
    public static final Item oak_planks;
    public static final Item oak_sapling;
    public static final Item oak_slab;
    public static final Item oak_stairs;
    public static final Item obsidian;
    public static final Item orange_carpet;
    public static final Item orange_clay;
    public static final Item orange_dye;
    public static final Item orange_glass;
    public static final Item orange_glass_pane;
    public static final Item orange_wool;
    public static final Item packed_ice;
    public static final Item palladium_ingot;
    public static final Item phosphor_powder;
    public static final Item platinum_ingot;
    public static final Item plutonium_ingot;
    public static final Item portal_frame;
    public static final Item potassium_powder;
    public static final Item praseodymium_ingot;
    public static final Item quartz;
    public static final Item quartz_block;
    public static final Item quartz_pillar;
    public static final Item quartz_slab;
    public static final Item quartz_stairs;
    public static final Item radium_ingot;
    public static final Item rail;
    public static final Item red_carpet;
    public static final Item red_clay;
    public static final Item red_dye;
    public static final Item red_glass;
    public static final Item red_glass_pane;
    public static final Item poisonous_mushroom;
    public static final Item red_sand;
    public static final Item red_wool;
    public static final Item reeds;
    public static final Item rock;
    public static final Item rose;
    public static final Item ruby;
    public static final Item sand;
    public static final Item sandstone;
    public static final Item sandstone_slab;
    public static final Item sandstone_stairs;
    public static final Item selenium_powder;
    public static final Item sign;
    public static final Item silicon_ingot;
    public static final Item silver_ingot;
    public static final Item skull;
    public static final Item slime_block;
    public static final Item energized_slime_block;
    public static final Item liquid_slime_block;
    public static final Item slime_bucket;
    public static final Item smooth_rock;
    public static final Item sodium_powder;
    public static final Item hell_sand;
    public static final Item spring_water_bucket;
    public static final Item spruce_fence;
    public static final Item spruce_fence_gate;
    public static final Item spruce_planks;
    public static final Item spruce_sapling;
    public static final Item spruce_slab;
    public static final Item spruce_stairs;
    public static final Item stone;
    public static final Item stone_axe;
    public static final Item stone_pickaxe;
    public static final Item stone_shovel;
    public static final Item stone_slab;
    public static final Item stone_stairs;
    public static final Item stone_sword;
    public static final Item stonebrick;
    public static final Item stonebrick_slab;
    public static final Item stonebrick_stairs;
    public static final Item sulfur_powder;
    public static final Item thetium_axe;
    public static final Item thetium_boots;
    public static final Item thetium_chestplate;
    public static final Item thetium_helmet;
    public static final Item thetium_leggings;
    public static final Item thetium_pickaxe;
    public static final Item thetium_shovel;
    public static final Item thetium_sword;
    public static final Item thi_fragment;
    public static final Item tian;
    public static final Item tian_wood_fence;
    public static final Item tian_wood_fence_gate;
    public static final Item tian_wood_planks;
    public static final Item tian_wood_sapling;
    public static final Item tian_wood_slab;
    public static final Item tian_wood_stairs;
    public static final Item tin_ingot;
    public static final Item titanium_ingot;
    public static final Item tnt;
    public static final Item tnt_1;
    public static final Item tnt_2;
    public static final Item tnt_3;
    public static final Item tnt_4;
    public static final Item tnt_5;
    public static final Item tnt_6;
    public static final Item tnt_7;
    public static final Item tungsten_ingot;
    public static final Item uranium_ingot;
    public static final Item vanadium_ingot;
    public static final Item warp_chest;
    public static final Item water_bucket;
    public static final Item waterlily;
    public static final Item weather_token_chilled;
    public static final Item weather_token_clear;
    public static final Item weather_token_cold;
    public static final Item weather_token_fire;
    public static final Item weather_token_fog;
    public static final Item weather_token_frost;
    public static final Item weather_token_hail;
    public static final Item weather_token_hailstorm;
    public static final Item weather_token_hot;
    public static final Item weather_token_ice;
    public static final Item weather_token_iceage;
    public static final Item weather_token_inferno;
    public static final Item weather_token_rain;
    public static final Item weather_token_snow;
    public static final Item weather_token_snowstorm;
    public static final Item weather_token_storm;
    public static final Item weather_token_thunder;
    public static final Item white_carpet;
    public static final Item white_clay;
    public static final Item white_glass;
    public static final Item white_glass_pane;
    public static final Item white_wool;
    public static final Item wood_axe;
    public static final Item wood_pickaxe;
    public static final Item wood_shovel;
    public static final Item wood_sword;
    public static final Item yellow_carpet;
    public static final Item yellow_clay;
    public static final Item yellow_dye;
    public static final Item yellow_glass;
    public static final Item yellow_glass_pane;
    public static final Item yellow_wool;
    public static final Item zinc_ingot;
    public static final Item concrete;
    public static final Item concrete_slab;
    public static final Item concrete_stairs;
    public static final Item floor_tiles_black_slab;
    public static final Item floor_tiles_black_stairs;
    public static final Item floor_tiles_red_slab;
    public static final Item floor_tiles_red_stairs;
    public static final Item floor_tiles_slab;
    public static final Item floor_tiles_stairs;
    public static final Item floor_tiles_white_slab;
    public static final Item floor_tiles_white_stairs;
    public static final Item enchanted_book_blast_protection;
    public static final Item enchanted_book_blast_protection_4;
    public static final Item enchanted_book_draining;
    public static final Item enchanted_book_draining_11;
    public static final Item enchanted_book_draining_13;
    public static final Item enchanted_book_draining_16;
    public static final Item enchanted_book_draining_3;
    public static final Item enchanted_book_draining_5;
    public static final Item enchanted_book_draining_7;
    public static final Item enchanted_book_draining_9;
    public static final Item enchanted_book_feather_falling;
    public static final Item enchanted_book_feather_falling_4;
    public static final Item enchanted_book_fire_aspect;
    public static final Item enchanted_book_fire_aspect_2;
    public static final Item enchanted_book_fire_protection;
    public static final Item enchanted_book_fire_protection_4;
    public static final Item enchanted_book_flame;
    public static final Item enchanted_book_fortune;
    public static final Item enchanted_book_fortune_3;
    public static final Item enchanted_book_infinity;
    public static final Item enchanted_book_knockback;
    public static final Item enchanted_book_knockback_2;
    public static final Item enchanted_book_looting;
    public static final Item enchanted_book_looting_3;
    public static final Item enchanted_book_luck_of_the_sea;
    public static final Item enchanted_book_luck_of_the_sea_3;
    public static final Item enchanted_book_lure;
    public static final Item enchanted_book_lure_3;
    public static final Item enchanted_book_power;
    public static final Item enchanted_book_power_3;
    public static final Item enchanted_book_power_5;
    public static final Item enchanted_book_projectile_protection;
    public static final Item enchanted_book_projectile_protection_4;
    public static final Item enchanted_book_protection;
    public static final Item enchanted_book_protection_4;
    public static final Item enchanted_book_punch;
    public static final Item enchanted_book_punch_2;
    public static final Item enchanted_book_sharpness;
    public static final Item enchanted_book_sharpness_3;
    public static final Item enchanted_book_sharpness_5;
    public static final Item enchanted_book_silk_touch;
    public static final Item enchanted_book_thorns;
    public static final Item enchanted_book_thorns_3;
    public static final Item enchanted_book_vanity;
    public static final Item water_bottle;
    public static final Item potion_fire_resistance;
    public static final Item potion_health;
    public static final Item potion_speed;
    public static final Item potion_damage;
    public static final Item potion_damage_2;
    public static final Item potion_damage_base;
    public static final Item potion_fire_resistance_base;
    public static final Item potion_fire_resistance_extended;
    public static final Item potion_health_2;
    public static final Item potion_health_base;
    public static final Item potion_mana;
    public static final Item potion_mana_2;
    public static final Item potion_mana_base;
    public static final Item potion_night_vision;
    public static final Item potion_night_vision_base;
    public static final Item potion_night_vision_extended;
    public static final Item potion_poison;
    public static final Item potion_poison_2;
    public static final Item potion_poison_base;
    public static final Item potion_poison_extended;
    public static final Item potion_regeneration;
    public static final Item potion_regeneration_2;
    public static final Item potion_regeneration_base;
    public static final Item potion_regeneration_extended;
    public static final Item potion_slowness;
    public static final Item potion_slowness_base;
    public static final Item potion_slowness_extended;
    public static final Item potion_speed_2;
    public static final Item potion_speed_base;
    public static final Item potion_speed_extended;
    public static final Item potion_stability;
    public static final Item potion_stability_base;
    public static final Item potion_stability_extended;
    public static final Item potion_strength;
    public static final Item potion_strength_2;
    public static final Item potion_strength_base;
    public static final Item potion_strength_extended;
    public static final Item potion_weakness;
    public static final Item potion_weakness_base;
    public static final Item potion_weakness_extended;
    public static final Item lamp;
    public static final Item charged_powder;
    public static final Item torch;
    public static final Item soul_torch;
    public static final Item tian_torch;
    public static final Item plasma_bucket;
    public static final Item swamp_water_bucket;
    public static final Item swamp_oak_fence;
    public static final Item swamp_oak_fence_gate;
    public static final Item swamp_oak_planks;
    public static final Item swamp_oak_sapling;
    public static final Item swamp_oak_slab;
    public static final Item swamp_oak_stairs;
    public static final Item milk_bucket;
    public static final Item acid_green_carpet;
    public static final Item acid_green_clay;
    public static final Item acid_green_dye;
    public static final Item acid_green_glass;
    public static final Item acid_green_glass_pane;
    public static final Item acid_green_wool;
    public static final Item beige_carpet;
    public static final Item beige_clay;
    public static final Item beige_dye;
    public static final Item beige_glass;
    public static final Item beige_glass_pane;
    public static final Item beige_wool;
    public static final Item crimson_carpet;
    public static final Item crimson_clay;
    public static final Item crimson_dye;
    public static final Item crimson_glass;
    public static final Item crimson_glass_pane;
    public static final Item crimson_wool;
    public static final Item dark_brown_carpet;
    public static final Item dark_brown_clay;
    public static final Item dark_brown_dye;
    public static final Item dark_brown_glass;
    public static final Item dark_brown_glass_pane;
    public static final Item dark_brown_wool;
    public static final Item dark_gray_carpet;
    public static final Item dark_gray_clay;
    public static final Item dark_gray_dye;
    public static final Item dark_gray_glass;
    public static final Item dark_gray_glass_pane;
    public static final Item dark_gray_wool;
    public static final Item dark_green_carpet;
    public static final Item dark_green_clay;
    public static final Item dark_green_dye;
    public static final Item dark_green_glass;
    public static final Item dark_green_glass_pane;
    public static final Item dark_green_wool;
    public static final Item dark_magenta_carpet;
    public static final Item dark_magenta_clay;
    public static final Item dark_magenta_dye;
    public static final Item dark_magenta_glass;
    public static final Item dark_magenta_glass_pane;
    public static final Item dark_magenta_wool;
    public static final Item dark_red_carpet;
    public static final Item dark_red_clay;
    public static final Item dark_red_dye;
    public static final Item dark_red_glass;
    public static final Item dark_red_glass_pane;
    public static final Item dark_red_wool;
    public static final Item dark_violet_carpet;
    public static final Item dark_violet_clay;
    public static final Item dark_violet_dye;
    public static final Item dark_violet_glass;
    public static final Item dark_violet_glass_pane;
    public static final Item dark_violet_wool;
    public static final Item light_brown_carpet;
    public static final Item light_brown_clay;
    public static final Item light_brown_dye;
    public static final Item light_brown_glass;
    public static final Item light_brown_glass_pane;
    public static final Item light_brown_wool;
    public static final Item light_gray_carpet;
    public static final Item light_gray_clay;
    public static final Item light_gray_dye;
    public static final Item light_gray_glass;
    public static final Item light_gray_glass_pane;
    public static final Item light_gray_wool;
    public static final Item light_yellow_carpet;
    public static final Item light_yellow_clay;
    public static final Item light_yellow_dye;
    public static final Item light_yellow_glass;
    public static final Item light_yellow_glass_pane;
    public static final Item light_yellow_wool;
    public static final Item midnight_carpet;
    public static final Item midnight_clay;
    public static final Item midnight_dye;
    public static final Item midnight_glass;
    public static final Item midnight_glass_pane;
    public static final Item midnight_wool;
    public static final Item neon_carpet;
    public static final Item neon_clay;
    public static final Item neon_dye;
    public static final Item neon_glass;
    public static final Item neon_glass_pane;
    public static final Item neon_wool;
    public static final Item ork_green_carpet;
    public static final Item ork_green_clay;
    public static final Item ork_green_dye;
    public static final Item ork_green_glass;
    public static final Item ork_green_glass_pane;
    public static final Item ork_green_wool;
    public static final Item violet_carpet;
    public static final Item violet_clay;
    public static final Item violet_dye;
    public static final Item violet_glass;
    public static final Item violet_glass_pane;
    public static final Item violet_wool;
    public static final Item white_dye;
    public static final Item brown_dye;
    public static final Item black_dye;
    public static final Item blue_dye;
    public static final Item lapis_lazuli;
    public static final Item wood_chest;
    public static final Item black_metal_chest;
    public static final Item iron_chest;
    public static final Item nichun_chest;
    public static final Item platinum_chest;
    public static final Item silver_chest;
    public static final Item stone_chest;
    public static final Item thetium_chest;
    public static final Item blackened_dirt_slab;
    public static final Item dirt_slab;
    public static final Item tian_slab;
    public static final Item blackened_dirt_stairs;
    public static final Item cheese_slab;
    public static final Item cheese_stairs;
    public static final Item dirt_stairs;
    public static final Item mossy_quarrystone_slab;
    public static final Item mossy_quarrystone_stairs;
    public static final Item slime_slab;
    public static final Item slime_stairs;
    public static final Item tian_stairs;
    public static final Item mars_trunk;
    public static final Item birch_trunk;
    public static final Item black_wood_trunk;
    public static final Item cherry_trunk;
    public static final Item dark_oak_trunk;
    public static final Item jungle_trunk;
    public static final Item maple_trunk;
    public static final Item mossy_stonebrick_slab;
    public static final Item mossy_stonebrick_stairs;
    public static final Item oak_trunk;
    public static final Item spruce_trunk;
    public static final Item swamp_oak_trunk;
    public static final Item tian_wood_trunk;
    public static final Item acid_green_clay_slab;
    public static final Item acid_green_clay_stairs;
    public static final Item acid_green_wool_slab;
    public static final Item acid_green_wool_stairs;
    public static final Item hard_rock_slab;
    public static final Item hard_rock_stairs;
    public static final Item beige_clay_slab;
    public static final Item beige_clay_stairs;
    public static final Item beige_wool_slab;
    public static final Item beige_wool_stairs;
    public static final Item black_clay_slab;
    public static final Item black_clay_stairs;
    public static final Item black_wool_slab;
    public static final Item black_wool_stairs;
    public static final Item blue_clay_slab;
    public static final Item blue_clay_stairs;
    public static final Item blue_wool_slab;
    public static final Item blue_wool_stairs;
    public static final Item brown_clay_slab;
    public static final Item brown_clay_stairs;
    public static final Item brown_wool_slab;
    public static final Item brown_wool_stairs;
    public static final Item cell_rock_slab;
    public static final Item cell_rock_stairs;
    public static final Item clay_slab;
    public static final Item clay_stairs;
    public static final Item crimson_clay_slab;
    public static final Item crimson_clay_stairs;
    public static final Item crimson_wool_slab;
    public static final Item crimson_wool_stairs;
    public static final Item cyan_clay_slab;
    public static final Item cyan_clay_stairs;
    public static final Item cyan_wool_slab;
    public static final Item cyan_wool_stairs;
    public static final Item dark_brown_clay_slab;
    public static final Item dark_brown_clay_stairs;
    public static final Item dark_brown_wool_slab;
    public static final Item dark_brown_wool_stairs;
    public static final Item dark_gray_clay_slab;
    public static final Item dark_gray_clay_stairs;
    public static final Item dark_gray_wool_slab;
    public static final Item dark_gray_wool_stairs;
    public static final Item dark_green_clay_slab;
    public static final Item dark_green_clay_stairs;
    public static final Item dark_green_wool_slab;
    public static final Item dark_green_wool_stairs;
    public static final Item dark_magenta_clay_slab;
    public static final Item dark_magenta_clay_stairs;
    public static final Item dark_magenta_wool_slab;
    public static final Item dark_magenta_wool_stairs;
    public static final Item dark_red_clay_slab;
    public static final Item dark_red_clay_stairs;
    public static final Item dark_red_wool_slab;
    public static final Item dark_red_wool_stairs;
    public static final Item dark_violet_clay_slab;
    public static final Item dark_violet_clay_stairs;
    public static final Item dark_violet_wool_slab;
    public static final Item dark_violet_wool_stairs;
    public static final Item gray_clay_slab;
    public static final Item gray_clay_stairs;
    public static final Item gray_wool_slab;
    public static final Item gray_wool_stairs;
    public static final Item green_clay_slab;
    public static final Item green_clay_stairs;
    public static final Item green_wool_slab;
    public static final Item green_wool_stairs;
    public static final Item hardened_clay_slab;
    public static final Item hardened_clay_stairs;
    public static final Item hellrock_slab;
    public static final Item hellrock_stairs;
    public static final Item light_blue_clay_slab;
    public static final Item light_blue_clay_stairs;
    public static final Item light_blue_wool_slab;
    public static final Item light_blue_wool_stairs;
    public static final Item light_brown_clay_slab;
    public static final Item light_brown_clay_stairs;
    public static final Item light_brown_wool_slab;
    public static final Item light_brown_wool_stairs;
    public static final Item light_gray_clay_slab;
    public static final Item light_gray_clay_stairs;
    public static final Item light_gray_wool_slab;
    public static final Item light_gray_wool_stairs;
    public static final Item light_yellow_clay_slab;
    public static final Item light_yellow_clay_stairs;
    public static final Item light_yellow_wool_slab;
    public static final Item light_yellow_wool_stairs;
    public static final Item magenta_clay_slab;
    public static final Item magenta_clay_stairs;
    public static final Item magenta_wool_slab;
    public static final Item magenta_wool_stairs;
    public static final Item midnight_clay_slab;
    public static final Item midnight_clay_stairs;
    public static final Item midnight_wool_slab;
    public static final Item midnight_wool_stairs;
    public static final Item moon_rock_slab;
    public static final Item moon_rock_stairs;
    public static final Item neon_clay_slab;
    public static final Item neon_clay_stairs;
    public static final Item neon_wool_slab;
    public static final Item neon_wool_stairs;
    public static final Item obsidian_slab;
    public static final Item obsidian_stairs;
    public static final Item orange_clay_slab;
    public static final Item orange_clay_stairs;
    public static final Item orange_wool_slab;
    public static final Item orange_wool_stairs;
    public static final Item ork_green_clay_slab;
    public static final Item ork_green_clay_stairs;
    public static final Item ork_green_wool_slab;
    public static final Item ork_green_wool_stairs;
    public static final Item red_clay_slab;
    public static final Item red_clay_stairs;
    public static final Item red_wool_slab;
    public static final Item red_wool_stairs;
    public static final Item rock_slab;
    public static final Item rock_stairs;
    public static final Item smooth_rock_slab;
    public static final Item smooth_rock_stairs;
    public static final Item violet_clay_slab;
    public static final Item violet_clay_stairs;
    public static final Item violet_wool_slab;
    public static final Item violet_wool_stairs;
    public static final Item white_clay_slab;
    public static final Item white_clay_stairs;
    public static final Item white_wool_slab;
    public static final Item white_wool_stairs;
    public static final Item yellow_clay_slab;
    public static final Item yellow_clay_stairs;
    public static final Item yellow_wool_slab;
    public static final Item yellow_wool_stairs;
    public static final Item blackened_quarrystone_slab;
    public static final Item blackened_quarrystone_stairs;
    public static final Item blackened_stone_slab;
    public static final Item blackened_stone_stairs;
    public static final Item stone_furnace;
    public static final Item ardite_furnace;
    public static final Item black_metal_furnace;
    public static final Item hell_furnace;
    public static final Item iron_furnace;
    public static final Item neptunium_furnace;
    public static final Item plutonium_furnace;
    public static final Item titanium_furnace;
    public static final Item ardite_horse_armor;
    public static final Item chain_horse_armor;
    public static final Item cloth_horse_armor;
    public static final Item gyriyn_sickle;
    public static final Item leather_horse_armor;
    public static final Item nichun_horse_armor;
    public static final Item nichun_sickle;
    public static final Item stone_sickle;
    public static final Item thetium_horse_armor;
    public static final Item thetium_sickle;
    public static final Item wood_sickle;
    public static final Item cyber;
    public static final Item cyber_slab;
    public static final Item cyber_stairs;
    public static final Item enchanted_book_durability;
    public static final Item enchanted_book_durability_12;
    public static final Item enchanted_book_durability_3;
    public static final Item enchanted_book_durability_5;
    public static final Item enchanted_book_durability_7;
    public static final Item enchanted_book_durability_9;
    public static final Item wood_door;
    public static final Item metal_door;
    public static final Item metal_trapdoor;
    public static final Item paper_door;
    public static final Item plank_door;
    public static final Item windowed_door;
    public static final Item wood_trapdoor;
    public static final Item black_quartz_carved;
    public static final Item black_quartz_carved_slab;
    public static final Item black_quartz_carved_stairs;
    public static final Item quartz_carved;
    public static final Item quartz_carved_slab;
    public static final Item quartz_carved_stairs;
    public static final Item table;
    public static final Item coin;
    public static final Item die_4;
    public static final Item die_6;
    public static final Item die_8;
    public static final Item die_10;
    public static final Item die_12;
    public static final Item die_20;
    public static final Item die_100;
    public static final Item die_1000;

    // Rohe Metalle
    public static final Item aluminium;
    /**
     * The metal loop registers a raw item under the bare metal name and the refined item under
     * name_ingot or name_powder. These constants look up the bare names.
     */
    public static final Item antimony;
    public static final Item arsenic;
    public static final Item bismuth;
    public static final Item black_metal;
    public static final Item calcium;
    public static final Item chrome;
    public static final Item cobalt;
    public static final Item copper;
    public static final Item gold;
    public static final Item iodine;
    public static final Item iron;
    public static final Item lead;
    public static final Item lithium;
    public static final Item magnesium;
    public static final Item manganese;
    public static final Item neodymium;
    public static final Item neptunium;
    public static final Item nickel;
    public static final Item palladium;
    public static final Item phosphor;
    public static final Item platinum;
    public static final Item plutonium;
    public static final Item potassium;
    public static final Item praseodymium;
    public static final Item radium;
    public static final Item selenium;
    public static final Item silicon;
    public static final Item silver;
    public static final Item sodium;
    public static final Item sulfur;
    public static final Item tin;
    public static final Item titanium;
    public static final Item tungsten;
    public static final Item uranium;
    public static final Item vanadium;
    public static final Item zinc;

    /**
     * Like every other looked-up constant, these must resolve to a registered non-DM item, or get
     * throws during initialization.
     */
    public static final Item pentagram_a;
    public static final Item pentagram_b;
    public static final Item pentagram_c;
    public static final Item pentagram_d;

    static {
        // The block pass runs first, so block names take their ItemMap slots before any
        // stand-alone item is registered; a later register call with the same name then throws.
        // Blocks are read from BlockMap at this point, so a block not yet in BlockMap when Items
        // initializes gets no item here.
        for (Block block : BlockMap.blocks()) {
            // Air is skipped explicitly, and so is any block whose hasRegisteredItem() is false.
            // Such blocks get no item set by this loop and no ItemMap entry.
            if (block == BlockMap.air || !block.hasRegisteredItem()) {
                continue;
            }

            // The null test comes first so that a missing tab is not dereferenced. Block items
            // must sit in a block tab, while register() requires an item tab for every other item,
            // which keeps the two kinds in separate cheat tabs.
            if (block.getTab() == null || !block.getTab().isBlockTab()) {
                throw new IllegalArgumentException("Gegenstand für " + BlockMap.getName(block) + " muss einen Block-Tab besitzen");
            }
            // DM status and DM tab must agree in both directions: a block with a DM item needs a
            // DM tab, and a block without one must not use a DM tab. For example, hasDmItem() true
            // with a non-DM block tab throws the "muss einen DM-Tab besitzen" message.
            if (block.getTab().isDmTab() != block.hasDmItem()) {
                throw new IllegalArgumentException("Gegenstand für " + BlockMap.getName(block) + " " + (block.hasDmItem() ? "muss einen" : "darf keinen") + " DM-Tab besitzen");
            }

            // The block and its item reference each other. Because the item now has a block,
            // register() would reject it, so this loop runs its own duplicate check and calls
            // ItemMap.map directly.
            Item item = new Item().setBlock(block);
            block.setItem(item);

            // Every block item is PLACEABLE and takes its display name, description and tab
            // straight from the block.
            item.setCategory(ItemCategory.PLACEABLE);
            item.setDisplay(block.getDisplay(), block.getDescription());
            item.setTab(block.getTab());

            // Optional block properties are copied only when set: magnetism only when true, and
            // weight and item color only when non-null. Otherwise the Item defaults remain.
            if (block.isMagnetic()) {
                item.setMagnetic();
            }
            if (block.getWeight() != null) {
                item.setWeight(block.getWeight());
            }
            if (block.getItemColor() != null) {
                item.setColor(block.getItemColor());
            }

            // Explosive takes precedence over fuel. A block with both a positive explosive value
            // and a fuel amount yields an item with only the explosive value set. addTooltips uses
            // the same precedence when it picks between the "Explosiv" and "Brennwert" lines.
            if (block.getExplosive() > 0) {
                item.setExplosive(block.getExplosive());
            }
            else if (block.getFuelAmount() > 0) {
                item.setFuelAmount(block.getFuelAmount());
            }

            // Radiation is copied only when it is positive; zero or a negative value leaves the
            // item's default.
            if (block.getRadiation() > 0) {
                item.setRadiation(block.getRadiation());
            }

            // Marking the item as DM keeps it consistent with the tab check above. It also makes
            // get refuse this item by name and makes register() drop it from its report of items
            // without a constant.
            if (block.hasDmItem()) {
                item.setDmItem();
            }
            // The block writes its stat modifiers and tooltip lines into the item's own
            // collections. addTooltips later inserts the shared property lines in front of these
            // tooltips.
            block.getModifiers(item.getModifiers());
            block.getTooltips(item.getTooltips());

            // Each block item places its block on primary use, through a handler built for that
            // specific block.
            item.setHandler(ItemHandlers.makeBlockPlacer(block));
            item.setItemAction(ItemControl.PRIMARY, "Platzieren");

            // The item shares its block's name from BlockMap. A clash with an already mapped item
            // throws, and the message reports that item's ID from ItemMap.
            String name = BlockMap.getName(block);
            if (ItemMap.byName(name) != null) {
                throw new IllegalArgumentException("Gegenstand für " + name + " ist bereits mit ID " + ItemMap.getId(ItemMap.byName(name)) + " registriert");
            }
            ItemMap.map(name, item);
        }

        //	@formatter:off

        //	Eimer
        bucket = register("bucket",                     makeBucket(null));

        //	Transportmittel
        boat = register("boat",
                new Item().setDisplay("Boot", "Keine Lust mehr auf Schwimmen oder Tauchen?", "Ist dir Wasser einfach zu Nass und Säure zu scharf?", "Damit ist jetzt Schluss, mit diesem hochwertigen Kahn!")
                .setFuelAmount(800).setTab(CheatTab.TOOLS).setCategory(ItemCategory.USEABLE).setHandler(ItemHandlers.SPAWN_BOAT).setItemAction(ItemControl.PRIMARY, "Platzieren")
                );
        // The boat and the minecart are USEABLE items whose primary action runs a spawn handler.
        // The minecart is magnetic and, unlike the boat with 800, carries no fuel value.
        minecart = register("minecart",
                new Item().setDisplay("Lore", "Füße zu träge? Keine Kraft mehr in den Beinen?", "Diese Lore wird dich garantiert mühelos an dein Ziel bringen!", "Hinweis: Keine Haftung bei Schäden oder spontanem Tod durch", "ungünstig platzierte Schienen oder darüber laufende Kreaturen")
                .setTab(CheatTab.TOOLS).setMagnetic().setCategory(ItemCategory.USEABLE).setHandler(ItemHandlers.SPAWN_MINECART).setItemAction(ItemControl.PRIMARY, "Platzieren")
                );

        //	Tools
        editor = register("editor",                     new Item().setDisplay("Bearbeitungswerkzeug").setTab(CheatTab.DM_ITEMS).setCategory(ItemCategory.TOOL).setDmItem()
                .setHandler(ItemHandlers.EDITOR_HANDLER).setItemAction(ItemControl.SECONDARY, Color.DM + "Position 1 / Einfügen / Drehen")
                .setItemAction(ItemControl.TERTIARY, Color.DM + "Position 2 / Kopieren / Spiegeln").setItemAction(ItemControl.QUARTERNARY, Color.DM + "Modus ändern")
                );
        // makeWand sets the TOOLS tab, WieldType.TOOL, a wand handler with range 250 and the
        // matching "Reichweite: 250 Blöcke" tooltip. The scanner then clears the wield type to
        // null and takes the TOOL category.
        scanner = register("scanner",                   makeWand(ItemHandlers.WAND_SCANNER, 250, "Informationen abfragen").setDisplay("Infowerkzeug").setColor(Color.BLUE)
                .setCategory(ItemCategory.TOOL).setWieldType(null)
                );
        // The weapon wands replace makeWand's TOOLS tab with WEAPONS. Neither is a DM item, so the
        // tab they end up in must be an item tab that is not a DM tab. The trident's range of 100
        // goes into both its handler and its tooltip.
        trident = register("trident",
                makeWand(ItemHandlers.WAND_TRIDENT, 100, "Blitz entladen").setDisplay("Geladenes Zepter").setColor(Color.NEON)
                .setTab(CheatTab.WEAPONS).setMagnetic().setCategory(ItemCategory.WEAPON)
                );
        // Follows the trident's pattern with a range of 120, which reaches both the handler and
        // the range tooltip.
        banhammer = register("banhammer",
                makeWand(ItemHandlers.WAND_BANHAMMER, 120, "Zerstörungswelle").setDisplay("Hammer der Verbannung").setColor(Color.DARK_RED)
                .setTab(CheatTab.WEAPONS).setMagnetic().setCategory(ItemCategory.WEAPON)
                );

        //	Schlüssel
        key = register("key",                           makeKey("Schlüssel"));
        // All keys share makeKey's handler, tag type, tab and four actions; only the display name
        // differs. Three of those actions carry the DM color prefix in their labels.
        black_key = register("black_key",               makeKey("Schwarzer Schlüssel"));
        shiny_key = register("shiny_key",               makeKey("Glänzender Schlüssel"));
        rusty_key = register("rusty_key",               makeKey("Rostiger Schlüssel"));
        red_keycard = register("red_keycard",           makeKey("Rote Schlüsselkarte"));
        green_keycard = register("green_keycard",       makeKey("Grüne Schlüsselkarte"));
        blue_keycard = register("blue_keycard",         makeKey("Blaue Schlüsselkarte"));
        black_keycard = register("black_keycard",       makeKey("Schwarze Schlüsselkarte"));
        // makeKey places the key in TOOLS, so setDmItem alone would fail register's DM check.
        // Moving the key to DM_ITEMS afterwards satisfies that check. As a DM item it can be held
        // in a constant only through this direct assignment, because get rejects DM items.
        master_key = register("master_key",             makeKey("Hauptschlüssel").setDmItem().setColor(Color.RED).setTab(CheatTab.DM_ITEMS));

        //	Tools
        //	Aktivierungsgegenstände
        chick_magnet = register("chick_magnet",         new Item().setTab(CheatTab.TOOLS).setMagnetic().setCategory(ItemCategory.TOOL).setWieldType(WieldType.TOOL_FLIP)
                .setHandler(ItemHandlers.makeMagnetHandler(true)).setItemAction(ItemControl.PRIMARY, "Hühner heranziehen").setDisplay("Kükenmagnet")
                );
        // The only difference from the chick magnet above is the boolean passed to
        // makeMagnetHandler: true there and false here. Everything else, including the flip wield
        // type, is the same.
        magnet = register("magnet",                     new Item().setTab(CheatTab.TOOLS).setMagnetic().setCategory(ItemCategory.TOOL).setWieldType(WieldType.TOOL_FLIP)
                .setHandler(ItemHandlers.makeMagnetHandler(false)).setItemAction(ItemControl.PRIMARY, "Gegenstände heranziehen").setDisplay("Magnet")
                );
        // The camera is a magnetic TOOL with a screenshot action; setCamera additionally marks the
        // item.
        camera = register("camera",                     new Item().setDisplay("Kamera").setTab(CheatTab.TOOLS).setMagnetic().setCategory(ItemCategory.TOOL).setHandler(ItemHandlers.CAMERA_HANDLER)
                .setItemAction(ItemControl.PRIMARY, "Screenshot").setCamera()
                );

        //	Tools (Feuerzeuge)
        lighter = register("lighter",                   makeLighter(Blocks.fire, true, 350).setDisplay("Feuerzeug"));
        // All three fire tools are built by makeLighter with durability 350. They differ in the
        // fire block they place and in the ignite flag, which only the plain lighter sets to true.
        burning_soul = register("burning_soul",         makeLighter(Blocks.soul_fire, false, 350).setDisplay("Brennende Seele"));
        dark_lighter = register("dark_lighter",         makeLighter(Blocks.black_fire, false, 350).setDisplay("Verdunkelndes Feuerzeug"));

        //	Tools
        wrench = register("wrench",                     new Item().setDisplay("Schraubenschlüssel").setTab(CheatTab.TOOLS).setCategory(ItemCategory.TOOL).setWieldType(WieldType.TOOL));

        //	Kleinzeug & Zutaten
        apple = register("apple",                       makeConsumable(4).setDisplay("Apfel").setWeight(ItemWeight.S));

        // The bow uses the AIM item position, the ranged wield type and enchantability 1. Its
        // BowInfo tag is created fresh for this item.
        bow = register("bow",
                new Item().setDisplay("Bogen").setTab(CheatTab.WEAPONS).setItemPosition(ItemAction.AIM).setEnchantability(1)
                .setWieldType(WieldType.RANGED).setCategory(ItemCategory.WEAPON).setHandler(ItemHandlers.BOW_HANDLER)
                .setItemAction(ItemControl.PRIMARY, "Pfeil Schießen").setTag(new ItemTag.BowInfo())
                );
        // bolt must already be assigned when boltgun is built, because makeGun receives the ammo
        // item object itself and stores it in the gun's handler.
        bolt = register("bolt",                         makeAmmo(ItemWeight.S).setDisplay("Bolter-Munition"));
        // Traced through makeGun, the boltgun gets durability 3072, velocity 8, cooldown 4, damage
        // 5, explosion 0 and no flames. Velocity, damage, explosion and flames also go into the
        // GunInfo tag, while cooldown and ammo reach only the handler.
        boltgun = register("boltgun",                   makeGun(3072, 8f, 4, 5, 0f, false, bolt).setDisplay("Bolter"));
        // The rocket is ammo with explosive 4, so addTooltips shows "Explosiv: 4x" for it and no
        // fuel line.
        rocket = register("rocket",                     makeAmmo(ItemWeight.S).setDisplay("Rakete").setExplosive(4));
        // Same pattern as the boltgun: durability 2560, velocity 4, cooldown 20, damage 6,
        // explosion strength 6, no flames, and rocket as its ammo.
        rocket_launcher = register("rocket_launcher",   makeGun(2560, 4f, 20, 6, 6f, false, rocket).setDisplay("Raketenwerfer"));
        // The arrow has no category, so addTooltips prints no "Kategorie" line for it. Its trap
        // uses the throw sound and the arrow trap handler.
        arrow = register("arrow",                       new Item().setDisplay("Pfeil").setTab(CheatTab.WEAPONS).setWeight(ItemWeight.S).setTrap(SoundsAll.THROW, ItemHandlers.TRAP_ARROW));
        // Charcoal sits in the METALS tab with a fuel value of 1200, which addTooltips shows as
        // "Brennwert: 1200".
        charcoal = register("charcoal",                 new Item().setDisplay("Holzkohle").setTab(CheatTab.METALS).setFuelAmount(1200));
        // A stick weighs XS and gives 100 fuel.
        stick = register("stick",                       new Item().setDisplay("Stock").setTab(CheatTab.MATERIALS).setWeight(ItemWeight.XS).setFuelAmount(100));
        feather = register("feather",                   new Item().setDisplay("Feder").setTab(CheatTab.MATERIALS).setWeight(ItemWeight.XXS));
        // Gunpowder gets explosive 1 and no fuel, so its tooltip reads "Explosiv: 1x".
        gunpowder = register("gunpowder",               new Item().setDisplay("Schwarzpulver").setTab(CheatTab.MATERIALS).setWeight(ItemWeight.XS).setExplosive(1));
        // The short makeConsumable overload gives heal 5, the eat sound and poisoning 1, plus one
        // radiation effect with duration 1200 and third argument 2. The green color and explosive
        // 1 are set on top of that.
        cobalt_sixty = register("cobalt_sixty",
                makeConsumable(5, new StatusEffect(Effect.RADIATION, 1200, 2)).setDisplay("Cobalt-60")
                .setColor(Color.GREEN).setExplosive(1)
                );
        flint = register("flint",                       new Item().setDisplay("Feuerstein").setTab(CheatTab.MATERIALS).setWeight(ItemWeight.S));
        // This call uses the (heal, sound, effects) overload: heal 400, the spell sound, default
        // poisoning 1, and three effects of durations 600, 6000 and 6000. The extra explosive 3
        // makes addTooltips show the explosive line.
        charged_sphere = register("charged_sphere",
                makeConsumable(400, SoundsAll.SPELL, new StatusEffect(Effect.REGENERATION, 600, 4), new StatusEffect(Effect.RESISTANCE, 6000, 1), new StatusEffect(Effect.FIRE_RESISTANCE, 6000, 0)).setDisplay("Geladene Masse")
                .setColor(Color.MAGENTA).setExplosive(3)
                );
        // Thrown items such as the snowball get setThrown with a throw handler instead of a
        // primary action label, and the THROWABLE category.
        snowball = register("snowball",                 new Item().setDisplay("Schneeball").setWeight(ItemWeight.S).setTab(CheatTab.TOOLS).setCategory(ItemCategory.THROWABLE).setThrown(ItemHandlers.THROW_SNOWBALL));
        leather = register("leather",                   new Item().setDisplay("Leder").setTab(CheatTab.MATERIALS));
        brick = register("brick",                       new Item().setDisplay("Ziegel").setTab(CheatTab.MATERIALS));
        clay_lump = register("clay_lump",               new Item().setDisplay("Ton").setTab(CheatTab.MATERIALS).setWeight(ItemWeight.S));
        // Paper gets a default color and 40 fuel.
        paper = register("paper",                       new Item().setDisplay("Papier").setTab(CheatTab.MATERIALS).setWeight(ItemWeight.XS).setDefaultColor(0xffffff)
                .setFuelAmount(40)
                );
        // The book has 60 fuel and enchantability 1.
        book = register("book",                         new Item().setDisplay("Buch").setTab(CheatTab.MATERIALS).setFuelAmount(60).setEnchantability(1));
        slime_blob = register("slime_blob",             new Item().setDisplay("Schleim").setTab(CheatTab.MATERIALS).setWeight(ItemWeight.S));
        // Like the snowball, the egg is a THROWABLE item in the TOOLS tab with its own throw
        // handler.
        egg = register("egg",                           new Item().setDisplay("Ei").setWeight(ItemWeight.S).setTab(CheatTab.TOOLS).setCategory(ItemCategory.THROWABLE)
                .setThrown(ItemHandlers.THROW_EGG));
        // The navigator is a magnetic TOOL, but this code sets no handler or action label for it.
        navigator = register("navigator",               new Item().setDisplay("Elektronischer Navigator").setTab(CheatTab.TOOLS).setColor(Color.DARK_GREEN).setMagnetic()
                .setCategory(ItemCategory.TOOL));
        // Nuclear fuel carries explosive 5 and no fuel value, so its tooltip shows only the
        // explosive line.
        nuclear_fuel = register("nuclear_fuel",         new Item().setDisplay("Nuklearer Brennstoff").setColor(Color.DARK_RED).setTab(CheatTab.MATERIALS).setMagnetic().setExplosive(5));
        // The fishing rod has enchantability 1, the flip wield type, and the fishing handler on
        // its primary action.
        fishing_rod = register("fishing_rod",
                new Item().setDisplay("Angel").setTab(CheatTab.TOOLS).setCategory(ItemCategory.TOOL).setEnchantability(1).setWieldType(WieldType.TOOL_FLIP)
                .setHandler(ItemHandlers.FISHING_HANDLER).setItemAction(ItemControl.PRIMARY, "Auswerfen")
                );
        // The glowing powder and the blazing powder below both give 600 fuel and weigh XS.
        glowing_powder = register("glowing_powder",     new Item().setDisplay("Glühender Staub").setTab(CheatTab.MATERIALS).setWeight(ItemWeight.XS).setFuelAmount(600));
        // The bone is USEABLE, but this code gives it no handler or action label.
        bone = register("bone",                         new Item().setDisplay("Knochen").setTab(CheatTab.MATERIALS).setWeight(ItemWeight.S).setCategory(ItemCategory.USEABLE));
        sugar = register("sugar",                       new Item().setDisplay("Zucker").setTab(CheatTab.MATERIALS).setWeight(ItemWeight.XXS));
        // The (heal, poisoning, effects) overload is called with heal -2, poisoning 2 and nausea
        // for 100. The display string contains literal double quotes around the word.
        bewitched_cookie = register("bewitched_cookie",
                makeConsumable(-2, 2, new StatusEffect(Effect.NAUSEA, 100, 0)).setDisplay("\"Keks\"")
                .setWeight(ItemWeight.S)
                );
        // Meat uses heal -3 and poisoning 3, with weakness for 3200 and slowness for 1100, both
        // with level argument 0.
        meat = register("meat",
                makeConsumable(-3, 3, new StatusEffect(Effect.WEAKNESS, 3200, 0), new StatusEffect(Effect.SLOWNESS, 1100, 0)).setDisplay("Fleisch")
                );
        // Fish uses heal 2 with the default eat sound and poisoning 1.
        fish = register("fish",                         makeConsumable(2).setDisplay("Fisch"));
        // Skin uses heal -1 with poisoning 5 and poison for 250.
        skin = register("skin",                         makeConsumable(-1, 5, new StatusEffect(Effect.POISON, 250, 0)).setDisplay("Haut"));
        // setFragile gives the orb the "Zerbrechlich" line in addTooltips.
        orb = register("orb",                           new Item().setDisplay("Kugel").setTab(CheatTab.MAGIC).setFragile());
        // The demon rod gives 2400 fuel.
        demon_rod = register("demon_rod",               new Item().setDisplay("Dämonenrute").setTab(CheatTab.MATERIALS).setWeight(ItemWeight.XS).setFuelAmount(2400));
        gold_nugget = register("gold_nugget",           new Item().setDisplay("Goldnugget").setTab(CheatTab.METALS).setWeight(ItemWeight.XS));
        // The fragile bottle's primary action is filling, handled by the bottle handler.
        bottle = register("bottle",
                new Item().setDisplay("Flasche").setTab(CheatTab.TOOLS).setFragile().setCategory(ItemCategory.USEABLE)
                .setHandler(ItemHandlers.BOTTLE_HANDLER).setItemAction(ItemControl.PRIMARY, "Füllen")
                );
        eye = register("eye",                           new Item().setDisplay("Auge").setWeight(ItemWeight.S).setTab(CheatTab.MATERIALS));
        blazing_powder = register("blazing_powder",     new Item().setDisplay("Schillernder Staub").setTab(CheatTab.MATERIALS).setWeight(ItemWeight.XS).setFuelAmount(600));
        // The charged orb can be placed through its primary action and can also be thrown at
        // velocity 3 through setThrown(float, handler). Both uses share one item.
        charged_orb = register("charged_orb",
                new Item().setDisplay("Geladene Kugel").setTab(CheatTab.MAGIC).setColor(Color.DARK_MAGENTA).setFragile().setCategory(ItemCategory.THROWABLE)
                .setHandler(ItemHandlers.PLACE_CHARGED_ORB).setItemAction(ItemControl.PRIMARY, "Platzieren").setThrown(3f, ItemHandlers.THROW_CHARGED_ORB)
                );
        // The fireball is fuel (1000) and also a fire placer with ignite set and the fireball
        // sound. In addition it acts as a trap with the same sound.
        fireball = register("fireball",
                new Item().setDisplay("Feuerkugel").setFuelAmount(1000).setTab(CheatTab.TOOLS).setCategory(ItemCategory.USEABLE)
                .setHandler(ItemHandlers.makeFirePlacer(Blocks.fire, true, SoundsAll.FIREBALL)).setItemAction(ItemControl.PRIMARY, "Entzünden").setTrap(SoundsAll.FIREBALL, ItemHandlers.TRAP_FIREBALL)
                );
        // The ground powders and the ink sack are plain S-weight materials without a category.
        cocoa_powder = register("cocoa_powder",         new Item().setTab(CheatTab.MATERIALS).setDisplay("Gemahlene Kakaobohnen").setWeight(ItemWeight.S));
        grinded_bones = register("grinded_bones",       new Item().setTab(CheatTab.MATERIALS).setDisplay("Gemahlene Knochen").setWeight(ItemWeight.S));
        ink_sack = register("ink_sack",                 new Item().setTab(CheatTab.MATERIALS).setDisplay("Tintenbeutel").setWeight(ItemWeight.S));
        // Fertilizer is a DM item in DM_ITEMS, as register's DM rule requires. All four DM-colored
        // action labels are served by the single FERTILIZER handler.
        fertilizer = register("fertilizer",
                new Item().setTab(CheatTab.DM_ITEMS).setDisplay("Dünger").setWeight(ItemWeight.S).setDmItem()
                .setCategory(ItemCategory.USEABLE).setHandler(ItemHandlers.FERTILIZER)
                .setItemAction(ItemControl.PRIMARY, Color.DM + "Setzling/Boden düngen").setItemAction(ItemControl.SECONDARY, Color.DM + "Sumpf düngen")
                .setItemAction(ItemControl.TERTIARY, Color.DM + "Myzel düngen").setItemAction(ItemControl.QUARTERNARY, Color.DM + "Boden pflügen")
                );
        // The carrot is USEABLE but gets no handler here.
        carrot = register("carrot",                     new Item().setDisplay("Karotte").setWeight(ItemWeight.S).setTab(CheatTab.MATERIALS).setCategory(ItemCategory.USEABLE));
        // The seed plants through SEED_PLACER on its primary action.
        seed = register("seed",
                new Item().setDisplay("Samen").setWeight(ItemWeight.XS).setTab(CheatTab.MATERIALS).setCategory(ItemCategory.USEABLE)
                .setHandler(ItemHandlers.SEED_PLACER).setItemAction(ItemControl.PRIMARY, "Einpflanzen")
                );
        // The whip is a TOOL with the flip wield type; no handler is set here.
        whip = register("whip",
                new Item().setDisplay("Peitsche").setTab(CheatTab.TOOLS).setCategory(ItemCategory.TOOL).setWieldType(WieldType.TOOL_FLIP)
                );
        // The charge crystal is a material with a fuel value of 120_000.
        charge_crystal = register("charge_crystal",     new Item().setDisplay("Energiekristall").setTab(CheatTab.MATERIALS).setColor(Color.DARK_MAGENTA).setFuelAmount(120_000));

        // bloodbrick and blackbrick are separate names from the blood_brick and black_brick
        // constants looked up below, so they are distinct ItemMap entries and distinct items.
        bloodbrick = register("bloodbrick",             new Item().setDisplay("Blutroter Ziegel").setTab(CheatTab.MATERIALS));
        blackbrick = register("blackbrick",             new Item().setDisplay("Schwarzer Ziegel").setTab(CheatTab.MATERIALS));

        // The leash ties through LEASH_HANDLER on its primary action.
        leash = register("leash",
                new Item().setDisplay("Leine").setWeight(ItemWeight.S).setTab(CheatTab.TOOLS).setCategory(ItemCategory.TOOL)
                .setHandler(ItemHandlers.LEASH_HANDLER).setItemAction(ItemControl.PRIMARY, "Anbinden")
                );
        // The name tag is a DM item in DM_ITEMS; its rename action carries the DM color prefix.
        name_tag = register("name_tag",
                new Item().setDisplay("Namensschild").setDmItem().setTab(CheatTab.DM_ITEMS).setCategory(ItemCategory.USEABLE)
                .setHandler(ItemHandlers.NAMETAG_HANDLER).setItemAction(ItemControl.PRIMARY, Color.DM + "Umbenennen")
                );
        // The chain is a magnetic material; the string below has no extra properties.
        chain = register("chain",                       new Item().setDisplay("Kette").setTab(CheatTab.MATERIALS).setMagnetic());
        string = register("string",                     new Item().setDisplay("Faden").setTab(CheatTab.MATERIALS));

        //  Protokolle
        record_13 = register("record_13",               makeRecord(1, "13 Tage ohne Kaffee"));
        // makeRecord builds plain MATERIALS items with 40 fuel and the paper texture. The number
        // and text go only into the display, so 2 with "Versuchskatzen" gives "Protokoll #2 -
        // Versuchskatzen".
        record_cat = register("record_cat",             makeRecord(2, "Versuchskatzen"));
        record_blocks = register("record_blocks",       makeRecord(3, "Blöcke und mehr Experimente"));
        record_chirp = register("record_chirp",         makeRecord(4, "Experimente mit Vögeln: Eine gute Idee?"));
        record_far = register("record_far",             makeRecord(5, "Haben wir es mit dem Design übertrieben?"));
        record_mall = register("record_mall",           makeRecord(6, "Wocheneinkauf und mehr Kaffee"));
        record_mellohi = register("record_mellohi",     makeRecord(7, "Explosion: Hoffe auf Versicherungsersatz"));
        record_stal = register("record_stal",           makeRecord(8, "Fortschritt stagniert"));
        record_strad = register("record_strad",         makeRecord(9, "Neue Strategie"));
        record_ward = register("record_ward",           makeRecord(10, "Neue Lösung: Seelenwarzen??"));
        record_11 = register("record_11",               makeRecord(11, "Wir waren erfolgreich"));
        record_wait = register("record_wait",           makeRecord(12, "Warte auf Bezahlung"));
        record_delay = register("record_delay",         makeRecord(13, "Verzögerung der Umsetzung"));
        record_extend = register("record_extend",       makeRecord(14, "Explosive Erweiterung unseres Labors"));

        //  Buckets für alle Flüssigkeiten
        for (Pair<BlockStaticLiquid, BlockDynamicLiquid> liquid : BlockLiquid.LIQUIDS) {
            // This registers one filled bucket per liquid pair. The name comes from the static
            // block (first), while makeBucket gets the flowing block (second) and links the bucket
            // to both blocks. setContainerItem(bucket) refers to the empty bucket, which is why
            // that bucket is registered earlier. A static block named lava would give lava_bucket.
            register(BlockMap.getName(liquid.first()) + "_bucket", makeBucket(liquid.second()).setContainerItem(bucket));
        }

        //  DNA-Proben für alle Spezien
        for (Species species : RaceMap.species()) {
            // Species with the CAMERA flag get no DNA samples at all.
            if (species.hasFlag(CommonFlag.CAMERA)) {
                continue;
            }
            for (LivingInfo charinfo : species.chars) {
                // One sample is created per LivingInfo, named dna_sample_ plus its dna value; two
                // infos with the same dna value would make register throw. makeCharTemplate marks
                // the samples as DM items, so get can never fetch them and register() leaves them
                // out of its report.
                register("dna_sample_" + charinfo.dna, makeCharTemplate(charinfo).setWeight(ItemWeight.S));
            }
        }

        //  Würfel für alle Typen
        for (Pair<Integer, Color> sides : DIE_SIDES) {
            // Every die or coin is an S-weight THROWABLE in TOOLS. The 2-sided entry is the only
            // one displayed as "Münze"; any other count n shows as "Würfel Wn".
            Item item = new Item().setWeight(ItemWeight.S).setTab(CheatTab.TOOLS).setDisplay(sides.first() == 2 ? "Münze" : "Würfel W" + sides.first()).setCategory(ItemCategory.THROWABLE);
            // The die is thrown at velocity 0. The handler receives the side count and the color's
            // getColor() value.
            item.setThrown(0f, ItemHandlers.makeDieThrow(sides.first(), sides.second().getColor()));
            // This naming matches the coin and die_N constants looked up at the end of the
            // initializer.
            register(sides.first() == 2 ? "coin" : "die_" + sides.first(), item);
        }

        //  Wetter
        for (Weather weather : Weather.values()) {
            // Each weather value gets a violet, magnetic crystal named weather_token_ plus the
            // weather's name, with the weather's display inside parentheses. Its secondary action
            // runs a handler made for that weather.
            register("weather_token_" + weather.getName(),
                    new Item().setTab(CheatTab.MAGIC).setColor(Color.VIOLET).setDisplay("Wetterkristall (" + weather.getDisplay() + ")").setMagnetic().setCategory(ItemCategory.USEABLE)
                    .setHandler(ItemHandlers.makeWeatherChanger(weather)).setItemAction(ItemControl.SECONDARY, "Wetter ändern")
                    );
        }

        //	Farbstoffe
        for (Color color : Color.VALUES) {
            // One dye is registered per entry in Color.VALUES, named after the color plus "_dye".
            // makeDye supplies the MATERIALS tab that register requires.
            register(color.getName() + "_dye", makeDye(color));
        }

        //	Tränke (Basis)
        for (Pair<String, Effect> pot : getBasePotions()) {
            // Every base potion, including the water bottle, uses the fixed color from
            // getPotionColor(null), and a handler and trap built with a null effect. Only the
            // display text and the PotionInfo tag carry the base effect.
            Item item = new Item().setWeight(ItemWeight.XL).setTab(CheatTab.MAGIC).setColor(Color.ORK)
                    .setDisplay(getDisplay(pot.second(), null)).setFragile().setCategory(ItemCategory.CONSUMABLE).setHandler(ItemHandlers.makePotionHandler(null))
                    .setItemAction(ItemControl.SECONDARY, "Trinken").setThrown(0.5f, ItemHandlers.THROW_POTION).setTrap(SoundsAll.THROW, ItemHandlers.makePotionTrap(null))
                    .setTextureColors(getPotionColor(null), 0xffffff).setTextures("potion_overlay", "bottle").setTag(new ItemTag.PotionInfo(pot.second(), null));
            // Only the water bottle has a null effect, so every base potion except the water
            // bottle gets the "Wirkungslos" line.
            if (pot.second() != null) {
                item.addTooltip("effect_none", Color.LIGHT_GRAY + "Wirkungslos", getPotionColor(null));
            }
            // The name is water_bottle or potion_<effect>_base, as built by getBasePotions.
            register(pot.first(), item);
        }

        //	Tränke (Gemischt)
        for (Pair<String, StatusEffect> pot : getBrewedPotions()) {
            // Brewed potions share the base potion's weight, tab, fragility, throw velocity and
            // textures. Their handler, trap, texture tint and tag are built from the StatusEffect
            // instead of null.
            Item item = new Item().setWeight(ItemWeight.XL).setTab(CheatTab.MAGIC).setColor(Color.ORK)
                    .setDisplay(getDisplay(pot.second().getPotion(), pot.second())).setFragile().setCategory(ItemCategory.CONSUMABLE).setHandler(ItemHandlers.makePotionHandler(pot.second()))
                    .setItemAction(ItemControl.SECONDARY, "Trinken").setThrown(0.5f, ItemHandlers.THROW_POTION).setTrap(SoundsAll.THROW, ItemHandlers.makePotionTrap(pot.second()))
                    .setTextureColors(getPotionColor(pot.second()), 0xffffff).setTextures("potion_overlay", "bottle").setTag(new ItemTag.PotionInfo(pot.second().getPotion(), pot.second()));

            // The tooltip text starts from the effect name with surrounding whitespace trimmed.
            String name = pot.second().getEffectName().trim();
            Effect potion = pot.second().getPotion();
            // A positive duration appends its formatted string in parentheses. A duration of zero
            // or less shows the name alone.
            if (pot.second().getDuration() > 0) {
                name += " (" + pot.second().getDurationString() + ")";
            }
            // Effects flagged as bad show their line in red, all others in light gray. Both
            // variants are tinted with the potion's color and use the key effect_ plus the effect
            // name.
            if (potion.isBadEffect()) {
                item.addTooltip("effect_" + potion.getName(), Color.RED + name, potion.getColor());
            }
            else {
                item.addTooltip("effect_" + potion.getName(), Color.LIGHT_GRAY + name, potion.getColor());
            }
            // The effect may supply one extra property for this amplifier. It is appended after
            // the effect line only when it is non-null.
            ItemStack.ItemProperty etip = pot.second().getPotion().getTooltip(pot.second().getAmplifier());
            if (etip != null) {
                item.getTooltips().add(etip);
            }

            register(pot.first(), item);
        }

        //	Zauberbücher
        for (Enchantment ench : Enchantment.VALUES) {
            // Level 1 of each enchantment is always registered, without a level suffix. Later
            // levels are filtered below.
            register("enchanted_book_" + ench.getName(), makeEnchantedBook(ench, 1).setDisplay("Verzaubertes Buch mit " + ench.getFormattedName(1)).setTab(CheatTab.MAGIC));
            // The filter registers odd levels from 3 and the maximum level, but never max-1. With
            // max 5 this registers _3 and _5. With max 4, level 3 is skipped as max-1 and only _4
            // is added. With max 2, _2 is added because max-1 is 1. With max 1 the loop does not
            // run.
            int max = ench.getMaxLevel();
            for (int level = 2; level <= max; level++) {
                if (level % 2 == 1 || level == max) {
                    if (level != max - 1) {
                        // Every registered level gets its own book named
                        // enchanted_book_<name>_<level>, with that level's formatted name in the
                        // display. All books go into the MAGIC tab.
                        register("enchanted_book_" + ench.getName() + "_" + level,
                                makeEnchantedBook(ench, level).setDisplay("Verzaubertes Buch mit " + ench.getFormattedName(level)).setTab(CheatTab.MAGIC));
                    }
                }
            }
        }

        //	Dynamit
        for (int z = 0; z < 8; z++) {
            // Eight tiers, z from 0 to 7, get explosive z+1, so 1 through 8, and the display
            // suffix for tier z.
            Item item = new Item().setDisplay("Dynamit" + Strings.getTierSuffix(z)).setColor(Color.RED).setTab(CheatTab.TOOLS).setExplosive(z + 1).setCategory(ItemCategory.THROWABLE);
            // The throw handler is built per tier from z.
            item.setThrown(ItemHandlers.makeDynamiteThrow(z));
            // Tier 0 is plain "dynamite"; tiers 1 to 7 become dynamite_1 to dynamite_7.
            register("dynamite" + (z == 0 ? "" : ("_" + z)), item);
        }

        //	Erze et al.
        for (OreType ore : OreType.values()) {
            // The item's fuel is the ore's fuel divided by 10 in integer arithmetic, so 1600 gives
            // 160 and any value under 10 gives 0. addTooltips shows no fuel line for 0.
            Item itm = new Item().setDisplay(ore.itemDisplay).setTab(CheatTab.METALS).setFuelAmount(ore.getFuel() / 10);
            // The handler places the ore block of this type found across all base blocks of
            // BlockOre.ORES, plus the compressed block of this ore type.
            itm.setHandler(ItemHandlers.makeOreHandler(BlockOre.getByType(BlockOre.ORES.keySet(), ore), BlockCompressable.getByType(ore)));
            itm.setItemAction(ItemControl.PRIMARY, Color.DM + "Platzieren");
            itm.setCategory(ItemCategory.USEABLE);
            // The ore item is registered under ore.item. The tool set uses ore.name, so the item
            // name and the tool prefix come from separate fields.
            register(ore.item, itm);
            // Every base block's variant of this ore drops the ore item, with no second item,
            // using the ore's drop quantity, bonus chance and experience.
            for (Block base : BlockOre.ORES.keySet()) {
                BlockOre.getByType(base, ore).setDropItem(itm, null, ore.dropQuantity, ore.bonusChance, ore.experience);
            }
            // Tool and armor items for this ore's material are named ore.name plus "_" and the
            // equipment name.
            registerTools(ore.material, ore.name, ore.display);
            // Each compression level from 0 to getCompressability()-1 also drops the ore item; a
            // compressability of 0 skips this loop.
            for (int z = 0; z < ore.getCompressability(); z++) {
                BlockCompressable.getByType(ore, z).setDropItem(itm, ore.dropQuantity, ore.bonusChance, ore.experience);
            }
        }

        //	Rohe Metalle & Barren
        for (MetalType metal : MetalType.values()) {
            // The raw metal is built by makeMetal, so it carries the same radiation, magnetism and
            // tooltips as the refined item. Only its display gets the "Rohes" prefix.
            Item raw = makeMetal(metal).setDisplay("Rohes " + metal.display).setTab(CheatTab.METALS);
            // The raw item's handler places the ore block of this metal across all base blocks.
            raw.setHandler(ItemHandlers.makeOreHandler(BlockOre.getByType(BlockOre.ORES.keySet(), metal)));
            raw.setItemAction(ItemControl.PRIMARY, Color.DM + "Platzieren");
            raw.setCategory(ItemCategory.USEABLE);
            // The raw item takes the bare metal name.
            register(metal.name, raw);
            // The refined item is a second, separate makeMetal result. isPowder picks both the
            // display suffix ("pulver" or "barren") and the name suffix, so a powder metal
            // registers name_powder and any other metal registers name_ingot.
            Item itm = makeMetal(metal).setDisplay(metal.display + (metal.isPowder ? "pulver" : "barren")).setTab(CheatTab.METALS);
            register(metal.name + "_" + (metal.isPowder ? "powder" : "ingot"), itm);
            for (Block base : BlockOre.ORES.keySet()) {
                // Each ore block of this metal drops the raw item, with the refined item passed as
                // the second argument. Quantity 1, bonus chance 0 and experience 2 are the same
                // for every metal.
                BlockOre.getByType(base, metal).setDropItem(raw, itm, 1, 0, 2);
            }
            // This metal's tools and armor are named with metal.name as the prefix.
            registerTools(metal.material, metal.name, metal.display);
        }

        //	Standardwerkzeugsätze
        for (ToolType tool : ToolType.values()) {
            // The standard tool sets carry no ore or metal item, only equipment. makeTool gives
            // the set whose material equals ToolType.WOOD.material 200 fuel per piece.
            registerTools(tool.material, tool.name, tool.display);
        }

        //	Minerale
        for (MineralType mineral : MineralType.values()) {
            // Minerals get a single item with no tools. Its ore-placing handler carries a
            // DM-colored primary label, and the item is USEABLE.
            Item item = new Item().setDisplay(mineral.display).setTab(CheatTab.METALS);
            item.setHandler(ItemHandlers.makeOreHandler(BlockOre.getByType(BlockOre.ORES.keySet(), mineral)));
            item.setItemAction(ItemControl.PRIMARY, Color.DM + "Platzieren");
            item.setCategory(ItemCategory.USEABLE);
            register(mineral.name, item);
            for (Block base : BlockOre.ORES.keySet()) {
                // Mineral ores always drop exactly the mineral item with quantity 1 and bonus
                // chance 0; only the experience comes from the mineral.
                BlockOre.getByType(base, mineral).setDropItem(item, null, 1, 0, mineral.experience);
            }
        }

        //	@formatter:on
        //	Ein paar vorhandene Gegenstände
        mars_fence = get("mars_fence");
        // From here the initializer only looks up constants. It has to run after all registrations
        // above, because get throws for any name not yet in ItemMap.
        mars_fence_gate = get("mars_fence_gate");
        mars_planks = get("mars_planks");
        mars_sapling = get("mars_sapling");
        mars_slab = get("mars_slab");
        mars_stairs = get("mars_stairs");
        acid_bucket = get("acid_bucket");
        ahrd_fragment = get("ahrd_fragment");
        aluminium_ingot = get("aluminium_ingot");
        antimony_powder = get("antimony_powder");
        anvil = get("anvil");
        ardite_boots = get("ardite_boots");
        ardite_chestplate = get("ardite_chestplate");
        ardite_helmet = get("ardite_helmet");
        ardite_leggings = get("ardite_leggings");
        ardite_sword = get("ardite_sword");
        arsenic_powder = get("arsenic_powder");
        ash = get("ash");
        hard_rock = get("hard_rock");
        birch_fence = get("birch_fence");
        birch_fence_gate = get("birch_fence_gate");
        birch_planks = get("birch_planks");
        birch_sapling = get("birch_sapling");
        birch_slab = get("birch_slab");
        birch_stairs = get("birch_stairs");
        bismuth_ingot = get("bismuth_ingot");
        bed = get("bed");
        black_brick = get("black_brick");
        black_brick_fence = get("black_brick_fence");
        black_brick_slab = get("black_brick_slab");
        black_brick_stairs = get("black_brick_stairs");
        black_carpet = get("black_carpet");
        black_clay = get("black_clay");
        black_glass = get("black_glass");
        black_glass_pane = get("black_glass_pane");
        black_lotus = get("black_lotus");
        black_metal_ingot = get("black_metal_ingot");
        black_quartz = get("black_quartz");
        black_quartz_block = get("black_quartz_block");
        black_quartz_pillar = get("black_quartz_pillar");
        black_quartz_slab = get("black_quartz_slab");
        black_quartz_stairs = get("black_quartz_stairs");
        black_wool = get("black_wool");
        blackened_quarrystone = get("blackened_quarrystone");
        blackened_dirt = get("blackened_dirt");
        blackened_stone = get("blackened_stone");
        black_wood_fence = get("black_wood_fence");
        black_wood_fence_gate = get("black_wood_fence_gate");
        black_wood_planks = get("black_wood_planks");
        black_wood_sapling = get("black_wood_sapling");
        black_wood_slab = get("black_wood_slab");
        black_wood_stairs = get("black_wood_stairs");
        blood_brick = get("blood_brick");
        blood_brick_fence = get("blood_brick_fence");
        blood_brick_slab = get("blood_brick_slab");
        blood_brick_stairs = get("blood_brick_stairs");
        blood_bucket = get("blood_bucket");
        blue_carpet = get("blue_carpet");
        blue_clay = get("blue_clay");
        blue_glass = get("blue_glass");
        blue_glass_pane = get("blue_glass_pane");
        blue_mushroom = get("blue_mushroom");
        swamp_orchid = get("swamp_orchid");
        blue_wool = get("blue_wool");
        bookshelf = get("bookshelf");
        brick_block = get("brick_block");
        brick_slab = get("brick_slab");
        brick_stairs = get("brick_stairs");
        brown_carpet = get("brown_carpet");
        brown_clay = get("brown_clay");
        brown_glass = get("brown_glass");
        brown_glass_pane = get("brown_glass_pane");
        mushroom = get("mushroom");
        brown_wool = get("brown_wool");
        cactus = get("cactus");
        green_dye = get("green_dye");
        calcium_powder = get("calcium_powder");
        crucible = get("crucible");
        cell_rock = get("cell_rock");
        chain_boots = get("chain_boots");
        chain_chestplate = get("chain_chestplate");
        chain_helmet = get("chain_helmet");
        chain_leggings = get("chain_leggings");
        cherry_fence = get("cherry_fence");
        cherry_fence_gate = get("cherry_fence_gate");
        cherry_planks = get("cherry_planks");
        cherry_sapling = get("cherry_sapling");
        cherry_slab = get("cherry_slab");
        cherry_stairs = get("cherry_stairs");
        chrome_ingot = get("chrome_ingot");
        cinnabar = get("cinnabar");
        clay = get("clay");
        cloth_boots = get("cloth_boots");
        cloth_chestplate = get("cloth_chestplate");
        cloth_helmet = get("cloth_helmet");
        cloth_leggings = get("cloth_leggings");
        coal = get("coal");
        cobalt_ingot = get("cobalt_ingot");
        quarrystone = get("quarrystone");
        quarrystone_slab = get("quarrystone_slab");
        quarrystone_stairs = get("quarrystone_stairs");
        quarrystone_wall = get("quarrystone_wall");
        copper_ingot = get("copper_ingot");
        cyan_carpet = get("cyan_carpet");
        cyan_clay = get("cyan_clay");
        cyan_dye = get("cyan_dye");
        cyan_glass = get("cyan_glass");
        cyan_glass_pane = get("cyan_glass_pane");
        cyan_wool = get("cyan_wool");
        dandelion = get("dandelion");
        dark_oak_fence = get("dark_oak_fence");
        dark_oak_fence_gate = get("dark_oak_fence_gate");
        dark_oak_planks = get("dark_oak_planks");
        dark_oak_sapling = get("dark_oak_sapling");
        dark_oak_slab = get("dark_oak_slab");
        dark_oak_stairs = get("dark_oak_stairs");
        diamond = get("diamond");
        diamond_axe = get("diamond_axe");
        diamond_boots = get("diamond_boots");
        diamond_chestplate = get("diamond_chestplate");
        diamond_helmet = get("diamond_helmet");
        diamond_horse_armor = get("diamond_horse_armor");
        diamond_leggings = get("diamond_leggings");
        diamond_pickaxe = get("diamond_pickaxe");
        diamond_sickle = get("diamond_sickle");
        diamond_shovel = get("diamond_shovel");
        diamond_sword = get("diamond_sword");
        dirt = get("dirt");
        // The dynamite constants match the names made by the dynamite loop, with tier 0 having no
        // suffix.
        dynamite = get("dynamite");
        dynamite_1 = get("dynamite_1");
        dynamite_2 = get("dynamite_2");
        dynamite_3 = get("dynamite_3");
        dynamite_4 = get("dynamite_4");
        dynamite_5 = get("dynamite_5");
        dynamite_6 = get("dynamite_6");
        dynamite_7 = get("dynamite_7");
        emerald = get("emerald");
        floor_tiles = get("floor_tiles");
        floor_tiles_black = get("floor_tiles_black");
        floor_tiles_red = get("floor_tiles_red");
        floor_tiles_white = get("floor_tiles_white");
        flowerpot = get("flowerpot");
        ghi_fragment = get("ghi_fragment");
        glass = get("glass");
        glass_pane = get("glass_pane");
        light_stone = get("light_stone");
        gold_axe = get("gold_axe");
        gold_boots = get("gold_boots");
        gold_chestplate = get("gold_chestplate");
        gold_helmet = get("gold_helmet");
        gold_horse_armor = get("gold_horse_armor");
        gold_ingot = get("gold_ingot");
        gold_leggings = get("gold_leggings");
        gold_pickaxe = get("gold_pickaxe");
        gold_sickle = get("gold_sickle");
        gold_shovel = get("gold_shovel");
        gold_sword = get("gold_sword");
        goo_bucket = get("goo_bucket");
        gravel = get("gravel");
        gray_carpet = get("gray_carpet");
        gray_clay = get("gray_clay");
        gray_dye = get("gray_dye");
        gray_glass = get("gray_glass");
        gray_glass_pane = get("gray_glass_pane");
        gray_wool = get("gray_wool");
        green_carpet = get("green_carpet");
        green_clay = get("green_clay");
        green_glass = get("green_glass");
        green_glass_pane = get("green_glass_pane");
        green_wool = get("green_wool");
        gyriyn_axe = get("gyriyn_axe");
        gyriyn_pickaxe = get("gyriyn_pickaxe");
        gyriyn_shovel = get("gyriyn_shovel");
        hardened_clay = get("hardened_clay");
        hellrock = get("hellrock");
        hydrogen_bucket = get("hydrogen_bucket");
        iodine_powder = get("iodine_powder");
        iron_axe = get("iron_axe");
        metal_bars = get("metal_bars");
        iron_boots = get("iron_boots");
        iron_chestplate = get("iron_chestplate");
        iron_helmet = get("iron_helmet");
        iron_horse_armor = get("iron_horse_armor");
        iron_ingot = get("iron_ingot");
        iron_leggings = get("iron_leggings");
        iron_pickaxe = get("iron_pickaxe");
        iron_sickle = get("iron_sickle");
        iron_shovel = get("iron_shovel");
        iron_sword = get("iron_sword");
        jungle_fence = get("jungle_fence");
        jungle_fence_gate = get("jungle_fence_gate");
        jungle_planks = get("jungle_planks");
        jungle_sapling = get("jungle_sapling");
        jungle_slab = get("jungle_slab");
        jungle_stairs = get("jungle_stairs");
        ladder = get("ladder");
        lava_bucket = get("lava_bucket");
        lead_ingot = get("lead_ingot");
        leather_boots = get("leather_boots");
        leather_chestplate = get("leather_chestplate");
        leather_helmet = get("leather_helmet");
        leather_leggings = get("leather_leggings");
        light_blue_carpet = get("light_blue_carpet");
        light_blue_clay = get("light_blue_clay");
        light_blue_dye = get("light_blue_dye");
        light_blue_glass = get("light_blue_glass");
        light_blue_glass_pane = get("light_blue_glass_pane");
        light_blue_wool = get("light_blue_wool");
        lithium_ingot = get("lithium_ingot");
        magenta_carpet = get("magenta_carpet");
        magenta_clay = get("magenta_clay");
        magenta_dye = get("magenta_dye");
        magenta_glass = get("magenta_glass");
        magenta_glass_pane = get("magenta_glass_pane");
        magenta_wool = get("magenta_wool");
        magma_bucket = get("magma_bucket");
        magnesium_powder = get("magnesium_powder");
        manganese_ingot = get("manganese_ingot");
        maple_fence = get("maple_fence");
        maple_fence_gate = get("maple_fence_gate");
        maple_planks = get("maple_planks");
        maple_sapling = get("maple_sapling");
        maple_slab = get("maple_slab");
        maple_stairs = get("maple_stairs");
        mercury_bucket = get("mercury_bucket");
        cheese = get("cheese");
        moon_rock = get("moon_rock");
        mossy_quarrystone = get("mossy_quarrystone");
        mossy_quarrystone_wall = get("mossy_quarrystone_wall");
        mossy_stonebrick = get("mossy_stonebrick");
        neodymium_ingot = get("neodymium_ingot");
        neptunium_ingot = get("neptunium_ingot");
        nichun_axe = get("nichun_axe");
        nichun_boots = get("nichun_boots");
        nichun_chestplate = get("nichun_chestplate");
        nichun_helmet = get("nichun_helmet");
        nichun_leggings = get("nichun_leggings");
        nichun_pickaxe = get("nichun_pickaxe");
        nichun_shovel = get("nichun_shovel");
        nichun_sword = get("nichun_sword");
        nickel_ingot = get("nickel_ingot");
        nieh_fragment = get("nieh_fragment");
        nukage_bucket = get("nukage_bucket");
        nuke = get("nuke");
        oak_fence = get("oak_fence");
        oak_fence_gate = get("oak_fence_gate");
        oak_planks = get("oak_planks");
        oak_sapling = get("oak_sapling");
        oak_slab = get("oak_slab");
        oak_stairs = get("oak_stairs");
        obsidian = get("obsidian");
        orange_carpet = get("orange_carpet");
        orange_clay = get("orange_clay");
        orange_dye = get("orange_dye");
        orange_glass = get("orange_glass");
        orange_glass_pane = get("orange_glass_pane");
        orange_wool = get("orange_wool");
        packed_ice = get("packed_ice");
        palladium_ingot = get("palladium_ingot");
        phosphor_powder = get("phosphor_powder");
        platinum_ingot = get("platinum_ingot");
        plutonium_ingot = get("plutonium_ingot");
        portal_frame = get("portal_frame");
        potassium_powder = get("potassium_powder");
        praseodymium_ingot = get("praseodymium_ingot");
        quartz = get("quartz");
        quartz_block = get("quartz_block");
        quartz_pillar = get("quartz_pillar");
        quartz_slab = get("quartz_slab");
        quartz_stairs = get("quartz_stairs");
        radium_ingot = get("radium_ingot");
        rail = get("rail");
        red_carpet = get("red_carpet");
        red_clay = get("red_clay");
        red_dye = get("red_dye");
        red_glass = get("red_glass");
        red_glass_pane = get("red_glass_pane");
        poisonous_mushroom = get("poisonous_mushroom");
        red_sand = get("red_sand");
        red_wool = get("red_wool");
        reeds = get("reeds");
        rock = get("rock");
        rose = get("rose");
        ruby = get("ruby");
        sand = get("sand");
        sandstone = get("sandstone");
        sandstone_slab = get("sandstone_slab");
        sandstone_stairs = get("sandstone_stairs");
        selenium_powder = get("selenium_powder");
        sign = get("sign");
        silicon_ingot = get("silicon_ingot");
        silver_ingot = get("silver_ingot");
        skull = get("skull");
        slime_block = get("slime_block");
        energized_slime_block = get("energized_slime_block");
        liquid_slime_block = get("liquid_slime_block");
        slime_bucket = get("slime_bucket");
        smooth_rock = get("smooth_rock");
        sodium_powder = get("sodium_powder");
        hell_sand = get("hell_sand");
        spring_water_bucket = get("spring_water_bucket");
        spruce_fence = get("spruce_fence");
        spruce_fence_gate = get("spruce_fence_gate");
        spruce_planks = get("spruce_planks");
        spruce_sapling = get("spruce_sapling");
        spruce_slab = get("spruce_slab");
        spruce_stairs = get("spruce_stairs");
        stone = get("stone");
        stone_axe = get("stone_axe");
        stone_pickaxe = get("stone_pickaxe");
        stone_shovel = get("stone_shovel");
        stone_slab = get("stone_slab");
        stone_stairs = get("stone_stairs");
        stone_sword = get("stone_sword");
        stonebrick = get("stonebrick");
        stonebrick_slab = get("stonebrick_slab");
        stonebrick_stairs = get("stonebrick_stairs");
        sulfur_powder = get("sulfur_powder");
        thetium_axe = get("thetium_axe");
        thetium_boots = get("thetium_boots");
        thetium_chestplate = get("thetium_chestplate");
        thetium_helmet = get("thetium_helmet");
        thetium_leggings = get("thetium_leggings");
        thetium_pickaxe = get("thetium_pickaxe");
        thetium_shovel = get("thetium_shovel");
        thetium_sword = get("thetium_sword");
        thi_fragment = get("thi_fragment");
        tian = get("tian");
        tian_wood_fence = get("tian_wood_fence");
        tian_wood_fence_gate = get("tian_wood_fence_gate");
        tian_wood_planks = get("tian_wood_planks");
        tian_wood_sapling = get("tian_wood_sapling");
        tian_wood_slab = get("tian_wood_slab");
        tian_wood_stairs = get("tian_wood_stairs");
        tin_ingot = get("tin_ingot");
        titanium_ingot = get("titanium_ingot");
        tnt = get("tnt");
        tnt_1 = get("tnt_1");
        tnt_2 = get("tnt_2");
        tnt_3 = get("tnt_3");
        tnt_4 = get("tnt_4");
        tnt_5 = get("tnt_5");
        tnt_6 = get("tnt_6");
        tnt_7 = get("tnt_7");
        tungsten_ingot = get("tungsten_ingot");
        uranium_ingot = get("uranium_ingot");
        vanadium_ingot = get("vanadium_ingot");
        warp_chest = get("warp_chest");
        water_bucket = get("water_bucket");
        waterlily = get("waterlily");
        // These names must match weather_token_ plus each Weather value's getName(). A weather
        // value that is renamed or removed makes the matching get throw.
        weather_token_chilled = get("weather_token_chilled");
        weather_token_clear = get("weather_token_clear");
        weather_token_cold = get("weather_token_cold");
        weather_token_fire = get("weather_token_fire");
        weather_token_fog = get("weather_token_fog");
        weather_token_frost = get("weather_token_frost");
        weather_token_hail = get("weather_token_hail");
        weather_token_hailstorm = get("weather_token_hailstorm");
        weather_token_hot = get("weather_token_hot");
        weather_token_ice = get("weather_token_ice");
        weather_token_iceage = get("weather_token_iceage");
        weather_token_inferno = get("weather_token_inferno");
        weather_token_rain = get("weather_token_rain");
        weather_token_snow = get("weather_token_snow");
        weather_token_snowstorm = get("weather_token_snowstorm");
        weather_token_storm = get("weather_token_storm");
        weather_token_thunder = get("weather_token_thunder");
        white_carpet = get("white_carpet");
        white_clay = get("white_clay");
        white_glass = get("white_glass");
        white_glass_pane = get("white_glass_pane");
        white_wool = get("white_wool");
        wood_axe = get("wood_axe");
        wood_pickaxe = get("wood_pickaxe");
        wood_shovel = get("wood_shovel");
        wood_sword = get("wood_sword");
        yellow_carpet = get("yellow_carpet");
        yellow_clay = get("yellow_clay");
        yellow_dye = get("yellow_dye");
        yellow_glass = get("yellow_glass");
        yellow_glass_pane = get("yellow_glass_pane");
        yellow_wool = get("yellow_wool");
        zinc_ingot = get("zinc_ingot");
        concrete = get("concrete");
        concrete_slab = get("concrete_slab");
        concrete_stairs = get("concrete_stairs");
        floor_tiles_black_slab = get("floor_tiles_black_slab");
        floor_tiles_black_stairs = get("floor_tiles_black_stairs");
        floor_tiles_red_slab = get("floor_tiles_red_slab");
        floor_tiles_red_stairs = get("floor_tiles_red_stairs");
        floor_tiles_slab = get("floor_tiles_slab");
        floor_tiles_stairs = get("floor_tiles_stairs");
        floor_tiles_white_slab = get("floor_tiles_white_slab");
        floor_tiles_white_stairs = get("floor_tiles_white_stairs");
        // Book constants must follow the book loop's level filter. For a maximum of 4, only the
        // plain name and _4 exist, so a constant for _3 would make get throw.
        enchanted_book_blast_protection = get("enchanted_book_blast_protection");
        enchanted_book_blast_protection_4 = get("enchanted_book_blast_protection_4");
        enchanted_book_draining = get("enchanted_book_draining");
        // The draining levels listed here, odd levels 3 to 13 plus 16, are what the filter
        // produces for a maximum of 16: 15 is skipped as max-1 and 16 is added as the maximum.
        enchanted_book_draining_11 = get("enchanted_book_draining_11");
        enchanted_book_draining_13 = get("enchanted_book_draining_13");
        enchanted_book_draining_16 = get("enchanted_book_draining_16");
        enchanted_book_draining_3 = get("enchanted_book_draining_3");
        enchanted_book_draining_5 = get("enchanted_book_draining_5");
        enchanted_book_draining_7 = get("enchanted_book_draining_7");
        enchanted_book_draining_9 = get("enchanted_book_draining_9");
        enchanted_book_feather_falling = get("enchanted_book_feather_falling");
        enchanted_book_feather_falling_4 = get("enchanted_book_feather_falling_4");
        enchanted_book_fire_aspect = get("enchanted_book_fire_aspect");
        enchanted_book_fire_aspect_2 = get("enchanted_book_fire_aspect_2");
        enchanted_book_fire_protection = get("enchanted_book_fire_protection");
        enchanted_book_fire_protection_4 = get("enchanted_book_fire_protection_4");
        enchanted_book_flame = get("enchanted_book_flame");
        enchanted_book_fortune = get("enchanted_book_fortune");
        enchanted_book_fortune_3 = get("enchanted_book_fortune_3");
        enchanted_book_infinity = get("enchanted_book_infinity");
        enchanted_book_knockback = get("enchanted_book_knockback");
        enchanted_book_knockback_2 = get("enchanted_book_knockback_2");
        enchanted_book_looting = get("enchanted_book_looting");
        enchanted_book_looting_3 = get("enchanted_book_looting_3");
        enchanted_book_luck_of_the_sea = get("enchanted_book_luck_of_the_sea");
        enchanted_book_luck_of_the_sea_3 = get("enchanted_book_luck_of_the_sea_3");
        enchanted_book_lure = get("enchanted_book_lure");
        enchanted_book_lure_3 = get("enchanted_book_lure_3");
        enchanted_book_power = get("enchanted_book_power");
        enchanted_book_power_3 = get("enchanted_book_power_3");
        enchanted_book_power_5 = get("enchanted_book_power_5");
        enchanted_book_projectile_protection = get("enchanted_book_projectile_protection");
        enchanted_book_projectile_protection_4 = get("enchanted_book_projectile_protection_4");
        enchanted_book_protection = get("enchanted_book_protection");
        enchanted_book_protection_4 = get("enchanted_book_protection_4");
        enchanted_book_punch = get("enchanted_book_punch");
        enchanted_book_punch_2 = get("enchanted_book_punch_2");
        enchanted_book_sharpness = get("enchanted_book_sharpness");
        enchanted_book_sharpness_3 = get("enchanted_book_sharpness_3");
        enchanted_book_sharpness_5 = get("enchanted_book_sharpness_5");
        enchanted_book_silk_touch = get("enchanted_book_silk_touch");
        enchanted_book_thorns = get("enchanted_book_thorns");
        enchanted_book_thorns_3 = get("enchanted_book_thorns_3");
        enchanted_book_vanity = get("enchanted_book_vanity");
        // water_bottle is the first entry of getBasePotions, paired with a null effect.
        water_bottle = get("water_bottle");
        potion_fire_resistance = get("potion_fire_resistance");
        potion_health = get("potion_health");
        potion_speed = get("potion_speed");
        potion_damage = get("potion_damage");
        // Strength suffixes start at _2 for level index 1, and level index 0 has no suffix, so
        // potion_damage and potion_damage_2 are the first two strengths.
        potion_damage_2 = get("potion_damage_2");
        potion_damage_base = get("potion_damage_base");
        potion_fire_resistance_base = get("potion_fire_resistance_base");
        // _extended names exist only for effects that are not instant. They are created at level
        // index 0 with 8/3 of the base duration.
        potion_fire_resistance_extended = get("potion_fire_resistance_extended");
        potion_health_2 = get("potion_health_2");
        potion_health_base = get("potion_health_base");
        potion_mana = get("potion_mana");
        potion_mana_2 = get("potion_mana_2");
        potion_mana_base = get("potion_mana_base");
        potion_night_vision = get("potion_night_vision");
        potion_night_vision_base = get("potion_night_vision_base");
        potion_night_vision_extended = get("potion_night_vision_extended");
        potion_poison = get("potion_poison");
        potion_poison_2 = get("potion_poison_2");
        potion_poison_base = get("potion_poison_base");
        potion_poison_extended = get("potion_poison_extended");
        potion_regeneration = get("potion_regeneration");
        potion_regeneration_2 = get("potion_regeneration_2");
        potion_regeneration_base = get("potion_regeneration_base");
        potion_regeneration_extended = get("potion_regeneration_extended");
        potion_slowness = get("potion_slowness");
        potion_slowness_base = get("potion_slowness_base");
        potion_slowness_extended = get("potion_slowness_extended");
        potion_speed_2 = get("potion_speed_2");
        potion_speed_base = get("potion_speed_base");
        potion_speed_extended = get("potion_speed_extended");
        potion_stability = get("potion_stability");
        potion_stability_base = get("potion_stability_base");
        potion_stability_extended = get("potion_stability_extended");
        potion_strength = get("potion_strength");
        potion_strength_2 = get("potion_strength_2");
        potion_strength_base = get("potion_strength_base");
        potion_strength_extended = get("potion_strength_extended");
        potion_weakness = get("potion_weakness");
        potion_weakness_base = get("potion_weakness_base");
        potion_weakness_extended = get("potion_weakness_extended");
        lamp = get("lamp");
        charged_powder = get("charged_powder");
        torch = get("torch");
        soul_torch = get("soul_torch");
        tian_torch = get("tian_torch");
        plasma_bucket = get("plasma_bucket");
        swamp_water_bucket = get("swamp_water_bucket");
        swamp_oak_fence = get("swamp_oak_fence");
        swamp_oak_fence_gate = get("swamp_oak_fence_gate");
        swamp_oak_planks = get("swamp_oak_planks");
        swamp_oak_sapling = get("swamp_oak_sapling");
        swamp_oak_slab = get("swamp_oak_slab");
        swamp_oak_stairs = get("swamp_oak_stairs");
        milk_bucket = get("milk_bucket");
        acid_green_carpet = get("acid_green_carpet");
        acid_green_clay = get("acid_green_clay");
        acid_green_dye = get("acid_green_dye");
        acid_green_glass = get("acid_green_glass");
        acid_green_glass_pane = get("acid_green_glass_pane");
        acid_green_wool = get("acid_green_wool");
        beige_carpet = get("beige_carpet");
        beige_clay = get("beige_clay");
        beige_dye = get("beige_dye");
        beige_glass = get("beige_glass");
        beige_glass_pane = get("beige_glass_pane");
        beige_wool = get("beige_wool");
        crimson_carpet = get("crimson_carpet");
        crimson_clay = get("crimson_clay");
        crimson_dye = get("crimson_dye");
        crimson_glass = get("crimson_glass");
        crimson_glass_pane = get("crimson_glass_pane");
        crimson_wool = get("crimson_wool");
        dark_brown_carpet = get("dark_brown_carpet");
        dark_brown_clay = get("dark_brown_clay");
        dark_brown_dye = get("dark_brown_dye");
        dark_brown_glass = get("dark_brown_glass");
        dark_brown_glass_pane = get("dark_brown_glass_pane");
        dark_brown_wool = get("dark_brown_wool");
        dark_gray_carpet = get("dark_gray_carpet");
        dark_gray_clay = get("dark_gray_clay");
        dark_gray_dye = get("dark_gray_dye");
        dark_gray_glass = get("dark_gray_glass");
        dark_gray_glass_pane = get("dark_gray_glass_pane");
        dark_gray_wool = get("dark_gray_wool");
        dark_green_carpet = get("dark_green_carpet");
        dark_green_clay = get("dark_green_clay");
        dark_green_dye = get("dark_green_dye");
        dark_green_glass = get("dark_green_glass");
        dark_green_glass_pane = get("dark_green_glass_pane");
        dark_green_wool = get("dark_green_wool");
        dark_magenta_carpet = get("dark_magenta_carpet");
        dark_magenta_clay = get("dark_magenta_clay");
        dark_magenta_dye = get("dark_magenta_dye");
        dark_magenta_glass = get("dark_magenta_glass");
        dark_magenta_glass_pane = get("dark_magenta_glass_pane");
        dark_magenta_wool = get("dark_magenta_wool");
        dark_red_carpet = get("dark_red_carpet");
        dark_red_clay = get("dark_red_clay");
        dark_red_dye = get("dark_red_dye");
        dark_red_glass = get("dark_red_glass");
        dark_red_glass_pane = get("dark_red_glass_pane");
        dark_red_wool = get("dark_red_wool");
        dark_violet_carpet = get("dark_violet_carpet");
        dark_violet_clay = get("dark_violet_clay");
        dark_violet_dye = get("dark_violet_dye");
        dark_violet_glass = get("dark_violet_glass");
        dark_violet_glass_pane = get("dark_violet_glass_pane");
        dark_violet_wool = get("dark_violet_wool");
        light_brown_carpet = get("light_brown_carpet");
        light_brown_clay = get("light_brown_clay");
        light_brown_dye = get("light_brown_dye");
        light_brown_glass = get("light_brown_glass");
        light_brown_glass_pane = get("light_brown_glass_pane");
        light_brown_wool = get("light_brown_wool");
        light_gray_carpet = get("light_gray_carpet");
        light_gray_clay = get("light_gray_clay");
        light_gray_dye = get("light_gray_dye");
        light_gray_glass = get("light_gray_glass");
        light_gray_glass_pane = get("light_gray_glass_pane");
        light_gray_wool = get("light_gray_wool");
        light_yellow_carpet = get("light_yellow_carpet");
        light_yellow_clay = get("light_yellow_clay");
        light_yellow_dye = get("light_yellow_dye");
        light_yellow_glass = get("light_yellow_glass");
        light_yellow_glass_pane = get("light_yellow_glass_pane");
        light_yellow_wool = get("light_yellow_wool");
        midnight_carpet = get("midnight_carpet");
        midnight_clay = get("midnight_clay");
        midnight_dye = get("midnight_dye");
        midnight_glass = get("midnight_glass");
        midnight_glass_pane = get("midnight_glass_pane");
        midnight_wool = get("midnight_wool");
        neon_carpet = get("neon_carpet");
        neon_clay = get("neon_clay");
        neon_dye = get("neon_dye");
        neon_glass = get("neon_glass");
        neon_glass_pane = get("neon_glass_pane");
        neon_wool = get("neon_wool");
        ork_green_carpet = get("ork_green_carpet");
        ork_green_clay = get("ork_green_clay");
        ork_green_dye = get("ork_green_dye");
        ork_green_glass = get("ork_green_glass");
        ork_green_glass_pane = get("ork_green_glass_pane");
        ork_green_wool = get("ork_green_wool");
        violet_carpet = get("violet_carpet");
        violet_clay = get("violet_clay");
        violet_dye = get("violet_dye");
        violet_glass = get("violet_glass");
        violet_glass_pane = get("violet_glass_pane");
        violet_wool = get("violet_wool");
        white_dye = get("white_dye");
        brown_dye = get("brown_dye");
        black_dye = get("black_dye");
        blue_dye = get("blue_dye");
        lapis_lazuli = get("lapis_lazuli");
        wood_chest = get("wood_chest");
        black_metal_chest = get("black_metal_chest");
        iron_chest = get("iron_chest");
        nichun_chest = get("nichun_chest");
        platinum_chest = get("platinum_chest");
        silver_chest = get("silver_chest");
        stone_chest = get("stone_chest");
        thetium_chest = get("thetium_chest");
        blackened_dirt_slab = get("blackened_dirt_slab");
        dirt_slab = get("dirt_slab");
        tian_slab = get("tian_slab");
        blackened_dirt_stairs = get("blackened_dirt_stairs");
        cheese_slab = get("cheese_slab");
        cheese_stairs = get("cheese_stairs");
        dirt_stairs = get("dirt_stairs");
        mossy_quarrystone_slab = get("mossy_quarrystone_slab");
        mossy_quarrystone_stairs = get("mossy_quarrystone_stairs");
        slime_slab = get("slime_slab");
        slime_stairs = get("slime_stairs");
        tian_stairs = get("tian_stairs");
        mars_trunk = get("mars_trunk");
        birch_trunk = get("birch_trunk");
        black_wood_trunk = get("black_wood_trunk");
        cherry_trunk = get("cherry_trunk");
        dark_oak_trunk = get("dark_oak_trunk");
        jungle_trunk = get("jungle_trunk");
        maple_trunk = get("maple_trunk");
        mossy_stonebrick_slab = get("mossy_stonebrick_slab");
        mossy_stonebrick_stairs = get("mossy_stonebrick_stairs");
        oak_trunk = get("oak_trunk");
        spruce_trunk = get("spruce_trunk");
        swamp_oak_trunk = get("swamp_oak_trunk");
        tian_wood_trunk = get("tian_wood_trunk");
        acid_green_clay_slab = get("acid_green_clay_slab");
        acid_green_clay_stairs = get("acid_green_clay_stairs");
        acid_green_wool_slab = get("acid_green_wool_slab");
        acid_green_wool_stairs = get("acid_green_wool_stairs");
        hard_rock_slab = get("hard_rock_slab");
        hard_rock_stairs = get("hard_rock_stairs");
        beige_clay_slab = get("beige_clay_slab");
        beige_clay_stairs = get("beige_clay_stairs");
        beige_wool_slab = get("beige_wool_slab");
        beige_wool_stairs = get("beige_wool_stairs");
        black_clay_slab = get("black_clay_slab");
        black_clay_stairs = get("black_clay_stairs");
        black_wool_slab = get("black_wool_slab");
        black_wool_stairs = get("black_wool_stairs");
        blue_clay_slab = get("blue_clay_slab");
        blue_clay_stairs = get("blue_clay_stairs");
        blue_wool_slab = get("blue_wool_slab");
        blue_wool_stairs = get("blue_wool_stairs");
        brown_clay_slab = get("brown_clay_slab");
        brown_clay_stairs = get("brown_clay_stairs");
        brown_wool_slab = get("brown_wool_slab");
        brown_wool_stairs = get("brown_wool_stairs");
        cell_rock_slab = get("cell_rock_slab");
        cell_rock_stairs = get("cell_rock_stairs");
        clay_slab = get("clay_slab");
        clay_stairs = get("clay_stairs");
        crimson_clay_slab = get("crimson_clay_slab");
        crimson_clay_stairs = get("crimson_clay_stairs");
        crimson_wool_slab = get("crimson_wool_slab");
        crimson_wool_stairs = get("crimson_wool_stairs");
        cyan_clay_slab = get("cyan_clay_slab");
        cyan_clay_stairs = get("cyan_clay_stairs");
        cyan_wool_slab = get("cyan_wool_slab");
        cyan_wool_stairs = get("cyan_wool_stairs");
        dark_brown_clay_slab = get("dark_brown_clay_slab");
        dark_brown_clay_stairs = get("dark_brown_clay_stairs");
        dark_brown_wool_slab = get("dark_brown_wool_slab");
        dark_brown_wool_stairs = get("dark_brown_wool_stairs");
        dark_gray_clay_slab = get("dark_gray_clay_slab");
        dark_gray_clay_stairs = get("dark_gray_clay_stairs");
        dark_gray_wool_slab = get("dark_gray_wool_slab");
        dark_gray_wool_stairs = get("dark_gray_wool_stairs");
        dark_green_clay_slab = get("dark_green_clay_slab");
        dark_green_clay_stairs = get("dark_green_clay_stairs");
        dark_green_wool_slab = get("dark_green_wool_slab");
        dark_green_wool_stairs = get("dark_green_wool_stairs");
        dark_magenta_clay_slab = get("dark_magenta_clay_slab");
        dark_magenta_clay_stairs = get("dark_magenta_clay_stairs");
        dark_magenta_wool_slab = get("dark_magenta_wool_slab");
        dark_magenta_wool_stairs = get("dark_magenta_wool_stairs");
        dark_red_clay_slab = get("dark_red_clay_slab");
        dark_red_clay_stairs = get("dark_red_clay_stairs");
        dark_red_wool_slab = get("dark_red_wool_slab");
        dark_red_wool_stairs = get("dark_red_wool_stairs");
        dark_violet_clay_slab = get("dark_violet_clay_slab");
        dark_violet_clay_stairs = get("dark_violet_clay_stairs");
        dark_violet_wool_slab = get("dark_violet_wool_slab");
        dark_violet_wool_stairs = get("dark_violet_wool_stairs");
        gray_clay_slab = get("gray_clay_slab");
        gray_clay_stairs = get("gray_clay_stairs");
        gray_wool_slab = get("gray_wool_slab");
        gray_wool_stairs = get("gray_wool_stairs");
        green_clay_slab = get("green_clay_slab");
        green_clay_stairs = get("green_clay_stairs");
        green_wool_slab = get("green_wool_slab");
        green_wool_stairs = get("green_wool_stairs");
        hardened_clay_slab = get("hardened_clay_slab");
        hardened_clay_stairs = get("hardened_clay_stairs");
        hellrock_slab = get("hellrock_slab");
        hellrock_stairs = get("hellrock_stairs");
        light_blue_clay_slab = get("light_blue_clay_slab");
        light_blue_clay_stairs = get("light_blue_clay_stairs");
        light_blue_wool_slab = get("light_blue_wool_slab");
        light_blue_wool_stairs = get("light_blue_wool_stairs");
        light_brown_clay_slab = get("light_brown_clay_slab");
        light_brown_clay_stairs = get("light_brown_clay_stairs");
        light_brown_wool_slab = get("light_brown_wool_slab");
        light_brown_wool_stairs = get("light_brown_wool_stairs");
        light_gray_clay_slab = get("light_gray_clay_slab");
        light_gray_clay_stairs = get("light_gray_clay_stairs");
        light_gray_wool_slab = get("light_gray_wool_slab");
        light_gray_wool_stairs = get("light_gray_wool_stairs");
        light_yellow_clay_slab = get("light_yellow_clay_slab");
        light_yellow_clay_stairs = get("light_yellow_clay_stairs");
        light_yellow_wool_slab = get("light_yellow_wool_slab");
        light_yellow_wool_stairs = get("light_yellow_wool_stairs");
        magenta_clay_slab = get("magenta_clay_slab");
        magenta_clay_stairs = get("magenta_clay_stairs");
        magenta_wool_slab = get("magenta_wool_slab");
        magenta_wool_stairs = get("magenta_wool_stairs");
        midnight_clay_slab = get("midnight_clay_slab");
        midnight_clay_stairs = get("midnight_clay_stairs");
        midnight_wool_slab = get("midnight_wool_slab");
        midnight_wool_stairs = get("midnight_wool_stairs");
        moon_rock_slab = get("moon_rock_slab");
        moon_rock_stairs = get("moon_rock_stairs");
        neon_clay_slab = get("neon_clay_slab");
        neon_clay_stairs = get("neon_clay_stairs");
        neon_wool_slab = get("neon_wool_slab");
        neon_wool_stairs = get("neon_wool_stairs");
        obsidian_slab = get("obsidian_slab");
        obsidian_stairs = get("obsidian_stairs");
        orange_clay_slab = get("orange_clay_slab");
        orange_clay_stairs = get("orange_clay_stairs");
        orange_wool_slab = get("orange_wool_slab");
        orange_wool_stairs = get("orange_wool_stairs");
        ork_green_clay_slab = get("ork_green_clay_slab");
        ork_green_clay_stairs = get("ork_green_clay_stairs");
        ork_green_wool_slab = get("ork_green_wool_slab");
        ork_green_wool_stairs = get("ork_green_wool_stairs");
        red_clay_slab = get("red_clay_slab");
        red_clay_stairs = get("red_clay_stairs");
        red_wool_slab = get("red_wool_slab");
        red_wool_stairs = get("red_wool_stairs");
        rock_slab = get("rock_slab");
        rock_stairs = get("rock_stairs");
        smooth_rock_slab = get("smooth_rock_slab");
        smooth_rock_stairs = get("smooth_rock_stairs");
        violet_clay_slab = get("violet_clay_slab");
        violet_clay_stairs = get("violet_clay_stairs");
        violet_wool_slab = get("violet_wool_slab");
        violet_wool_stairs = get("violet_wool_stairs");
        white_clay_slab = get("white_clay_slab");
        white_clay_stairs = get("white_clay_stairs");
        white_wool_slab = get("white_wool_slab");
        white_wool_stairs = get("white_wool_stairs");
        yellow_clay_slab = get("yellow_clay_slab");
        yellow_clay_stairs = get("yellow_clay_stairs");
        yellow_wool_slab = get("yellow_wool_slab");
        yellow_wool_stairs = get("yellow_wool_stairs");
        blackened_quarrystone_slab = get("blackened_quarrystone_slab");
        blackened_quarrystone_stairs = get("blackened_quarrystone_stairs");
        blackened_stone_slab = get("blackened_stone_slab");
        blackened_stone_stairs = get("blackened_stone_stairs");
        stone_furnace = get("stone_furnace");
        ardite_furnace = get("ardite_furnace");
        black_metal_furnace = get("black_metal_furnace");
        hell_furnace = get("hell_furnace");
        iron_furnace = get("iron_furnace");
        neptunium_furnace = get("neptunium_furnace");
        plutonium_furnace = get("plutonium_furnace");
        titanium_furnace = get("titanium_furnace");
        ardite_horse_armor = get("ardite_horse_armor");
        chain_horse_armor = get("chain_horse_armor");
        cloth_horse_armor = get("cloth_horse_armor");
        gyriyn_sickle = get("gyriyn_sickle");
        leather_horse_armor = get("leather_horse_armor");
        nichun_horse_armor = get("nichun_horse_armor");
        nichun_sickle = get("nichun_sickle");
        stone_sickle = get("stone_sickle");
        thetium_horse_armor = get("thetium_horse_armor");
        thetium_sickle = get("thetium_sickle");
        wood_sickle = get("wood_sickle");
        cyber = get("cyber");
        cyber_slab = get("cyber_slab");
        cyber_stairs = get("cyber_stairs");
        enchanted_book_durability = get("enchanted_book_durability");
        // As with draining, the durability levels 3 to 9 plus 12 fit a maximum of 12: the odd
        // level 11 is skipped as max-1.
        enchanted_book_durability_12 = get("enchanted_book_durability_12");
        enchanted_book_durability_3 = get("enchanted_book_durability_3");
        enchanted_book_durability_5 = get("enchanted_book_durability_5");
        enchanted_book_durability_7 = get("enchanted_book_durability_7");
        enchanted_book_durability_9 = get("enchanted_book_durability_9");
        wood_door = get("wood_door");
        metal_door = get("metal_door");
        metal_trapdoor = get("metal_trapdoor");
        paper_door = get("paper_door");
        plank_door = get("plank_door");
        windowed_door = get("windowed_door");
        wood_trapdoor = get("wood_trapdoor");
        black_quartz_carved = get("black_quartz_carved");
        black_quartz_carved_slab = get("black_quartz_carved_slab");
        black_quartz_carved_stairs = get("black_quartz_carved_stairs");
        quartz_carved = get("quartz_carved");
        quartz_carved_slab = get("quartz_carved_slab");
        quartz_carved_stairs = get("quartz_carved_stairs");
        table = get("table");
        // coin is the 2-sided entry from DIE_SIDES, and the die_N constants cover every other side
        // count in that table.
        coin = get("coin");
        die_4 = get("die_4");
        die_6 = get("die_6");
        die_8 = get("die_8");
        die_10 = get("die_10");
        die_12 = get("die_12");
        die_20 = get("die_20");
        die_100 = get("die_100");
        die_1000 = get("die_1000");

        // These are the raw metal items, which the metal loop registers under the bare metal name.
        aluminium = get("aluminium");
        antimony = get("antimony");
        arsenic = get("arsenic");
        bismuth = get("bismuth");
        black_metal = get("black_metal");
        calcium = get("calcium");
        chrome = get("chrome");
        cobalt = get("cobalt");
        copper = get("copper");
        gold = get("gold");
        iodine = get("iodine");
        iron = get("iron");
        lead = get("lead");
        lithium = get("lithium");
        magnesium = get("magnesium");
        manganese = get("manganese");
        neodymium = get("neodymium");
        neptunium = get("neptunium");
        nickel = get("nickel");
        palladium = get("palladium");
        phosphor = get("phosphor");
        platinum = get("platinum");
        plutonium = get("plutonium");
        potassium = get("potassium");
        praseodymium = get("praseodymium");
        radium = get("radium");
        selenium = get("selenium");
        silicon = get("silicon");
        silver = get("silver");
        sodium = get("sodium");
        sulfur = get("sulfur");
        tin = get("tin");
        titanium = get("titanium");
        tungsten = get("tungsten");
        uranium = get("uranium");
        vanadium = get("vanadium");
        zinc = get("zinc");

        pentagram_a = get("pentagram_a");
        pentagram_b = get("pentagram_b");
        pentagram_c = get("pentagram_c");
        pentagram_d = get("pentagram_d");
    }

    /**
     * Registers a stand-alone item and returns the same object, so a constant can be assigned in
     * one expression. The item must have no block, which sends block items through the block loop
     * instead. It must also have a non-null item tab that is a DM tab exactly when the item is a
     * DM item, and a name not yet mapped.
     */
    private static Item register(String name, Item item) {
        if (item.getBlock() != null) {
            throw new IllegalArgumentException("Gegenstand " + name + " darf keinen Block besitzen");
        }
        // The null test guards the isItemTab call. A factory that sets no tab, such as
        // makeEnchantedBook, needs its caller to set one before this point.
        if (item.getTab() == null || !item.getTab().isItemTab()) {
            throw new IllegalArgumentException("Gegenstand " + name + " muss einen Gegenstand-Tab besitzen");
        }
        // The DM rule matches the block loop's rule. For example, a DM item left in TOOLS gets
        // "muss einen DM-Tab besitzen".
        if (item.getTab().isDmTab() != item.isDmItem()) {
            throw new IllegalArgumentException("Gegenstand " + name + " " + (item.isDmItem() ? "muss einen" : "darf keinen") + " DM-Tab besitzen");
        }
        // The duplicate check covers block names and every earlier register call. The message
        // reports the existing item's ID from ItemMap.
        if (ItemMap.byName(name) != null) {
            throw new IllegalArgumentException("Gegenstand " + name + " ist bereits mit ID " + ItemMap.getId(ItemMap.byName(name)) + " registriert");
        }

        ItemMap.map(name, item);
        return item;
    }

    /**
     * Looks up a registered item for a constant. Both an unknown name and a DM item throw a
     * RuntimeException during class initialization, so constants can only hold non-DM items.
     */
    private static Item get(String id) {
        Item item = ItemMap.byName(id);
        if (item == null) {
            throw new RuntimeException("Gegenstand " + id + " existiert nicht");
        } else if (item.isDmItem()) {
            throw new RuntimeException("Gegenstand " + id + " ist ein DM-Gegenstand");
        }
        return item;
    }

    /**
     * Builds every key: a magnetic, S-weight USEABLE item in TOOLS with a fresh KeyInfo tag and
     * KEY_HANDLER. The primary action opens; the three DM-colored actions lock once, lock
     * permanently and unlock, all through the same handler.
     */
    private static Item makeKey(String display) {
        return new Item().setMagnetic().setCategory(ItemCategory.USEABLE).setTag(new ItemTag.KeyInfo()).setTab(CheatTab.TOOLS).setWeight(ItemWeight.S)
                .setDisplay(display).setHandler(ItemHandlers.KEY_HANDLER).setItemAction(ItemControl.PRIMARY, "Öffnen")
                .setItemAction(ItemControl.SECONDARY, Color.DM + "Einmalig verriegeln").setItemAction(ItemControl.TERTIARY, Color.DM + "Permanent verriegeln")
                .setItemAction(ItemControl.QUARTERNARY, Color.DM + "Entriegeln");
    }

    /**
     * Creates a single ConsumableInfo and gives it to both the tag and the handler, so both see
     * the same heal value, sound, poisoning and effects. Every consumable lands in
     * CheatTab.CONSUMABLE and is used with the secondary control.
     */
    private static Item makeConsumable(int heal, String sound, int poisoning, StatusEffect... effects) {
        ItemTag.ConsumableInfo info = new ItemTag.ConsumableInfo(heal, sound, poisoning, effects);
        return new Item().setTab(CheatTab.CONSUMABLE).setCategory(ItemCategory.CONSUMABLE).setTag(info)
                .setHandler(ItemHandlers.makeConsumable(info)).setItemAction(ItemControl.SECONDARY, "Einnehmen");
    }

    /**
     * Defaults poisoning to 1 while keeping a custom sound. charged_sphere relies on this
     * overload.
     */
    private static Item makeConsumable(int heal, String sound, StatusEffect... effects) {
        return makeConsumable(heal, sound, 1, effects);
    }

    /**
     * Defaults the sound to EAT and keeps an explicit poisoning value. A call with two ints and
     * effects, such as meat's (-3, 3, ...), resolves here.
     */
    private static Item makeConsumable(int heal, int poisoning, StatusEffect... effects) {
        return makeConsumable(heal, SoundsAll.EAT, poisoning, effects);
    }

    /**
     * Defaults both the sound (EAT) and poisoning (1). makeConsumable(4) resolves here, because
     * the two-int overload needs a second int.
     */
    private static Item makeConsumable(int heal, StatusEffect... effects) {
        return makeConsumable(heal, SoundsAll.EAT, 1, effects);
    }

    /**
     * Builds a magnetic TOOL with maxDamage set to the given durability. Its fire-placer handler
     * uses the given fire block, the ignite flag and the IGNITE sound.
     */
    private static Item makeLighter(BlockFire fireBlock, boolean ignite, int durability) {
        Item item = new Item().setTab(CheatTab.TOOLS).setMagnetic().setCategory(ItemCategory.TOOL).setMaxDamage(durability)
                .setHandler(ItemHandlers.makeFirePlacer(fireBlock, ignite, SoundsAll.IGNITE)).setItemAction(ItemControl.PRIMARY, "Anzünden");
        // The fire block adds its own tooltip lines to the item, so each lighter's tooltips
        // describe the fire it places.
        fireBlock.getTooltips(item.getTooltips());

        return item;
    }

    /**
     * Ammo is a magnetic WEAPONS item with the given weight and no category. The caller supplies
     * the display and, for rockets, an explosive value.
     */
    private static Item makeAmmo(ItemWeight weight) {
        return new Item().setTab(CheatTab.WEAPONS).setMagnetic().setWeight(weight);
    }

    /**
     * Builds a ranged weapon with AIM position, enchantability 1 and maxDamage equal to
     * durability. The handler receives all shot parameters and the ammo item. The GunInfo tag gets
     * velocity, damage, explosion and flames but not cooldown or ammo.
     */
    private static Item makeGun(int durability, float velocity, int cooldown, int damage, float explosion, boolean flames, Item ammo) {
        return new Item().setTab(CheatTab.WEAPONS).setCategory(ItemCategory.WEAPON).setItemPosition(ItemAction.AIM).setEnchantability(1).setWieldType(WieldType.RANGED)
                .setMaxDamage(durability).setHandler(ItemHandlers.makeGunHandler(velocity, cooldown, damage, explosion, flames, ammo)).setItemAction(ItemControl.PRIMARY, "Schießen")
                .setTag(new ItemTag.GunInfo(velocity, damage, explosion, flames));
    }

    /**
     * Builds a TOOLS item with the TOOL wield type and a wand handler bound to the given range.
     * The primary label is the given description. A "wand_range" tooltip shows the range, so 250
     * reads "Reichweite: 250 Blöcke".
     */
    private static Item makeWand(WandHandler wand, int range, String desc) {
        return new Item().setTab(CheatTab.TOOLS).setWieldType(WieldType.TOOL).setHandler(ItemHandlers.makeWandHandler(wand, range))
                .setItemAction(ItemControl.PRIMARY, desc).addTooltip("wand_range", Color.DARK_GREEN + "Reichweite: " + Color.GREEN + range + " Blöcke", -1);
    }

    /**
     * Builds one armor piece for a material and equipment type. The texture argument is the
     * material name that registerTools passes in. The piece also registers its ArmorInfo in
     * ArmorMap.
     */
    private static Item makeArmor(ToolMaterial material, String texture, Equipment type) {
        Item item = new Item();
        item.setTab(CheatTab.ARMOR);

        // Only dyeable materials get a default color; magnetism likewise comes from the material.
        if (material.canBeDyed()) {
            item.setDefaultColor(material.getDefaultColor());
        }
        if (material.isMagnetic()) {
            item.setMagnetic();
        }
        // Armor uses the material's armor durability and armor enchantability, which are separate
        // from the tool values used by makeTool.
        item.setMaxDamage(material.getArmorDurability());
        // Only animal armor gets a category (USEABLE) and a handler that applies it. Worn armor
        // keeps a null category, so addTooltips shows no category line for it.
        if (type.isAnimalArmor()) {
            item.setCategory(ItemCategory.USEABLE);
        }

        item.setEnchantability(material.getArmorEnchantability());
        if (type.isAnimalArmor()) {
            item.setHandler(ItemHandlers.makeArmorHandler(type)).setItemAction(ItemControl.PRIMARY, "Anlegen");
        }
        // Types with a rendered layer use the built-in model.
        if (type.isRenderedLayer()) {
            item.setBuiltinModel();
        }

        // The tag is set before the stat modifiers are computed, so the item passed to
        // getArmorModifiers already carries this ArmorInfo.
        ItemTag.ArmorInfo info = new ItemTag.ArmorInfo(material, type, texture);
        item.setTag(info);
        // The damage reduction line appears only when the value is positive, for example "+3
        // Rüstungspunkte" for a value of 3.
        if (material.getDamageReduction(type) > 0) {
            item.addTooltip("armor_damage_reduction", Color.BLUE + "+" + material.getDamageReduction(type) + " Rüstungspunkte", -1);
        }
        // Each stat with a non-zero modifier gets one tooltip keyed armor_ plus the stat name.
        // Stats with a zero modifier produce no line.
        for (Map.Entry<CharacterStat, Integer> entry : ToolMaterial.getArmorModifiers(item, null, null).entrySet()) {
            int amt = entry.getValue();
            if (amt > 0) {
                item.addTooltip("armor_" + entry.getKey().getName(), Color.BLUE + String.format("+%d %s", amt, entry.getKey().getDisplay()), -1);
            }
            else if (amt < 0) {
                item.addTooltip("armor_" + entry.getKey().getName(), Color.RED + String.format("-%d %s", -amt, entry.getKey().getDisplay()), -1);
            }
        }

        // Each armor item's ArmorInfo is entered into ArmorMap as the item is built.
        ArmorMap.map(info);
        return item;
    }

    /**
     * Builds the empty bucket when liquid is null, and a filled bucket otherwise. The filled
     * bucket is linked back from both the flowing and the static block.
     */
    private static Item makeBucket(BlockDynamicLiquid liquid) {
        Item item = new Item();
        if (liquid != null) {
            item.setDisplay("Eimer: " + liquid.getDisplay(), liquid.getDescription());
        }
        else {
            item.setDisplay("Eimer");
        }

        // Empty buckets go in TOOLS and filled ones in LIQUIDS. Both are magnetic and USEABLE.
        item.setTab(liquid == null ? CheatTab.TOOLS : CheatTab.LIQUIDS);
        item.setMagnetic();
        item.setCategory(ItemCategory.USEABLE);
        // Only hot liquids give fuel, fixed at 20000 regardless of the liquid.
        if (liquid != null && liquid.isHotLiquid()) {
            item.setFuelAmount(20000);
        }
        // The milk bucket is matched by identity with Blocks.flowing_milk and is the only bucket
        // that gets a RADIATION modifier of -5.
        if (liquid == Blocks.flowing_milk) {
            item.addModifier(CharacterStat.RADIATION, -5);
        }

        // The liquid placer is built even for the empty bucket, with a null liquid. Its label
        // reads "Entleeren" (empty out) for filled buckets and "Auffüllen" (fill) for the empty
        // one.
        item.setHandler(ItemHandlers.makeLiquidPlacer(liquid));
        item.setItemAction(ItemControl.PRIMARY, liquid != null ? "Entleeren" : "Auffüllen");
        if (liquid != null) {
            // Filled buckets draw the bucket texture with an overlay named after the static block,
            // and take the liquid's tooltips.
            item.setTextureColors(0xffffff, 0xffffff);
            item.setTextures("bucket", BlockMap.getName(liquid.getStaticBlock()));
            liquid.getTooltips(item.getTooltips());
        }

        // Both blocks of the liquid get this bucket, so the bucket can be found from either the
        // flowing or the static block.
        if (liquid != null) {
            liquid.setBucket(item);
            liquid.getStaticBlock().setBucket(item);
        }
        return item;
    }

    /**
     * Builds a DM-only spawner for one character template. It uses the template's two colors on a
     * base and overlay texture, with one species line and one "item_origin" line per tag in btags.
     * Several tags therefore produce several lines under the same key.
     */
    private static Item makeCharTemplate(LivingInfo charinfo) {
        Item item = new Item();
        item.setTab(CheatTab.DM_ITEMS);
        item.setDisplay("DNA-Probe: " + charinfo.dnaDisplay);
        item.setCategory(ItemCategory.USEABLE);
        item.setHandler(ItemHandlers.makeCharacterSpawner(charinfo)).setItemAction(ItemControl.PRIMARY, Color.DM + "Neues Objekt Erzeugen");
        item.setTextureColors(charinfo.color, charinfo.color2);
        item.setTextures("dna_sample_char", "dna_sample_char_overlay");
        item.addTooltip("dna_species", Color.DARK_GREEN + "Spezies: " + charinfo.species.display, -1);
        for (Tag tag : charinfo.btags) {
            item.addTooltip("item_origin", tag.getDisplay(), -1);
        }

        item.setTag(new ItemTag.CharInfo(charinfo));
        // The DM flag matches the DM_ITEMS tab set above, which register's DM rule requires.
        item.setDmItem();
        return item;
    }

    /**
     * A dye is an XXS, USEABLE material whose display is the color's singular subject form
     * followed by " Farbstoff". No handler is set here.
     */
    private static Item makeDye(Color color) {
        Item item = new Item();
        item.setTab(CheatTab.MATERIALS);
        item.setDisplay(color.getSubject(1) + " Farbstoff");
        item.setWeight(ItemWeight.XXS);
        item.setCategory(ItemCategory.USEABLE);
        return item;
    }

    /**
     * Builds one book for an enchantment level. It has 80 fuel, a yellow color, the enchanted_book
     * texture, a tooltip with the level's formatted name in the enchantment's color, and an
     * EnchantmentInfo tag. No tab is set; the caller adds MAGIC before register.
     */
    private static Item makeEnchantedBook(Enchantment enchantment, int level) {
        Item item = new Item();
        item.setColor(Color.YELLOW);
        item.setFuelAmount(80);
        item.setTextures("enchanted_book");
        item.addTooltip("ench_" + enchantment.getName(), enchantment.getFormattedName(level), enchantment.getColor());
        item.setTag(new ItemTag.EnchantmentInfo(enchantment, level));

        // mapBook is called once per registered level, in increasing level order, because the book
        // loop registers level 1 first and then ascends.
        RandomEnchantments.mapBook(enchantment, item);
        return item;
    }

    /**
     * Builds both the raw and the refined item for a metal. Any positive radioactivity makes the
     * item green and explosive 1, and adds a RADIATION stat modifier of radioactivity / 25 and a
     * radiation value of radioactivity / 400. For 1000 these give 40 and 2.5.
     */
    private static Item makeMetal(MetalType metal) {
        Item item = new Item();
        if (metal.radioactivity > 0) {
            item.setColor(Color.GREEN);
            item.setExplosive(1);
        }
        // Magnetism follows the metal's material, so the raw item, the refined item and the tools
        // of one metal agree on it.
        if (metal.material.isMagnetic()) {
            item.setMagnetic();
        }

        if (metal.radioactivity > 0) {
            item.addModifier(CharacterStat.RADIATION, metal.radioactivity / 25);
            item.setRadiation(metal.radioactivity / 400f);
        }
        // The tooltip order is always symbol, then radioactivity (only when positive), then
        // rarity.
        item.addTooltip("metal_symbol", metal.formatSymbol(), -1);
        if (metal.radioactivity > 0) {
            item.addTooltip("metal_rads", metal.formatRadioactivity(), -1);
        }
        item.addTooltip("metal_rarity", metal.formatRarity(), -1);

        return item;
    }

    /**
     * Builds a tool or weapon for a material and equipment type. Weapons go in WEAPONS and
     * everything else in TOOLS. Every piece uses the TOOL wield type, the material's durability
     * and enchantability, and DESTROY_WITH_TOOL as its destroyed handler.
     */
    private static Item makeTool(ToolMaterial material, Equipment type) {
        Item item = new Item();
        item.setTab(type.isWeapon() ? CheatTab.WEAPONS : CheatTab.TOOLS);
        if (material.isMagnetic()) {
            item.setMagnetic();
        }
        // Wooden tools are detected by comparing the material with ToolType.WOOD.material, and
        // only they get 200 fuel.
        if (material == ToolType.WOOD.material) {
            item.setFuelAmount(200);
        }

        item.setMaxDamage(material.getDurability());

        // Only the MELEE_WEAPON item type becomes a WEAPON; every other equipment, including
        // non-melee weapons, is categorized as TOOL.
        item.setCategory(type.getType() == ItemType.MELEE_WEAPON ? ItemCategory.WEAPON : ItemCategory.TOOL);
        item.setEnchantability(material.getEnchantability());
        item.setWieldType(WieldType.TOOL);
        item.setDestroyedHandler(ItemHandlers.DESTROY_WITH_TOOL);

        // Sickles are the only tools here that get a handler; their primary action is digging up
        // the ground.
        if (type == Equipment.SICKLE) {
            item.setHandler(ItemHandlers.SICKLE).setItemAction(ItemControl.PRIMARY, "Umgraben");
        }
        // The displayed level is the harvest level plus 1, so harvest level 0 shows "Level 1".
        if (type.isLevelled()) {
            item.addTooltip("tool_level", Color.VIOLET + "Level " + (material.getHarvestLevel() + 1), -1);
        }
        // The speed line appears only for a positive material speed.
        if (material.getSpeed() > 0) {
            item.addTooltip("tool_speed", Color.BLUE + "+" + material.getSpeed() + " " + CharacterStat.DESTROY_SPEED.getDisplay(), -1);
        }

        // A negative type damage turns the bonus off entirely; otherwise material and type damage
        // are summed. Material 3 with type 4 shows "+7", while type -1 gives 0 and no line.
        int damage = type.getDamage() >= 0 ? material.getDamage() + type.getDamage() : 0;
        if (damage > 0) {
            item.addTooltip("tool_damage", Color.BLUE + "+" + damage + " " + CharacterStat.MELEE_ATTACK_DAMAGE.getDisplay(), -1);
        }

        item.setTag(new ItemTag.ToolInfo(material, type));
        return item;
    }

    /**
     * A record is a MATERIALS item with 40 fuel, the paper texture and a display built from the
     * number and the text.
     */
    private static Item makeRecord(int num, String display) {
        return new Item().setTab(CheatTab.MATERIALS).setFuelAmount(40).setDisplay("Protokoll #" + num + " - " + display).setTextures("paper");
    }

    /**
     * Registers every equipment piece a material allows, named name_<equipment name>. Armor goes
     * through makeArmor and everything else through makeTool. The prefix becomes the display
     * prefix, and a null prefix selects the other display form.
     */
    private static void registerTools(ToolMaterial material, String name, String prefix) {
        for (Equipment tool : Equipment.VALUES) {
            // Accessories are never created here, and canRegister lets each material exclude
            // equipment types. A skipped type simply has no item under that name.
            if (tool.isAccessory() || !material.canRegister(tool)) {
                continue;
            }
            // Because each piece passes through register, an equipment name already used by a
            // block or another family makes initialization throw.
            register(name + "_" + tool.getName(), (tool.isArmor() ? makeArmor(material, name, tool) : makeTool(material, tool)).setDisplay(tool.getDisplay(prefix, prefix == null)));
        }
    }

    /**
     * Chooses a potion's display. With no type and no effect it returns "Wasserflasche". With an
     * effect it returns the effect's potion name. With only a type it returns the type's prefix
     * plus " Trank".
     */
    private static String getDisplay(Effect type, StatusEffect effect) {
        if (effect == null && type == null) {
            return "Wasserflasche";
        }
        else if (effect != null) {
            return effect.getPotionName();
        }
        else {
            return type.getPrefix() + " Trank";
        }
    }

    /**
     * Lists the base potions: water_bottle with a null effect first, then potion_<effect>_base for
     * each effect whose maximum strength is positive, in Effect.VALUES order. Effects with maximum
     * strength 0 get no potions at all.
     */
    private static List<Pair<String, Effect>> getBasePotions() {
        List<Pair<String, Effect>> effects = new ArrayList<>();
        effects.add(new Pair<String, Effect>("water_bottle", null));
        for (Effect potion : Effect.VALUES) {
            if (potion.getMaxStrength() > 0) {
                effects.add(new Pair<String, Effect>("potion_" + potion + "_base", potion));
            }
        }

        return effects;
    }

    /**
     * Lists the brewed potions for each effect. The base duration is getBaseDuration() × 20. Each
     * strength index z from 0 to max-1 gets duration base / (z+1) and level z. An effect that is
     * not instant also gets one extended variant at index 0.
     */
    private static List<Pair<String, StatusEffect>> getBrewedPotions() {
        List<Pair<String, StatusEffect>> effects = new ArrayList<>();
        for (Effect potion : Effect.VALUES) {
            int maxStrength = potion.getMaxStrength();
            int baseDuration = potion.getBaseDuration() * 20;

            for (int z = 0; z < maxStrength; z++) {
                // With a base duration of 3600, index 0 gives potion_<effect> lasting 3600, and
                // index 1 gives potion_<effect>_2 lasting 1800. Integer division rounds down.
                effects.add(new Pair<String, StatusEffect>("potion_" + potion + (z == 0 ? "" : "_" + (z + 1)), new StatusEffect(potion, baseDuration / (z + 1), z)));
                if (z == 0 && !potion.isInstant()) {
                    // The extended duration multiplies before dividing to keep precision: 3600 × 8
                    // / 3 gives 9600, and 100 × 8 / 3 gives 266.
                    effects.add(new Pair<String, StatusEffect>("potion_" + potion + "_extended", new StatusEffect(potion, baseDuration * 8 / 3, z)));
                }
            }
        }

        return effects;
    }

    /**
     * Returns the tint color for a potion texture. A null effect, used by the water bottle and
     * every base potion, always returns the same fixed color; otherwise the effect's potion color
     * is used.
     */
    public static int getPotionColor(StatusEffect effect) {
        return effect == null ? 0x385dc6 : effect.getPotion().getColor();
    }

    /**
     * Logs how many items ItemMap holds. Calling it runs the static initializer first, so every
     * registration and constant assignment has already happened.
     */
    public static void register() {
        Log.SYSTEM.debug("%d Gegenstände registriert", ItemMap.items().size());
        // Only the presence of the system property is tested, so any value turns on the
        // completeness check.
        if (System.getProperty("tables.autogen") != null) {
            // Working on a copy leaves ItemMap untouched while items held in constants are
            // removed.
            Set<Item> items = new HashSet<Item>(ItemMap.items());
            for (Field field : Items.class.getDeclaredFields()) {
                // Only static final fields whose type is Item or a subtype count as constants. The
                // private DIE_SIDES array does not match, because its type is a Pair array.
                if (Modifier.isStatic(field.getModifiers()) && Modifier.isFinal(field.getModifiers()) && Item.class.isAssignableFrom(field.getType())) {
                    try {
                        // field.get(null) reads the static value, which removes the item a
                        // constant refers to from the remaining set.
                        Item item = (Item) field.get(null);
                        items.remove(item);
                    }
                    catch (IllegalArgumentException | IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }

            // DM items are dropped from the remaining set, because get cannot return them anyway.
            for (Iterator<Item> iter = items.iterator(); iter.hasNext();) {
                Item item = iter.next();
                if (item.isDmItem()) {
                    iter.remove();
                }
            }

            // Anything left is a non-DM item without a constant. The items are sorted by
            // registered name so the printed list is stable.
            if (!items.isEmpty()) {
                List<Item> list = new ArrayList<Item>(items);
                Collections.sort(list, Comparator.comparing(item -> ItemMap.getName(item)));

                System.err.printf("\n*** -------------------------------------------------------------- ***\n\n");
                for (Item item : list) {
                    String name = ItemMap.getName(item);
                    // Prints one ready-to-paste declaration per item, using the runtime class's
                    // simple name; an Item named foo prints as public static final Item foo =
                    // get("foo");.
                    System.err.printf("\tpublic static final %s %s = get(\"%s\");\n", item.getClass().getSimpleName(), name, name);
                }
                System.err.printf("\n^^^ " + Items.class.getCanonicalName() + ": Gegenstandsliste ist unvollständig, Bitte neuen Quellcode einfügen ^^^\n");
                // The process stops with status 1 after printing, so startup cannot continue while
                // a non-DM item lacks a constant.
                System.exit(1);
            }
        }
    }

    /**
     * Prepends shared property lines to the tooltips of every item in ItemMap, in this order:
     * category, DM, magnetic, fragile, then explosive or fuel. Each call inserts the lines again,
     * because nothing checks whether they are already present.
     */
    public static void addTooltips() {
        for (Item item : ItemMap.items()) {
            List<ItemStack.ItemProperty> props = new ArrayList<>();
            // Items with a null category, such as plain materials, get no category line.
            if (item.getCategory() != null) {
                props.add(new ItemStack.ItemProperty("item_category", "Kategorie: " + item.getCategory(), -1));
            }
            if (item.isDmItem()) {
                props.add(new ItemStack.ItemProperty("item_dm", Color.RED + "DM-Gegenstand", -1));
            }
            if (item.isMagnetic()) {
                props.add(new ItemStack.ItemProperty("item_magnetic", Color.LIGHT_GRAY + "Magnetisch", -1));
            }
            if (item.isFragile()) {
                props.add(new ItemStack.ItemProperty("item_fragile", Color.YELLOW + "Zerbrechlich", -1));
            }

            // Explosive wins over fuel here as in the block loop: an explosive item shows
            // "Explosiv: Nx" and never its fuel value.
            if (item.getExplosive() > 0) {
                props.add(new ItemStack.ItemProperty("item_explosive", Color.RED + "Explosiv" + Color.CRIMSON + ": " + Color.DARK_RED + item.getExplosive() + "x", -1));
            }
            else if (item.getFuelAmount() > 0) {
                props.add(new ItemStack.ItemProperty("item_fuel", Color.ORANGE + "Brennwert" + Color.YELLOW + ": " + Color.LIGHT_YELLOW + item.getFuelAmount(), -1));
            }

            // Inserting at index 0 keeps these shared lines ahead of the item-specific tooltips
            // added during registration.
            item.getTooltips().addAll(0, props);
            // The base tooltips are taken from a fresh ItemStack after the insertion, so they
            // include the shared lines and everything added before this call, but no tooltips
            // added later.
            item.setBaseTooltips(ItemStack.getProperties(new ItemStack(item)));
        }
    }
}
