/*
 * Defines every living class, species and character of the server as static fields, which Java
 * fills in declaration order when the class is first initialized. Classes and species are stored
 * in RaceMap under a unique key as each field is built, and a duplicate key throws. Species either
 * stand alone, derive from a registered base (elf, demon) or copy a private template through
 * getSubClass. Characters are attached to a species with addPrimary or addDna and tuned through
 * chained setters. register() runs after initialization, maps every character by its DNA name and
 * rejects named species without characters.
 */
package server.init;

import common.assets.ModelType;
import common.data.Alignment;
import common.data.CharacterStat;
import common.data.CommonFlag;
import common.data.Equipment;
import common.log.Log;

import server.item.ItemStack;
import server.living.AiFlag;
import server.living.AiStat;
import server.living.AmbushMode;
import server.living.LivingClass;
import server.living.LivingInfo;
import server.living.Species;
import server.living.SpeciesFlag;
import server.living.Tag;
import server.vars.Vars;

/**
 * Only a holder for static fields and helpers; all state lives in RaceMap and in the objects
 * stored there. Calling register() forces class initialization first, so every field below exists
 * before the registration loop runs.
 */
public abstract class Races {

	// Living Classes

	public static final LivingClass
		knight       = registerClass("knight", "Krieger"),
		cultivator   = registerClass("cultivator", "Kultivator"),
		necromancer  = registerClass("necromancer", "Nekromant"),
		metalhead    = registerClass("metalhead", "Metalhead"),
		mage         = registerClass("mage", "Magier");

	// Species

	public static final Species camera_species = registerSpecies("camera", new Species("Kamera", 0).setModel(ModelType.CAMERA).addFlags(CommonFlag.CAMERA).setSlots().setAmbushMode(AmbushMode.NEVER));

	// Elf
	public static final Species elf                 = registerBase("elf", "Elbe", 0x3FFF3F);
	/**
	 * Lambdas here read other fields only when they are called, after initialization has finished.
	 * Fields declared earlier, such as cultivator, may use their simple names. Later fields such
	 * as wood_elf_species must be qualified as Races.wood_elf_species, because a simple-name
	 * forward reference to a static field inside a static initializer does not compile.
	 */
	public static final Species high_elf_species     = registerSpecies(elf, "high_elf", "Hochelbe", 0x3FFF3F).setAmbushMode(AmbushMode.VERY_RISKY).setAggressiveAt((s, e) -> {
				return s.alignment == Alignment.CHAOTIC_EVIL || e.getLivingClass() == cultivator;
			}).setPeaceful((a, s) -> !a.evil && s == Races.wood_elf_species);
	/**
	 * Characters made with addPrimary take a flat argument list: each Parts entry is followed by
	 * its own colour values, whose count varies by part. The alignment selector's first check
	 * splits between a LAWFUL/NEUTRAL branch and an evil-leaning branch, where nested checks pick
	 * LAWFUL_EVIL, EVIL or CHAOTIC_EVIL. The held-item lambda builds a new ItemStack per call,
	 * choosing between bow and iron sword with r.chance.
	 */
	public static final LivingInfo high_elf          = high_elf_species.addPrimary(Parts.light_body, 0xE5CCC5, Parts.high_elf_top, 0x19181D, 0xDFA639, Parts.high_elf_bottom, 0x19181D, 0xDFA639, 0x3D2D2D, Parts.large_flat_pointy_ears, 0xF6DBD2,
					Parts.long_front_hband_hair, 0xC9BEBC, 0xE3C849, Parts.small_eyes, 0xFAFAFA, 0x9D00, 0, Parts.flat_nj_brows, 0xBFBAB9, 0, Parts.nj_small_mouth, 0xD1BAB3, 0, Parts.wide_collar, 0x19181D, 0xDFA639
					).setHeight(175, 235).setDisplay(Names.ELVEN).setAlignSelector(Alignment.LAWFUL, r -> r.chance(50) ? (r.chance(8) ? (r.chance(5) ? Alignment.CHAOTIC_EVIL : Alignment.EVIL) : Alignment.LAWFUL_EVIL)
						: (r.chance(5) ? Alignment.NEUTRAL : Alignment.LAWFUL)).setStat(CharacterStat.MAXIMUM_HEALTH, 20, 4).setStat(CharacterStat.MAGIC_RESISTANCE, 20, 5).setStat(CharacterStat.MANA_CAPACITY, 120, 20)
						.setHeld(r -> new ItemStack(r.chance(Items.bow, Items.iron_sword, 4)));
	/**
	 * A named character made with addDna: the DNA key comes first, then two colours, then the same
	 * part/colour list as a primary. Fixed values replace random ones here: one alignment, one
	 * height and single-argument stats, with a held iron sword every time.
	 */
	public static final LivingInfo thranduil       = high_elf_species.addDna("thranduil", 0x82888B, 0xEAE7BD, Parts.muscular_body, 0xEBCC9D,
						Parts.thranduil_top, 0xAAB9BE, 0xE6E6E6, Parts.thranduil_bottom, 0xAAB9BE, 0xE6E6E6, 0x555555, Parts.thin_pointy_ears, 0xEAC698,
						Parts.long_wreath_hair, 0xF7F4CD, 0xC0AC97, 0xB14B37, Parts.small_eyes, 0xFEFEFE, 0x61D0FC, 0, Parts.flat_nj_brows, 0x555555, 0,
						Parts.small_mouth, 0xE0BD88, 0).setDisplay("Thranduil").setAlignment(Alignment.LAWFUL).setHeight(195).setStat(CharacterStat.MAXIMUM_HEALTH, 56).setStat(CharacterStat.MAGIC_RESISTANCE, 40).setStat(CharacterStat.MANA_CAPACITY, 160).setHeld(r -> new ItemStack(Items.iron_sword)).addTags(Tag.LOTR);
	/**
	 * The peaceful check compares the other species by identity, so only the exact high elf and
	 * blood elf species objects match, not any other elf. It uses the qualified name for
	 * blood_elf_species because that field is declared further down.
	 */
	public static final Species wood_elf_species     = registerSpecies(elf, "wood_elf", "Waldelbe", 0x00CF00).setAmbushMode(AmbushMode.RISKY)
				.setPeaceful((a, s) -> s == high_elf_species || s == Races.blood_elf_species);
	/**
	 * The held lambda can return null through r.chance(null, ..., 3), so some wood elves spawn
	 * with nothing in hand. The alignment selector's outer check keeps LAWFUL as one outcome and
	 * reaches CHAOTIC or NEUTRAL only through the nested check.
	 */
	public static final LivingInfo wood_elf          = wood_elf_species.addPrimary(Parts.light_body, 0xEBC7B1, Parts.natural_open_top, 0x4C8B3B, 0x905D1F, 0x573A30, 0xFFFFFF, Parts.natural_pants, 0x539941, 0x9C6721, Parts.medium_flat_pointy_ears, 0xFFC5A6,
					Parts.long_braided_front_hair, 0xC2AA49, 0xCCC6B6, Parts.small_eyes, 0xCADDCB, 0x144B19, -1, Parts.flat_nj_brows, 0x5C5023, -1, Parts.small_mouth, 0xEDB59F, -1
					).setHeight(165, 200).setDisplay(Names.ELVEN).setAlignSelector(Alignment.LAWFUL, r -> r.chance(5) ? (r.chance(5) ? Alignment.CHAOTIC : Alignment.NEUTRAL) : Alignment.LAWFUL)
						.setStat(CharacterStat.MAXIMUM_HEALTH, 20, 2).setStat(CharacterStat.MAGIC_RESISTANCE, 20, 5).setStat(CharacterStat.MANA_CAPACITY, 100, 20).setHeld(r -> r.chance(null, new ItemStack(Items.bow), 3));
	/**
	 * Aggression is decided per entity: chaotic-evil-like entities qualify when their alignment is
	 * evil but not lawful, and so does any entity of the cultivator class, whatever its alignment.
	 * Peace needs both a non-evil own alignment and the exact wood elf species.
	 */
	public static final Species blood_elf_species    = registerSpecies(elf, "blood_elf", "Blutelbe", 0x9F4F4F).setAggressiveAt((s, e) -> {
				return s.alignment.evil && !s.alignment.lawful || e.getLivingClass() == cultivator;
			}).setPeaceful((a, s) -> !a.evil && s == wood_elf_species);
	/**
	 * The alignment selector is the mirror of the high elf one: its outer split keeps LAWFUL_EVIL
	 * or EVIL on one branch, and the nested branch yields NEUTRAL, LAWFUL or CHAOTIC. The held
	 * item is an iron sword unless r.chance(4) holds, and then one of bow or stone sword is
	 * picked.
	 */
	public static final LivingInfo blood_elf         = blood_elf_species.addPrimary(Parts.light_body, 0xA2A2A2, Parts.high_elf_top, 0x19181D, 0x5C0000, Parts.high_elf_bottom, 0x19181D, 0x5C0000, 0x211423, Parts.cloth_cape, 0x383838,
					Parts.large_flat_pointy_ears, 0xA0A0A0, Parts.long_front_hair, 0x68739A, Parts.small_eyes, 0xFAFAFA, 0x960000, 0, Parts.flat_nj_brows, 0x7681A4, 0, Parts.nj_small_mouth, 0x707070, 0, Parts.wide_collar, 0x19181D, 0x5C0000,
					Parts.fine_face_detail, 0xFF000000
					).setHeight(180, 220).setDisplay(Names.ELVEN).setAlignSelector(Alignment.LAWFUL_EVIL, r -> r.chance(50) ? (r.chance(8) ? (r.chance(5) ? Alignment.CHAOTIC : Alignment.LAWFUL) : Alignment.NEUTRAL)
						: (r.chance(5) ? Alignment.EVIL : Alignment.LAWFUL_EVIL)).setStat(CharacterStat.MAXIMUM_HEALTH, 24, 2).setStat(CharacterStat.MAGIC_RESISTANCE, 20, 5).setStat(CharacterStat.MANA_CAPACITY, 110, 20)
						.setHeld(r -> new ItemStack(r.chance(4) ? r.pick(Items.bow, Items.stone_sword) : Items.iron_sword));
	// Human
	public static final Species human               = registerSpecies("human", "Mensch", 0xBFBFFF).addFlags(SpeciesFlag.CONVERTABLE).setAmbushMode(AmbushMode.SAFE).setAggressive((a, s) -> a.evil && !a.lawful).setPeaceful((a, s) -> a == Alignment.LAWFUL_GOOD);
	/**
	 * setClass links this character to a LivingClass registered at the top, so class-based checks
	 * elsewhere, such as the undead templates' peace toward necromancer, apply to it.
	 * PHOTO_EASTER_EGG is added the same way for each named character in this group.
	 */
	public static final LivingInfo wei_wuxian       = human.addDna("wei_wuxian", 0, 0xFF0000, Parts.light_body, 0xFFC9B9, Parts.wei_wuxian_robe, Parts.large_grad_eyes, 0xFFFFFF, 0x831C1C, -1, Parts.flat_brows, 0x0E1116, -1,
				Parts.long_bun_ribbon_hair, 0x363636, 0x6F1C1F, Parts.cheeks_face_detail, 0xFF000000
				).setClass(necromancer).addFlags(AiFlag.PHOTO_EASTER_EGG).setAlignment(Alignment.CHAOTIC_EVIL).setHeight(186).setStat(CharacterStat.MAXIMUM_HEALTH, 80).setStat(CharacterStat.MAGIC_RESISTANCE, 40).setStat(CharacterStat.MANA_CAPACITY, 190).addTags(Tag.MXTX, Tag.MDZS).setDisplay("Wei Wuxian");
	public static final LivingInfo lan_wangji       = human.addDna("lan_wangji", 0xFFFFFF, 0x80E0FF, Parts.light_body, 0xFFC9B9, Parts.lan_wangji_robe, Parts.large_grad_eyes, 0xFFFFFF, 0xFCD535, -1, Parts.flat_brows, 0x262008, -1,
				Parts.long_dense_hband_ribbon_hair, 0x121212, 0xFFFFFF, 0xBAFFFA, Parts.cheeks_face_detail, 0xFF000000
				).setClass(cultivator).addFlags(AiFlag.PHOTO_EASTER_EGG, AiFlag.FLOWER_PLACING).setAlignment(Alignment.GOOD).setHeight(188).setStat(CharacterStat.MAXIMUM_HEALTH, 36).setStat(CharacterStat.MAGIC_RESISTANCE, 30).setStat(CharacterStat.MANA_CAPACITY, 150).addTags(Tag.MXTX, Tag.MDZS).setDisplay("Lan Wangji");
	public static final LivingInfo jiang_cheng      = human.addDna("jiang_cheng", 0x200000, 0xAF00FF, Parts.light_body, 0xFFC9B9, Parts.jiang_cheng_robe, Parts.large_grad_eyes, 0xD8DCE1, 0x7D80AB, -1, Parts.flat_brows, 0x1F1F1F, -1,
				Parts.long_btail_ribbon_hair, 0x3C3C3C, 0x35213D, Parts.cheeks_face_detail, 0xFF000000
				).setClass(cultivator).addFlags(AiFlag.PHOTO_EASTER_EGG).setAlignment(Alignment.CHAOTIC_GOOD).setHeight(185).setStat(CharacterStat.MAXIMUM_HEALTH, 36).setStat(CharacterStat.MAGIC_RESISTANCE, 30).setStat(CharacterStat.MANA_CAPACITY, 150).addTags(Tag.MXTX, Tag.MDZS).setDisplay("Jiang Cheng");
	public static final LivingInfo shen_qingqiu     = human.addDna("shen_qingqiu", 0xFFFFFF, 0x80FF80, Parts.light_body, 0xFFC9B9, Parts.shen_qingqiu_robe, Parts.small_eyes, 0xFAFAFA, 0x29E35A, -1, Parts.flat_nj_brows, 0x181818, -1,
				Parts.long_dense_ribbon_hair, 0x282828, 0x99FFB1, Parts.cheeks_face_detail, 0xFF000000
				).setClass(cultivator).addFlags(AiFlag.PHOTO_EASTER_EGG).setAlignment(Alignment.CHAOTIC_EVIL).setHeight(184).setStat(CharacterStat.MAXIMUM_HEALTH, 38).setStat(CharacterStat.MAGIC_RESISTANCE, 25).setStat(CharacterStat.MANA_CAPACITY, 150).addTags(Tag.MXTX, Tag.SVSSS).setDisplay("Shen Qingqiu");
	public static final LivingInfo luo_binghe       = human.addDna("luo_binghe", 0x600000, 0, Parts.light_body, 0xFFC9B9, Parts.small_eyes, 0xF0CDCC, 0x540000, -2, Parts.small_brows, 0x360C0C, -2, Parts.luo_binghe_robe,
				Parts.long_dense_hair, 0x3D0B0B, Parts.face_dot, 0xFFC72626, 0, Parts.scowl_face_detail, 0xFF000000
				).setClass(necromancer).addFlags(AiFlag.PHOTO_EASTER_EGG).setAlignment(Alignment.CHAOTIC_EVIL).setHeight(188).setStat(CharacterStat.MAXIMUM_HEALTH, 38).setStat(CharacterStat.MAGIC_RESISTANCE, 25).setStat(CharacterStat.MANA_CAPACITY, 150).addTags(Tag.MXTX, Tag.SVSSS).setDisplay("Luo Binghe");
	/**
	 * A human character whose loot lambda is run per drop and builds the item name from a
	 * MetalType rather than pointing to a fixed item. setDisplay takes a fixed label plus a name
	 * set, and alignment is drawn from the three chaotic values by r.pick.
	 */
	public static final LivingInfo metalhead_a         = human.addDna("metalhead_a", 0, 0xFFFFFF, Parts.small_eyes, 0xF0CDCC, 0x540000, 0, Parts.small_mouth, 0, -1, Parts.corpse_paint_c, -1,
				Parts.dark_robe_top, 0x292929, 0x515151, 0x181818, Parts.very_long_straight_hair, 0x121212, Parts.dark_robe_bottom, 0x292929, 0x515151, 0x181818, Parts.light_body, 0xFFFFFF
				).setLoot(r -> {
					// only non-radioactive metals are dropped
					MetalType tpe;
					// Redraws until the picked metal has no positive radioactivity, so at least
					// one MetalType must have radioactivity zero or less, or this loop never ends.
					do tpe = r.pick(MetalType.values()); while(tpe.radioactivity > 0);
					// The item name is the metal's name plus "_powder" for powder metals or
					// "_ingot" otherwise; for a metal named "x" with isPowder false, ItemMap is
					// asked for "x_ingot".
					return new ItemStack(ItemMap.byName(tpe.name + (tpe.isPowder ? "_powder" : "_ingot")));
				}
				).setHeight(185, 210).setDisplay("Metalhead A", Names.FANTASY).setAlignSelector(Alignment.CHAOTIC, r -> r.pick(Alignment.CHAOTIC_GOOD, Alignment.CHAOTIC, Alignment.CHAOTIC_EVIL))
					.setStat(CharacterStat.MAXIMUM_HEALTH, 20, 4);
	/**
	 * The two-argument stats here give dark mages a spread rather than one value, while the
	 * alignment is fixed to CHAOTIC_EVIL. ATTACK_FIRE is an AiFlag on this character, not a
	 * species flag, so other humans do not get it.
	 */
	public static final LivingInfo dark_mage   = human.addDna("dark_mage", 0x202020, 0x400000, Parts.light_body, 0, Parts.dark_robe_top, 0x222329, 0x4C4B51, 0x151418, Parts.dark_robe_bottom, 0x222329, 0x4C4B51, 0x151418, Parts.hood, 0x1E1E27
				).setHeight(180, 200).setDisplay("Dunkler Magier", Names.FANTASY).setAlignment(Alignment.CHAOTIC_EVIL).addFlags(AiFlag.ATTACK_FIRE)
					.setStat(CharacterStat.MAXIMUM_HEALTH, 26, 40).setStat(CharacterStat.MAGIC_RESISTANCE, 25, 10).setStat(CharacterStat.MANA_CAPACITY, 160, 20);
	/**
	 * A single fixed character whose stats sit far above every other entry in this class;
	 * INVENTORY_CAPACITY and MELEE_ATTACK_DAMAGE are set only as single values.
	 */
	public static final LivingInfo emperor     = human.addDna("emperor", 0xC29F00, 0xFF9700, Parts.muscular_body, 0xFFE5B0, Parts.long_back_hair, 0x231F19, Parts.fine_face_detail_chin, 0xFF000000, Parts.small_eyes, 0xFAFAFA, 0x5D2100, 0x00000001, Parts.small_mouth, 0xAC9869, 0,
				Parts.laurel_wreath, 0xFFC441, Parts.short_glove_tips, 0xF6B441, Parts.small_halo, 0xFFE340, Parts.emperor_armor
				).setHeight(345).setAlignment(Alignment.LAWFUL).setStat(CharacterStat.MAXIMUM_HEALTH, 4700).setStat(CharacterStat.MAGIC_RESISTANCE, 85).setStat(CharacterStat.MANA_CAPACITY, 930).setStat(CharacterStat.INVENTORY_CAPACITY, 9800).setStat(CharacterStat.MELEE_ATTACK_DAMAGE, 42
				).addTags(Tag.WH40K).setDisplay("Imperator der Menschheit");
	// Spirit
	public static final Species spirit_species       = registerSpecies("spirit", "Geist", 0xFFFFFF).addFlags(CommonFlag.GHOST).setAggressive((a, s) -> s == Races.haunter_species).setPeaceful((a, s) -> s != Races.haunter_species);
	/**
	 * Spirits may spawn holding a snowball; r.chance with a null second choice leaves the hand
	 * empty in the other case. Their species is aggressive only toward haunters and peaceful
	 * toward all others.
	 */
	public static final LivingInfo spirit            = spirit_species.addPrimary(Parts.spirit_body, 0xFFFFFF).setHeight(165, 175).setDisplay(Names.FANTASY).setAlignSelector(Alignment.GOOD, r -> r.pick(Alignment.LAWFUL_GOOD, Alignment.GOOD)).setStat(CharacterStat.MAXIMUM_HEALTH, 8, 6)
				.setHeld(r -> r.chance(new ItemStack(Items.snowball), null, 5));
	// Demon
	public static final Species demon               = registerBase("demon", "Dämon", 0xFF1F1F);
	/**
	 * Flags from CommonFlag and SpeciesFlag are mixed in one addFlags call. The aggression check
	 * matches only the exact human species, while the peace check looks at the entity's class, so
	 * a cultivator is spared even if it is human.
	 */
	public static final Species fire_demon_species   = registerSpecies(demon, "fire_demon", "Feuerdämon", 0xA2371B).addFlags(CommonFlag.FLYING, SpeciesFlag.IMMUNITY_LIGHTNING, SpeciesFlag.IMMUNITY_EXPLOSION, SpeciesFlag.IMMUNITY_FIRE).setAggressive((a, s) -> s == human).setPeacefulAt((s, e) -> e.getLivingClass() == cultivator);
	/**
	 * The fireball attack is an AiFlag on the character, set once here and again on
	 * shen_fire_demon, since AI flags are given per character and not inherited from the species.
	 */
	public static final LivingInfo fire_demon        = fire_demon_species.addPrimary(Parts.dark_body, 0xFF4848, Parts.very_long_dense_hair, 0x424242, Parts.power_rods, 0x3E3E3E, Parts.medium_pointy_ears, 0x9B0000, Parts.large_straight_horns, 0xFF0000, Parts.very_tall_bent_horns,
					0xFF0000, Parts.short_claws, 0x8D0000, Parts.large_demon_wings, 0x8D0000, Parts.scowl_face_detail, 0xFF000000, Parts.small_eyes, 0xAC4B4B, 0x5F0000, -1, Parts.small_mouth, 0x320E0E, -1, Parts.flat_nj_brows, 0x0C0C0C, -1
					).setHeight(240, 290).setDisplay(Names.FANTASY).setAlignment(Alignment.CHAOTIC_EVIL).addFlags(AiFlag.ATTACK_FIREBALL).setStat(CharacterStat.MAXIMUM_HEALTH, 56, 84)
						.setStat(CharacterStat.MAGIC_RESISTANCE, 45, 20).setStat(CharacterStat.MANA_CAPACITY, 350, 50).setStat(CharacterStat.MOVE_SPEED, 60);
	/**
	 * A second fire demon character with fixed height and alignment; setDisplay here gets two
	 * strings instead of a name set. Its stats repeat the primary's two-argument spreads, so
	 * changing one does not change the other.
	 */
	public static final LivingInfo shen_fire_demon   = fire_demon_species.addDna("shen_fire_demon", 0x300C72, 0x23FF00, Parts.light_body, 0xFFC9B9, Parts.very_long_bun_ribbon_hair, 0x161616, 0x3C0F8E, Parts.armored_robe_top,
					0x300056, 0x9F9F9F, 0x9D771D, 0x197E19, Parts.armored_robe_bottom, 0x300056, 0x9F9F9F, 0x121212, Parts.power_rods, 0x3E3E3E, Parts.medium_pointy_ears, 0x9B0000, Parts.large_straight_horns, 0xFF0000, Parts.very_tall_bent_horns,
					0xFF0000, Parts.short_claws, 0x8D0000, Parts.large_demon_dual_wings, 0x8D0000, Parts.tall_ha_crown, 0x300C72, 0xECB32C, 0x23FF00, Parts.large_grad_eyes, 0xFFFFFF, 0x9A00AC, -1, Parts.flat_brows, 0x0B0F1A, -1, Parts.cheeks_face_detail, 0xFF000000
					).setDisplay("Shen-Feuerdämon", "Shen").setAlignment(Alignment.CHAOTIC_EVIL).setHeight(255).addFlags(AiFlag.ATTACK_FIREBALL).setStat(CharacterStat.MAXIMUM_HEALTH, 56, 84)
						.setStat(CharacterStat.MAGIC_RESISTANCE, 45, 20).setStat(CharacterStat.MANA_CAPACITY, 350, 50).setStat(CharacterStat.MOVE_SPEED, 60);
	/**
	 * Has no aggression or peace lambda of its own, so behaviour comes from MOB_AGGRESSION and the
	 * defaults of Species.
	 */
	public static final Species tiefling_species     = registerSpecies("tiefling", "Tiefling", 0xFF9494).addFlags(SpeciesFlag.MOB_AGGRESSION, SpeciesFlag.SPAWN_LIQUID, SpeciesFlag.IMMUNITY_FIRE);
	/**
	 * The alignment selector picks uniformly among six alignments through r.pick; the first
	 * argument NEUTRAL is passed separately from that list.
	 */
	public static final LivingInfo tiefling          = tiefling_species.addPrimary(Parts.muscular_body, 0x26344B, Parts.tiefling_top, 0x42191B, 0x202020, Parts.tiefling_bottom, 0x42191B, 0x202020, Parts.large_pointy_ears, 0x25364E, Parts.large_turned_horns,
					0x394A65, Parts.very_tall_curved_horns, 0x3A4B67, Parts.wreath_deco_hair, 0xE3E9F0, 0x282832, 0xD9B422, Parts.small_eyes, 0xEDCD85, 0xDBAF4E, 0, Parts.flat_nj_brows, 0x282327, 0, Parts.nj_small_mouth, 0x162235, -1,
					Parts.fine_face_detail, 0xFF000000
					).setHeight(190, 240).setDisplay(Names.FANTASY).setAlignSelector(Alignment.NEUTRAL, r -> r.pick(Alignment.CHAOTIC_EVIL, Alignment.EVIL, Alignment.LAWFUL_EVIL, Alignment.NEUTRAL, Alignment.LAWFUL, Alignment.CHAOTIC))
						.setStat(CharacterStat.MAXIMUM_HEALTH, 16, 12).setStat(CharacterStat.MAGIC_RESISTANCE, 10, 10).setStat(CharacterStat.MANA_CAPACITY, 60, 10).setStat(CharacterStat.MELEE_ATTACK_DAMAGE, 3);
	/**
	 * removeSlots drops the leg and boot slots from the species, which fits the arachnoid model
	 * with its own leg parts. Spawn and attack behaviour is set entirely through the flag list.
	 */
	public static final Species arachnoid_species    = registerSpecies("arachnoid", "Arachnoidea", 0x49161C).setModel(ModelType.ARACHNOID).addFlags(CommonFlag.CLIMBING, CommonFlag.NO_WEB_STICKYNESS, SpeciesFlag.POISONOUS, SpeciesFlag.ATTACK_LEAPING, SpeciesFlag.MELEE_ATTACK_BITING,
				SpeciesFlag.ATTACK_FORGET_RANDOM, SpeciesFlag.SPAWN_BELOW_SEA, SpeciesFlag.SPAWN_RANDOM_CHANCE).setAmbushMode(AmbushMode.VERY_RISKY).removeSlots(Equipment.LEGGINGS, Equipment.BOOTS);
	/**
	 * Parts such as arachnoid_legs, arachnoid_torso and arachnoid_body are passed with no colour
	 * values after them.
	 */
	public static final LivingInfo arachnoid         = arachnoid_species.addPrimary(Parts.arachnoid_top, 0x363636, 0x666666, 0x1C151E, Parts.arachnoid_legs, Parts.arachnoid_torso, Parts.arachnoid_body, Parts.small_pointy_ears, 0x292929, Parts.eight_eyes_hair, 0x1C1C1C,
					0xDC0000, Parts.large_grad_eyes, 0xF0F3F5, 0xCC0000, -1, Parts.large_brows, 0, -1, Parts.fine_face_detail, 0xFF000000
					).setDisplay(Names.FANTASY).setAlignSelector(Alignment.NEUTRAL, r -> r.pick(Alignment.LAWFUL_EVIL, Alignment.EVIL, Alignment.LAWFUL, Alignment.NEUTRAL)).setHeight(160, 185).setStat(CharacterStat.MAXIMUM_HEALTH, 16, 8)
						.setStat(CharacterStat.MAGIC_RESISTANCE, 5, 5).setStat(CharacterStat.MANA_CAPACITY, 30, 10);
	/**
	 * Shares the arachnoid part layout but swaps in the tiny leg, torso and body parts; height 25
	 * to 30 and a fixed melee damage of 1 keep it far below the primary.
	 */
	public static final LivingInfo tiny_arachnoid    = arachnoid_species.addDna("tiny_arachnoid", 0x425D0D, 0x0C7500, Parts.arachnoid_top, 0x363636, 0x666666, 0x1C151E, Parts.tiny_arachnoid_legs, Parts.tiny_arachnoid_torso, Parts.tiny_arachnoid_body,
						Parts.small_pointy_ears, 0x292929, Parts.eight_eyes_hair, 0x1C1C1C, 0xDC0000, Parts.large_grad_eyes, 0xF0F3F5, 0xCC0000, -1, Parts.large_brows, 0, -1, Parts.fine_face_detail, 0xFF000000
						).setDisplay("Kleiner Arachnoidea", Names.FANTASY).setAlignSelector(Alignment.NEUTRAL, r -> r.pick(Alignment.LAWFUL_EVIL, Alignment.LAWFUL, Alignment.NEUTRAL)).setHeight(25, 30)
							.setStat(CharacterStat.MAXIMUM_HEALTH, 1, 2).setStat(CharacterStat.MELEE_ATTACK_DAMAGE, 1);
	/**
	 * A boss species whose aggression lambda returns true for every species. INVULNERABILITY and
	 * SELF_HEAL are species flags, so any further character added to it gets them too.
	 */
	public static final Species gargoyle_species     = registerSpecies("gargoyle", "Gargoyle", 0xC13633).addFlags(CommonFlag.FLYING, SpeciesFlag.IMMUNITY_FIRE, CommonFlag.BOSS, SpeciesFlag.NO_RANGED, CommonFlag.NO_WEB_STICKYNESS, CommonFlag.INVULNERABILITY,
				SpeciesFlag.SELF_HEAL, SpeciesFlag.NO_PICKUP, CommonFlag.SMOKING).setAggressive((a, s) -> true);
	/**
	 * The box attack is added as an AiFlag after the stats, only on this character.
	 */
	public static final LivingInfo gargoyle          = gargoyle_species.addPrimary(Parts.gargoyle_body, 0xB0B0B0, Parts.gargoyle_top, 0x393939, 0x686868, 0xC9C9C9, Parts.gargoyle_bottom, 0x393939, 0x686868, 0xC9C9C9, Parts.short_pointy_ears, 0xADB2B3,
					Parts.large_turned_horns, 0x505050, Parts.wide_lower_teeth_mouth, 0xFFFFFF, 0, Parts.small_eyes, 0x860000, 0xE20000, 0, Parts.stone_face_mask, 0xB0B0B0, Parts.short_collar, 0x1C1C1C, 0x666666, Parts.wide_nj_brows, 0x727575, 0
					).setHeight(220, 225).setDisplay(Names.FANTASY).setAlignment(Alignment.CHAOTIC_EVIL).setStat(CharacterStat.MAXIMUM_HEALTH, 300, 100).setStat(CharacterStat.MOVE_SPEED, 60).addFlags(AiFlag.ATTACK_BOX);
	/**
	 * Aggression covers the human species and every species whose getBase() is elf, which takes in
	 * the elf species derived through registerSpecies(elf, ...) without naming each one.
	 */
	public static final Species orc_species          = registerSpecies("orc", "Ork", 0x009400).addFlags(SpeciesFlag.MOB_AGGRESSION).setAggressive((a, s) -> s == human || s.getBase() == elf);
	public static final LivingInfo orc               = orc_species.addPrimary(Parts.light_body, 0xEBC7B1).setHeight(180, 220).setDisplay(Names.FANTASY).setAlignSelector(Alignment.EVIL, r -> r.pick(Alignment.CHAOTIC_EVIL, Alignment.EVIL))
					.setStat(CharacterStat.MAXIMUM_HEALTH, 22, 26).setStat(CharacterStat.MELEE_ATTACK_DAMAGE, 4);
	/**
	 * Vampires target humans and only the high elf species among elves, compared by identity.
	 */
	public static final Species vampire_species      = registerSpecies("vampire", "Vampir", 0x840000).addFlags(SpeciesFlag.IMMUNITY_LIGHTNING, SpeciesFlag.MAGNETIC).setAggressive((a, s) -> s == human || s == high_elf_species);
	/**
	 * An addDna character is the only character of this species; its alignment selector picks
	 * among five values, including CHAOTIC_GOOD.
	 */
	public static final LivingInfo vampire_a         = vampire_species.addDna("vampire_a", 0x202020, 0x170E68, Parts.light_body, 0xEBC7B1).setHeight(190, 250).setDisplay("Vampir A", Names.FANTASY).setAlignSelector(Alignment.EVIL, r -> r.pick(Alignment.EVIL,
						Alignment.CHAOTIC_EVIL, Alignment.CHAOTIC, Alignment.NEUTRAL, Alignment.CHAOTIC_GOOD)).setStat(CharacterStat.MAXIMUM_HEALTH, 36, 46).setStat(CharacterStat.MAGIC_RESISTANCE, 30, 5).setStat(CharacterStat.MANA_CAPACITY, 80, 20).setStat(CharacterStat.MELEE_ATTACK_DAMAGE, 5);
	/**
	 * The species uses the dwarf model and sets no aggression or peace checks, relying on the
	 * ambush mode for its behaviour.
	 */
	public static final Species dwarf_species        = registerSpecies("dwarf", "Zwerg", 0x553620).setModel(ModelType.DWARF).setAmbushMode(AmbushMode.SAFE_AND_HEALTHIER);
	public static final LivingInfo dwarf             = dwarf_species.addPrimary(Parts.dwarf_body, 0xD2B176, Parts.dwarf_top, 0x999999, 0x595E69, 0x6E5330, 0xFEBE00, Parts.dwarf_bottom, 0x412B0E, 0x818181, 0x85817A, Parts.full_beard_hair, 0x832910, Parts.full_beard, 0x832910, Parts.mining_helmet, 0x4C4C4C, 0xC6C2BF, Parts.small_eyes, 0xF2F2F2, 0x1B69C6, 0
					).setHeight(145, 165).setDisplay(Names.FANTASY).setAlignSelector(Alignment.GOOD, r -> r.pick(Alignment.GOOD, Alignment.LAWFUL_GOOD, Alignment.NEUTRAL, Alignment.LAWFUL)).setStat(CharacterStat.MAXIMUM_HEALTH, 16, 2);
	/**
	 * Uses the same aggression rule as orcs (humans and any species with elf as base) but without
	 * the MOB_AGGRESSION flag.
	 */
	public static final Species goblin_species       = registerSpecies("goblin", "Goblin", 0x309430).setModel(ModelType.HALFLING).setAmbushMode(AmbushMode.RISKY).setAggressive((a, s) -> s == human || s.getBase() == elf);
	public static final LivingInfo goblin            = goblin_species.addPrimary(Parts.goblin_body, 0x697B4E, Parts.goblin_top, 0x674330, 0xD4D0BE, Parts.goblin_bottom, 0x674330, Parts.large_triangular_ears, 0xA0AB6A, Parts.short_claws, 0xF0FFDC, Parts.nose_with_sides, 0x697B4E,
					Parts.wide_upper_yellow_teeth_mouth, 0xC1E1AB, 0, Parts.small_eyes, 0xE0C5AD, 0x471D1D, 0x2
					).setHeight(130, 150).setDisplay(Names.GOBLIN).setAlignSelector(Alignment.EVIL, r -> r.pick(Alignment.CHAOTIC_EVIL, Alignment.EVIL, Alignment.LAWFUL_EVIL)).setStat(CharacterStat.MAXIMUM_HEALTH, 8, 4).setStat(CharacterStat.MELEE_ATTACK_DAMAGE, 1);
	/**
	 * The colour 0xFF is the only species colour written without six hex digits.
	 */
	public static final Species merfolk_species      = registerSpecies("merfolk", "Meeresbewohner", 0xFF).addFlags(CommonFlag.SWIMMING, SpeciesFlag.SPAWN_LIQUID, SpeciesFlag.SPAWN_BELOW_SEA, CommonFlag.MOISTURED, CommonFlag.NIGHT_VISION);
	public static final LivingInfo merfolk           = merfolk_species.addPrimary(Parts.muscular_body, 0x49496E).setHeight(220, 280).setDisplay(Names.FANTASY).setAlignment(Alignment.CHAOTIC).setStat(CharacterStat.MAXIMUM_HEALTH, 24, 8);
	// Monster
	private static final Species BASE_MONSTER   = makeTemplate().addFlags(CommonFlag.MONSTER, SpeciesFlag.PREFER_SOIL, SpeciesFlag.FAST_MATING, SpeciesFlag.NO_PLAYING).setAggressive((a, s) -> !s.hasFlag(CommonFlag.MONSTER)).setAmbushMode(AmbushMode.ALWAYS);
	/**
	 * Templates are private and never put into RaceMap: each copies BASE_MONSTER's flags,
	 * aggression and ambush mode through getSubClass, then narrows equipment slots for armed
	 * monsters.
	 */
	private static final Species ARMED_MONSTER  = makeTemplate(BASE_MONSTER).setSlots(Equipment.HELMET, Equipment.CHESTPLATE, Equipment.LEGGINGS, Equipment.BOOTS, Equipment.SHIELD);
	/**
	 * An empty setSlots() call leaves the species with no equipment slots, matching NO_HANDS and
	 * NO_PICKUP.
	 */
	private static final Species MONSTER        = makeTemplate(BASE_MONSTER).addFlags(SpeciesFlag.NO_DOOR_OPENING, SpeciesFlag.NO_PICKUP, SpeciesFlag.NO_HANDS).setSlots();
	/**
	 * Undead templates override the base monster rule with per-entity checks: non-monster entities
	 * are attacked unless their class is necromancer, and necromancers get peace instead.
	 */
	private static final Species UNDEAD_ARMED_MONSTER = makeTemplate(ARMED_MONSTER).addFlags(SpeciesFlag.UNDEAD).setAggressiveAt((s, e) -> !e.hasFlag(CommonFlag.MONSTER)
			&& e.getLivingClass() != necromancer).setPeacefulAt((s, e) -> e.getLivingClass() == necromancer);
	/**
	 * Same rules as the armed undead template, on the slotless MONSTER template, so haunters and
	 * undead animals do not attack necromancers.
	 */
	private static final Species UNDEAD_MONSTER = makeTemplate(MONSTER).addFlags(SpeciesFlag.UNDEAD).setAggressiveAt((s, e) -> !e.hasFlag(CommonFlag.MONSTER)
			&& e.getLivingClass() != necromancer).setPeacefulAt((s, e) -> e.getLivingClass() == necromancer);
	/**
	 * setAggressive here targets species flagged CONVERTABLE; in this class only human carries
	 * that flag, and the zombie itself has CONVERTING. The template's per-entity checks still
	 * apply as well.
	 */
	public static final Species zombie_species    = registerSpecies(UNDEAD_ARMED_MONSTER, "zombie", "Zombie", 0xFF0000).addFlags(SpeciesFlag.EXTENDED_PATHING, SpeciesFlag.INVERT_HEAL_POTIONS,
				SpeciesFlag.KNOCKBACK_DECREASED, CommonFlag.RAISE_ARMS_ON_ATTACK, SpeciesFlag.REINFORCEMENTS, SpeciesFlag.CONVERTING).setAggressive((a, s) -> s.hasFlag(SpeciesFlag.CONVERTABLE));
	/**
	 * r.chance() without arguments picks between CHAOTIC_EVIL and EVIL, a pattern repeated for the
	 * monsters below. LOOT_AMOUNT and EXPERIENCE_VALUE come in MIN/MAX pairs, so each drop count
	 * and experience value has a range such as 2 to 4 loot items.
	 */
	public static final LivingInfo zombie            = zombie_species.addPrimary(Parts.light_body, 0x499971).setHeight(160, 200).setAlignSelector(Alignment.EVIL, r -> r.chance() ? Alignment.CHAOTIC_EVIL : Alignment.EVIL).setStat(CharacterStat.MAXIMUM_HEALTH, 16, 20).setStat(CharacterStat.MELEE_ATTACK_DAMAGE, 3)
					.setStat(CharacterStat.MOVE_SPEED, 23).setStat(AiStat.LOOT_AMOUNT_MIN, 2).setStat(AiStat.LOOT_AMOUNT_MAX, 4).setStat(AiStat.EXPERIENCE_VALUE_MIN, 5).setStat(AiStat.EXPERIENCE_VALUE_MAX, 7)
					.setLoot(r -> new ItemStack(r.pick(Items.skin, Items.meat, Items.fish)));
	/**
	 * Shares zombie aggression toward CONVERTABLE species but lacks the converting and
	 * reinforcement flags.
	 */
	public static final Species undead_species    = registerSpecies(UNDEAD_ARMED_MONSTER, "undead", "Untoter", 0xFF6A00).addFlags(SpeciesFlag.INVERT_HEAL_POTIONS).setAggressive((a, s) -> s.hasFlag(SpeciesFlag.CONVERTABLE));
	/**
	 * The bow is held only when r.chance picks the first choice; otherwise the lambda returns null
	 * and the hand stays empty.
	 */
	public static final LivingInfo undead            = undead_species.addPrimary(Parts.light_body, 0x575D6B).setHeight(160, 200).setAlignSelector(Alignment.EVIL, r -> r.chance() ? Alignment.CHAOTIC_EVIL : Alignment.EVIL)
					.setStat(AiStat.LOOT_AMOUNT_MIN, 2).setStat(AiStat.LOOT_AMOUNT_MAX, 4).setStat(AiStat.EXPERIENCE_VALUE_MIN, 5).setStat(AiStat.EXPERIENCE_VALUE_MAX, 7).setHeld(r -> r.chance(new ItemStack(Items.bow), null, 10)).setLoot(r -> new ItemStack(r.pick(Items.skin, Items.stick, Items.string)))
					.setStat(CharacterStat.MAXIMUM_HEALTH, 12, 14).setStat(CharacterStat.MOVE_SPEED, 25);
	/**
	 * With NO_MELEE set, the haunter's attacks come from the AiFlags on its character: exploding
	 * and teleporting to its target.
	 */
	public static final Species haunter_species   = registerSpecies(UNDEAD_MONSTER, "haunter", "Verfolger", 0xFF00).addFlags(SpeciesFlag.NO_MELEE, SpeciesFlag.CHARGEABLE, CommonFlag.GHOST, SpeciesFlag.IMMUNITY_LIGHTNING);
	public static final LivingInfo haunter           = haunter_species.addPrimary(Parts.haunter_body, 0x7E7E7E).setHeight(155).setAlignSelector(Alignment.EVIL, r -> r.chance() ? Alignment.CHAOTIC_EVIL : Alignment.EVIL)
					.addFlags(AiFlag.ATTACK_EXPLOSION, AiFlag.TELEPORT_TO_TARGET).setStat(CharacterStat.MAXIMUM_HEALTH, 8, 6).setStat(CharacterStat.MOVE_SPEED, 25);
	/**
	 * HEALTH_SCALE_SIZE and SPLIT_ON_DEATH are species flags, so the wide height range of 100 to
	 * 400 on the slime character matters together with them.
	 */
	public static final Species slime_species     = registerSpecies(MONSTER, "slime", "Schleim", 0x6DBF40).setModel(ModelType.SLIME).addFlags(SpeciesFlag.IMMUNITY_FALLING, CommonFlag.LOW_EYES, SpeciesFlag.HEALTH_SCALE_SIZE,
				CommonFlag.SLIMY, SpeciesFlag.SPLIT_ON_DEATH, SpeciesFlag.DAMAGE_TOUCHING, SpeciesFlag.MELEE_ATTACK_BITING);
	/**
	 * Slime and horse pass their colour layers as int arrays after the part instead of as loose
	 * ints.
	 */
	public static final LivingInfo slime             = slime_species.addPrimary(Parts.slime, 0x1010A0, new int[] {0x44E21D}, new int[] { 0x1E1E1E}, new int[] { 0x902F1F}
					).setHeight(100, 400).setAlignSelector(Alignment.EVIL, r -> r.chance() ? Alignment.CHAOTIC_EVIL : Alignment.EVIL)
					.setStat(CharacterStat.MAXIMUM_HEALTH, 6, 1).setStat(AiStat.LOOT_AMOUNT_MIN, 2).setStat(AiStat.LOOT_AMOUNT_MAX, 4).setLoot(r -> new ItemStack(Items.slime_blob)).setStat(AiStat.EXPERIENCE_VALUE_MIN, 2).setStat(AiStat.EXPERIENCE_VALUE_MAX, 3);
	/**
	 * The marine replaces the armed slot list with only a shield slot, and its aggression narrows
	 * to species whose base is elf.
	 */
	public static final Species marine_species    = registerSpecies(ARMED_MONSTER, "marine", "Marine", 0x606060).setModel(ModelType.MARINE).addFlags(SpeciesFlag.MAGNETIC).setSlots(Equipment.SHIELD).setAggressive((a, s) -> s.getBase() == elf);
	/**
	 * RANGED_ATTACK_DELAY is set together with a boltgun that is held only when r.chance picks it.
	 */
	public static final LivingInfo marine            = marine_species.addPrimary(Parts.marine).setHeight(243).setAlignment(Alignment.NEUTRAL).setStat(AiStat.RANGED_ATTACK_DELAY, 5).setStat(CharacterStat.DAMAGE_RESISTANCE, 20).setStat(CharacterStat.MAXIMUM_HEALTH, 300).setStat(CharacterStat.MELEE_ATTACK_DAMAGE, 12)
					.setHeld(r -> r.chance(new ItemStack(Items.boltgun), null, 3)).setStat(AiStat.EXPERIENCE_VALUE_MIN, 10).setStat(AiStat.EXPERIENCE_VALUE_MAX, 14).addTags(Tag.WH40K);
	/**
	 * FISHABLE and FEEDABLE make rats usable as fish and feed while still being monsters from the
	 * MONSTER template.
	 */
	public static final Species rat_species       = registerSpecies(MONSTER, "rat", "Ratte", 0x888888).setModel(ModelType.RAT).addFlags(SpeciesFlag.SPAWN_ON_ROCK, CommonFlag.HIGH_EYES, SpeciesFlag.FISHABLE, SpeciesFlag.FEEDABLE);
	public static final LivingInfo rat               = rat_species.addPrimary(Parts.rat).setHeight(50).setAlignSelector(Alignment.EVIL, r -> r.chance() ? Alignment.CHAOTIC_EVIL : Alignment.EVIL)
					.setStat(CharacterStat.MOVE_SPEED, 27).setStat(CharacterStat.MAXIMUM_HEALTH, 2, 3).setStat(AiStat.LOOT_AMOUNT_MIN, 1).setStat(AiStat.LOOT_AMOUNT_MAX, 3)
					.setLoot(r -> new ItemStack(r.pick(Items.string, Items.meat))).setStat(AiStat.EXPERIENCE_VALUE_MIN, 2).setStat(AiStat.EXPERIENCE_VALUE_MAX, 3);
	/**
	 * Undead animals below use UNDEAD_MONSTER and the SHEEP, CHICKEN, RABBIT, FOX, WOLF and CAT
	 * models, keeping the necromancer exception from the template.
	 */
	public static final Species undead_sheep_species    = registerSpecies(UNDEAD_MONSTER, "undead_sheep", "Untotes Schaf", 0xD9D9D9).setModel(ModelType.SHEEP).addFlags(SpeciesFlag.SPAWN_ON_SOIL);
	public static final LivingInfo undead_sheep          = undead_sheep_species.addPrimary(Parts.sheep, 0x121212).setHeight(130).setAlignSelector(Alignment.EVIL, r -> r.chance() ? Alignment.CHAOTIC_EVIL : Alignment.EVIL)
					.setStat(CharacterStat.MAXIMUM_HEALTH, 7, 1).setStat(CharacterStat.MOVE_SPEED, 23).setStat(AiStat.LOOT_AMOUNT_MIN, 1).setStat(AiStat.LOOT_AMOUNT_MAX, 2).setLoot(r -> new ItemStack(Items.meat));
	public static final Species undead_chicken_species  = registerSpecies(UNDEAD_MONSTER, "undead_chicken", "Untotes Huhn", 0xDB5152).setModel(ModelType.CHICKEN).addFlags(SpeciesFlag.SPAWN_ON_SOIL, SpeciesFlag.IMMUNITY_FALLING,
				CommonFlag.HIGH_EYES, SpeciesFlag.LAYING_EGGS, CommonFlag.SLOW_FALLING, SpeciesFlag.FISHABLE);
	/**
	 * The loot checks Vars.chickenGoldChance > 0 before r.chance, so a zero or negative setting
	 * never reaches r.chance and the drop is always a feather or seed; a positive value may give a
	 * gold nugget instead.
	 */
	public static final LivingInfo undead_chicken        = undead_chicken_species.addPrimary(Parts.chicken).setHeight(70).setAlignSelector(Alignment.EVIL, r -> r.chance() ? Alignment.CHAOTIC_EVIL : Alignment.EVIL)
					.setStat(CharacterStat.MAXIMUM_HEALTH, 7, 5).setStat(CharacterStat.MOVE_SPEED, 25).setStat(AiStat.LOOT_AMOUNT_MIN, 2).setStat(AiStat.LOOT_AMOUNT_MAX, 3)
					.setLoot(r -> new ItemStack(Vars.chickenGoldChance > 0 && r.chance(Vars.chickenGoldChance) ? Items.gold_nugget : r.pick(Items.feather, Items.seed))).setStat(AiStat.EXPERIENCE_VALUE_MIN, 2).setStat(AiStat.EXPERIENCE_VALUE_MAX, 4);
	/**
	 * Carries breeding flags (CONSUME_PLANTS, MATE_ON_CONSUME, MATING_SAME_SPECIES) on top of the
	 * undead template.
	 */
	public static final Species undead_rabbit_species   = registerSpecies(UNDEAD_MONSTER, "undead_rabbit", "Untotes Kaninchen", 0xD4D499).setModel(ModelType.RABBIT).addFlags(SpeciesFlag.SPAWN_ON_SOIL, SpeciesFlag.MELEE_ATTACK_BITING,
				SpeciesFlag.CONSUME_PLANTS, SpeciesFlag.MATE_ON_CONSUME, SpeciesFlag.ATTACK_LEAPING, CommonFlag.HIGH_JUMP, SpeciesFlag.MATING_SAME_SPECIES, SpeciesFlag.FISHABLE, SpeciesFlag.FEEDABLE);
	/**
	 * Melee damage of 8 on a 4-to-5-ish health animal makes rabbits the hardest hitters among
	 * undead animals here.
	 */
	public static final LivingInfo undead_rabbit         = undead_rabbit_species.addPrimary(Parts.rabbit).setHeight(70).setAlignSelector(Alignment.EVIL, r -> r.chance() ? Alignment.CHAOTIC_EVIL : Alignment.EVIL)
					.setStat(CharacterStat.MAXIMUM_HEALTH, 4, 1).setStat(CharacterStat.MELEE_ATTACK_DAMAGE, 8).setStat(CharacterStat.MOVE_SPEED, 30).setStat(AiStat.LOOT_AMOUNT_MIN, 2).setStat(AiStat.LOOT_AMOUNT_MAX, 3).setLoot(r -> new ItemStack(r.pick(Items.carrot, Items.meat, Items.leather)));
	public static final Species undead_fox_species      = registerSpecies(UNDEAD_MONSTER, "undead_fox", "Untoter Fuchs", 0xC35D00).setModel(ModelType.FOX).addFlags(SpeciesFlag.SPAWN_ON_SOIL, SpeciesFlag.ATTACK_LEAPING);
	public static final LivingInfo undead_fox            = undead_fox_species.addPrimary(Parts.fox).setHeight(80).setAlignSelector(Alignment.EVIL, r -> r.chance() ? Alignment.CHAOTIC_EVIL : Alignment.EVIL)
					.setStat(CharacterStat.MAXIMUM_HEALTH, 5, 1).setStat(CharacterStat.MOVE_SPEED, 35).setStat(AiStat.LOOT_AMOUNT_MIN, 2).setStat(AiStat.LOOT_AMOUNT_MAX, 3).setLoot(r -> new ItemStack(r.pick(Items.meat, Items.leather)));
	public static final Species undead_wolf_species     = registerSpecies(UNDEAD_MONSTER, "undead_wolf", "Untoter Wolf", 0x59DE9E).setModel(ModelType.WOLF).addFlags(SpeciesFlag.SPAWN_ON_SOIL, SpeciesFlag.ATTACK_LEAPING);
	public static final LivingInfo undead_wolf           = undead_wolf_species.addPrimary(Parts.wolf).setHeight(80).setAlignSelector(Alignment.EVIL, r -> r.chance() ? Alignment.CHAOTIC_EVIL : Alignment.EVIL)
					.setStat(CharacterStat.MAXIMUM_HEALTH, 9, 5).setStat(CharacterStat.MOVE_SPEED, 30).setStat(AiStat.LOOT_AMOUNT_MIN, 2).setStat(AiStat.LOOT_AMOUNT_MAX, 3).setLoot(r -> new ItemStack(r.pick(Items.meat, Items.leather)));
	public static final Species undead_cat_species      = registerSpecies(UNDEAD_MONSTER, "undead_cat", "Untote Katze", 0xFFE15B).setModel(ModelType.CAT).addFlags(SpeciesFlag.SPAWN_ON_SOIL, SpeciesFlag.ATTACK_LEAPING, SpeciesFlag.IMMUNITY_FALLING);
	public static final LivingInfo undead_cat            = undead_cat_species.addPrimary(Parts.cat).setHeight(70).setAlignSelector(Alignment.EVIL, r -> r.chance() ? Alignment.CHAOTIC_EVIL : Alignment.EVIL)
					.setStat(CharacterStat.MAXIMUM_HEALTH, 7, 1).setStat(CharacterStat.MOVE_SPEED, 30).setStat(AiStat.LOOT_AMOUNT_MIN, 1).setStat(AiStat.LOOT_AMOUNT_MAX, 2).setLoot(r -> new ItemStack(r.pick(Items.meat, Items.leather)));
	/**
	 * Bats use the plain MONSTER template, not the undead one, so necromancers get no peace from
	 * them.
	 */
	public static final Species bat_species       = registerSpecies(MONSTER, "bat", "Fledermaus", 0x5C5C8A).setModel(ModelType.BAT).addFlags(SpeciesFlag.SPAWN_ON_ROCK, CommonFlag.MID_EYES, CommonFlag.FLYING);
	/**
	 * Loot is always black dye, one or two items per drop.
	 */
	public static final LivingInfo bat               = bat_species.addPrimary(Parts.bat).setHeight(40).setAlignSelector(Alignment.EVIL, r -> r.chance() ? Alignment.CHAOTIC_EVIL : Alignment.EVIL)
					.setStat(CharacterStat.MAXIMUM_HEALTH, 5, 3).setStat(CharacterStat.MOVE_SPEED, 35).setStat(AiStat.LOOT_AMOUNT_MIN, 1).setStat(AiStat.LOOT_AMOUNT_MAX, 2).setLoot(r -> new ItemStack(Items.black_dye)).setStat(AiStat.EXPERIENCE_VALUE_MIN, 2).setStat(AiStat.EXPERIENCE_VALUE_MAX, 3);
	// Animal
	private static final Species ANIMAL      = makeTemplate().addFlags(CommonFlag.ANIMAL, SpeciesFlag.NO_DOOR_OPENING, SpeciesFlag.NO_MELEE, SpeciesFlag.NO_RANGED, SpeciesFlag.NO_PICKUP, SpeciesFlag.MATING_SAME_SPECIES, SpeciesFlag.PREFER_SOIL, SpeciesFlag.LOOK_IDLE,
			SpeciesFlag.FAST_MATING, SpeciesFlag.FOLLOW_PARENTS, SpeciesFlag.TEMPTABLE, SpeciesFlag.NO_HANDS, SpeciesFlag.LEASHABLE, SpeciesFlag.FEEDABLE).setPeaceful((a, s) -> !s.hasFlag(CommonFlag.MONSTER)).setSlots().setAmbushMode(AmbushMode.SAFE);
	/**
	 * Animals copy the ANIMAL template, which is peaceful toward non-monster species and has no
	 * slots; horses then add back a chestplate slot. The breeding predicate accepts only a stack
	 * whose item is a carrot.
	 */
	public static final Species horse_species     = registerSpecies(ANIMAL, "horse", "Pferd", 0x886038).setModel(ModelType.HORSE).addFlags(SpeciesFlag.SPAWN_ON_SOIL, CommonFlag.HIGH_EYES, CommonFlag.HIGH_JUMP_PASSENGER, CommonFlag.RIDEABLE, CommonFlag.NO_LADDERS
				).setSlots(Equipment.CHESTPLATE).setBreeding(s -> s.getItem() == Items.carrot);
	/**
	 * The experience min and max are both 4, so every horse yields the same amount.
	 */
	public static final LivingInfo horse             = horse_species.addPrimary(Parts.horse, 0x101010, new int[] { 0xFFFFFF}, new int[] { 0x231408})
					.setHeight(160).setAlignment(Alignment.LAWFUL).setStat(CharacterStat.MAXIMUM_HEALTH, 15, 38).setStat(CharacterStat.MOVE_SPEED, 45).setStat(AiStat.LOOT_AMOUNT_MIN, 2)
					.setStat(AiStat.LOOT_AMOUNT_MAX, 4).setLoot(r -> new ItemStack(Items.leather)).setStat(AiStat.EXPERIENCE_VALUE_MIN, 4).setStat(AiStat.EXPERIENCE_VALUE_MAX, 4);

	/**
	 * Base overload of species registration: a duplicate name throws IllegalArgumentException,
	 * which during static initialization surfaces as ExceptionInInitializerError and stops the
	 * class from loading.
	 */
	private static Species registerSpecies(String name, Species race) {
		if(RaceMap.byName(name) != null) throw new IllegalArgumentException("Spezies ist bereits registriert: " + name);
		RaceMap.map(name, race);
		return race;
	}

	/**
	 * Templates get no display name and colour 0 and are never mapped, so they are used only as
	 * sources for getSubClass.
	 */
	private static Species makeTemplate() {
		return new Species(null, 0);
	}

	/**
	 * Copies a template with no display name, colour 0 and false as the third flag, so the copy
	 * stays an unregistered template too.
	 */
	private static Species makeTemplate(Species template) {
		return template.getSubClass(null, 0, false);
	}

	/**
	 * Base species go through RaceMap.mapBase instead of map and do not pass the duplicate check
	 * of registerSpecies.
	 */
	private static Species registerBase(String name, String display, int color) {
		Species race = new Species(display, color);
		RaceMap.mapBase(name, race);
		return race;
	}

	/**
	 * Derives a species from a base or template; the third getSubClass argument is true only when
	 * RaceMap reports a base name for that source, so elf and demon children differ from children
	 * of the private monster and animal templates.
	 */
	private static Species registerSpecies(Species base, String name, String display, int color) {
		return registerSpecies(name, base.getSubClass(display, color, RaceMap.getBaseName(base) != null));
	}

	/**
	 * A standalone species with no parent, checked for duplicate names like every other registered
	 * species.
	 */
	private static Species registerSpecies(String name, String display, int color) {
		return registerSpecies(name, new Species(display, color));
	}

	/**
	 * Living classes have their own duplicate check and map, separate from species names.
	 */
	private static LivingClass registerClass(String name, String display) {
		if(RaceMap.classByName(name) != null) throw new IllegalArgumentException("Klasse ist bereits registriert: " + name);
		LivingClass cls = new LivingClass(display);
		RaceMap.map(name, cls);
		return cls;
	}

	/**
	 * Second stage of registration, run after class initialization: it maps characters by DNA name
	 * and validates that species have characters.
	 */
	public static void register() {
		// Only species returned by RaceMap.baseSpecies() are scanned, and only each one's chars
		// list.
		for(Species race : RaceMap.baseSpecies()) {
			for(LivingInfo info : race.chars) {
				// A duplicate DNA key across any scanned species throws before the character is
				// mapped, so the first character with that key stays in place.
				if(RaceMap.byDnaName(info.dna) != null) throw new IllegalArgumentException("Der Charakter " + info.dna + " ist bereits registriert");
				RaceMap.map(info.dna, info);
			}
			// Camera species are exempt because no character is added to them, and species RaceMap
			// has no name for are skipped. Any other named species with an empty chars list
			// throws.
			if(!race.hasFlag(CommonFlag.CAMERA) && RaceMap.getName(race) != null && race.chars.isEmpty()) throw new IllegalArgumentException("Spezies " + RaceMap.getBaseName(race) + " hat keine Charaktere");
		}
		// Logs the count of species RaceMap holds, including those added outside this class.
		Log.SYSTEM.debug("%d Spezies registriert", RaceMap.species().size());
	}
}
