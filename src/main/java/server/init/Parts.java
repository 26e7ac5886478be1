/*
 * Builds the server's fixed catalogue of character parts and hair categories as the class
 * initializes: each static field initializer runs in declaration order, registers one category or
 * part with PartMap, and keeps the returned object as a constant. The many register overloads only
 * fill in defaults: a null value, zero X and Z bounds, zero Y bounds unless given, and colour-mask
 * flags that are either passed directly or built as n false entries. Every overload ends in the
 * slot-based eleven-argument form, which rejects a texture name that PartMap already knows. A part
 * given a category is registered under that category's slot and then also mapped to the category,
 * so each category must exist before its parts. Calling the public register() forces all of this
 * and logs the part count.
 */
package server.init;

import static common.assets.PartSlot.*;

import common.assets.Part;
import common.assets.PartCategory;
import common.assets.PartSlot;
import common.log.Log;

/**
 * Holds only static members and cannot be instantiated. An IllegalArgumentException thrown by any
 * field initializer below surfaces as ExceptionInInitializerError on the first use of the class,
 * and later uses then fail with NoClassDefFoundError.
 */
public abstract class Parts {

	/**
	 * Categories come first because the hair parts below resolve their slot through
	 * PartMap.getSlot, and Java also rejects a forward reference to a later static field here.
	 * Registering the same category name twice throws.
	 */
	public static final PartCategory very_short_hair = category(HAIR,"very_short_hair","Sehr kurze Haare");
	public static final PartCategory short_hair = category(HAIR,"short_hair","Kurze Haare");
	public static final PartCategory medium_hair = category(HAIR,"medium_hair","Mittellange Haare");
	public static final PartCategory long_hair = category(HAIR,"long_hair","Lange Haare");
	public static final PartCategory very_long_hair = category(HAIR,"very_long_hair","Sehr lange Haare");
	public static final PartCategory other_hair = category(HAIR,"other_hair","Andere");
	
	/**
	 * Four arguments ending in an int bind to the slot overload taking a region count. The result
	 * is one colour-mask region set to false, all bounds 0 and a null value. Six parts share BODY,
	 * because uniqueness is checked only on the texture name.
	 */
	public static final Part light_body = register(BODY, "light_body", "Durchschnittlicher Körper", 1);
	public static final Part muscular_body = register(BODY, "muscular_body", "Muskulöser Körper", 1);
	public static final Part dark_body = register(BODY, "dark_body", "Dunkler Körper", 1);
	public static final Part spirit_body = register(BODY, "spirit_body", "Geist", 1);
	public static final Part haunter_body = register(BODY, "haunter_body", "Dunkle Gestalt", 1);
	public static final Part gargoyle_body = register(BODY, "gargoyle_body", "Versteinert", 1);
	/**
	 * DWARF_BODY and HALFLING_BODY are separate slots, and goblin_body shares HALFLING_BODY with
	 * halfling_body.
	 */
	public static final Part dwarf_body = register(DWARF_BODY, "dwarf_body", "Zwerg", 1);
	public static final Part halfling_body = register(HALFLING_BODY, "halfling_body", "Halbling", 1);
	public static final Part goblin_body = register(HALFLING_BODY, "goblin_body", "Goblin", 1);
	/**
	 * With only three arguments the call binds to the boolean varargs overload with an empty
	 * array, so the part has zero colour-mask regions. The same display name is reused for torso,
	 * legs and body, which is allowed because only textures must be unique.
	 */
	public static final Part arachnoid_torso = register(ARACHNOID_TORSO,"arachnoid_torso","Schwarzer Arachnoidea");
	public static final Part tiny_arachnoid_torso = register(ARACHNOID_TORSO,"tiny_arachnoid_torso", "Giftiger Arachnoidea");
	public static final Part arachnoid_legs = register(ARACHNOID_LEGS,"arachnoid_legs","Schwarzer Arachnoidea");
	public static final Part tiny_arachnoid_legs = register(ARACHNOID_LEGS,"tiny_arachnoid_legs", "Giftiger Arachnoidea");
	public static final Part arachnoid_body = register(ARACHNOID_BODY,"arachnoid_body","Schwarzer Arachnoidea");
	public static final Part tiny_arachnoid_body = register(ARACHNOID_BODY,"tiny_arachnoid_body", "Giftiger Arachnoidea");

	/**
	 * A category as the first argument takes the category path. The four-argument form goes
	 * through the count overload to the eleven-argument category form, which looks up the slot of
	 * very_long_hair, registers the part under it, then maps the part to the category.
	 */
	public static final Part very_long_dense_hair = register(very_long_hair,"very_long_dense_hair", "Geflochten", 1);
	public static final Part very_long_straight_hair = register(very_long_hair,"very_long_straight_hair", "Gerade", 1);
	
	public static final Part eight_eyes_hair = register(short_hair,"eight_eyes_hair", "Mit Spinnenaugen", 2);

	/**
	 * Region counts here vary from 1 to 3 per hair style. Each count n becomes a boolean[n] of
	 * false flags.
	 */
	public static final Part long_front_hband_hair = register(long_hair,"long_front_hband_hair", "Nach vorne gelegt mit Reif", 2);
	public static final Part long_wreath_hair = register(long_hair,"long_wreath_hair", "Mit geflochtenen Reif", 3);
	public static final Part long_front_hair = register(long_hair,"long_front_hair", "Nach vorne gelegt", 1);
	public static final Part long_braided_front_hair = register(long_hair,"long_braided_front_hair", "Mit geflochtenen Zöpfen", 2);
	public static final Part wreath_deco_hair = register(short_hair,"wreath_deco_hair", "Mit Reif und Deko", 3);
	public static final Part very_long_bun_ribbon_hair = register(very_long_hair,"very_long_bun_ribbon_hair", "Hochgesteckt mit Band", 2);
	public static final Part long_bun_ribbon_hair = register(long_hair,"long_bun_ribbon_hair", "Hochgebunden mit Band", 2);
	/**
	 * "Hochgesteckt mit Band" labels several different textures. Duplicate display names are never
	 * checked.
	 */
	public static final Part long_dense_hband_ribbon_hair = register(long_hair,"long_dense_hband_ribbon_hair", "Hochgesteckt mit Band", 3);
	public static final Part long_btail_ribbon_hair = register(long_hair,"long_btail_ribbon_hair", "Hochgesteckt mit Band", 2);
	public static final Part long_dense_hair = register(long_hair,"long_dense_hair", "Geflochten", 1);
	public static final Part long_dense_ribbon_hair = register(long_hair,"long_dense_ribbon_hair", "Hochgesteckt mit Band", 2);
	public static final Part long_back_hair = register(long_hair,"long_back_hair", "Nach hinten gelegt", 1);
	
	public static final Part full_beard_hair = register(medium_hair,"full_beard_hair", "Mit Vollbart", 1);
	/**
	 * The boolean false here is boxed and passed as the Object value through the category overload
	 * with a value and a count. It is not a colour-mask flag: the part still gets one region, set
	 * to false.
	 */
	public static final Part nose_with_sides = register(other_hair,"nose_with_sides", false, "Nase und Seiten", 1);
	public static final Part stone_face_mask = register(other_hair,"stone_face_mask", false, "Steinerne Gesichtsmaske", 1);

	/**
	 * A trailing boolean selects the varargs overload. One region is created and marked true, and
	 * all bounds stay 0.
	 */
	public static final Part fine_face_detail = register(FACE_DETAIL,"fine_face_detail", "Leichtes Gesichtsdetail", true);
	public static final Part fine_face_detail_chin = register(FACE_DETAIL,"fine_face_detail_chin", "Leichtes Gesichtsdetail mit Kinn", true);
	public static final Part scowl_face_detail = register(FACE_DETAIL,"scowl_face_detail", "Dunkler Blick", true);
	public static final Part cheeks_face_detail = register(FACE_DETAIL,"cheeks_face_detail", "Wangen- und Stirndetail", true);
	
	/**
	 * Traced: slot, texture, name, -3, 4, true resolves to the Y-range varargs overload, giving
	 * minY -3, maxY 4, X and Z 0, flags {true} and value null.
	 */
	public static final Part face_dot = register(FACE_PAINT,"face_dot", "Mittelgroßer Punkt", -3, 4, true);
	public static final Part corpse_paint_a = register(FACE_PAINT,"corpse_paint_a", "Corpsepaint A", true);
	public static final Part corpse_paint_b = register(FACE_PAINT,"corpse_paint_b", "Corpsepaint B", true);
	public static final Part corpse_paint_c = register(FACE_PAINT,"corpse_paint_c", "Corpsepaint C", true);
	public static final Part corpse_paint_d = register(FACE_PAINT,"corpse_paint_d", "Corpsepaint D", true);
	public static final Part corpse_paint_e = register(FACE_PAINT,"corpse_paint_e", "Corpsepaint E", true);
	public static final Part corpse_paint_f = register(FACE_PAINT,"corpse_paint_f", "Corpsepaint F", true);

	/**
	 * Six arguments with three ints match the Y-range count overload, because strict invocation is
	 * chosen before varargs. small_eyes ends as minY -2, maxY 2 with boolean[2] {false, false}.
	 */
	public static final Part small_eyes = register(EYES, "small_eyes","Kleine Augen", -2, 2, 2);
	public static final Part large_eyes = register(EYES, "large_eyes","Große Augen", -1, 2, 2);
	public static final Part large_grad_eyes = register(EYES, "large_grad_eyes","Große Augen mit Farbverlauf", -1, 2, 2);

	public static final Part small_brows = register(EYEBROWS, "small_brows", "Lange Augenbrauen mit Farbverlauf", -2, 2, 1);
	public static final Part flat_brows = register(EYEBROWS, "flat_brows", "Kurze Augenbrauen", -2, 2, 1);
	public static final Part flat_nj_brows = register(EYEBROWS, "flat_nj_brows", "Kurze Augenbrauen mit Farbverlauf", -2, 2, 1);
	public static final Part large_brows = register(EYEBROWS, "large_brows", "Große Augenbrauen", -1, 2, 1);
	public static final Part wide_nj_brows = register(EYEBROWS, "wide_nj_brows", "Breite Augenbrauen mit Farbverlauf", -2, 2, 1);

	/**
	 * Every mouth uses minY -1 and maxY 1 with one false region.
	 */
	public static final Part small_mouth = register(MOUTH, "small_mouth", "Kleiner Mund", -1, 1, 1);
	public static final Part nj_small_mouth = register(MOUTH, "nj_small_mouth", "Kleiner Mund mit Farbverlauf", -1, 1, 1);
	public static final Part large_mouth = register(MOUTH, "large_mouth", "Großer Mund", -1, 1, 1);
	public static final Part nj_large_mouth = register(MOUTH, "nj_large_mouth", "Großer Mund mit Farbverlauf", -1, 1, 1);
	public static final Part wide_upper_teeth_mouth = register(MOUTH, "wide_upper_teeth_mouth", "Breiter Mund mit Zähnen nach oben", -1, 1, 1);
	public static final Part wide_upper_yellow_teeth_mouth = register(MOUTH, "wide_upper_yellow_teeth_mouth", "Breiter Mund mit gelben Zähnen nach oben", -1, 1, 1);
	public static final Part wide_lower_teeth_mouth = register(MOUTH, "wide_lower_teeth_mouth", "Breiter Mund mit Zähnen nach unten", -1, 1, 1);

	/**
	 * full_beard and chin_beard use the four-argument form and keep Y bounds 0..0. short_beard and
	 * the mustaches use 0..1.
	 */
	public static final Part full_beard = register(BEARD, "full_beard", "Vollbart", 1);
	public static final Part short_beard = register(BEARD, "short_beard", "Kurzer Bart", 0, 1, 1);
	public static final Part chin_beard = register(BEARD, "chin_beard", "Kinnbart", 1);
	public static final Part chin_beard_cutlets = register(BEARD, "chin_beard_cutlets", "Kinnbart mit Ausschnitten", 1);
	public static final Part long_mustache = register(BEARD, "long_mustache", "Langer Schnauzbart", 0, 1, 1);
	public static final Part short_mustache = register(BEARD, "short_mustache", "Kurzer Schnauzbart", 0, 1, 1);
	public static final Part braid_mustache = register(BEARD, "braid_mustache", "Gedrehter Schnauzbart", 0, 1, 1);

	public static final Part small_pointy_ears = register(EARS, "small_pointy_ears", "Kleine spitze Ohren", 1);
	public static final Part large_pointy_ears = register(EARS, "large_pointy_ears", "Große spitze Ohren", 1);
	public static final Part large_flat_pointy_ears = register(EARS, "large_flat_pointy_ears", "Große, flache spitze Ohren", 1);
	public static final Part medium_pointy_ears = register(EARS, "medium_pointy_ears", "Mittelgroße spitze Ohren", 1);
	public static final Part medium_flat_pointy_ears = register(EARS, "medium_flat_pointy_ears", "Mittelgroße, flache spitze Ohren", 1);
	public static final Part short_pointy_ears = register(EARS, "short_pointy_ears", "Kurze spitze Ohren", 1);
	public static final Part thin_pointy_ears = register(EARS, "thin_pointy_ears", "Dünne spitze Ohren", 1);
	public static final Part large_triangular_ears = register(EARS, "large_triangular_ears", "Große dreieckige Ohren", 1);

	/**
	 * Horns are split between the HORNS and EARS_HORNS slots. The choice only decides which slot
	 * PartMap files the part under.
	 */
	public static final Part large_straight_horns = register(HORNS,"large_straight_horns","Große gerade Hörner", 1);
	public static final Part large_turned_horns = register(HORNS,"large_turned_horns","Große gedrehte Hörner", 1);
	public static final Part very_tall_bent_horns = register(EARS_HORNS,"very_tall_bent_horns", "Sehr hohe gekrümmte Hörner", 1);
	public static final Part very_tall_curved_horns = register(EARS_HORNS,"very_tall_curved_horns", "Sehr hohe gebogene Hörner", 1);

	/**
	 * As with nose_with_sides, the boolean is the boxed value argument and goes through the slot
	 * overload with a value and a count. The two wings differ only in value, false versus true,
	 * besides texture and name.
	 */
	public static final Part large_demon_wings = register(WINGS, "large_demon_wings", false,"Große Dämonenflügel", 1);
	public static final Part large_demon_dual_wings = register(WINGS, "large_demon_dual_wings", true,"Große doppelte Dämonenflügel", 1);

	public static final Part tall_ha_crown = register(HEAD_DECO,"tall_ha_crown","Hochsteck-Krone mit Stein", 3);
	public static final Part small_halo = register(HEAD_DECO,"small_halo","Kleiner Heiligenschein", 1);
	public static final Part short_claws = register(CLAWS, "short_claws","Kurze Klauen", 1);
	public static final Part short_glove_tips = register(CLAWS, "short_glove_tips","Kurze Handschuhe / Finger", 1);
	public static final Part cloth_cape = register(CAPE, "cloth_cape","Stoffumhang", 1);
	public static final Part power_rods = register(AURA, "power_rods","Energiestäbe", 1);

	/**
	 * Traced: OVER_HEAD, "halo", name, -8, 8, 1 goes through the Y-range count overload to minY
	 * -8, maxY 8 and a single false region.
	 */
	public static final Part halo = register(OVER_HEAD, "halo","Heiligenschein",-8,8,1);
	public static final Part rough_halo = register(OVER_HEAD, "rough_halo","Rauer Heiligenschein",-8,8,1);
	public static final Part laurel_wreath = register(CROWN, "laurel_wreath","Loorbeerkranz",1);

	public static final Part wide_collar = register(HAT, "wide_collar", "Breiter Kragen", 2);
	public static final Part short_collar = register(HAT, "short_collar", "Kurzer Kragen", 2);
	public static final Part mining_helmet = register(HAT, "mining_helmet", "Bergbauhelm", 2);
	public static final Part hood = register(HAT, "hood", "Kapuze", 1);

	/**
	 * Empty display names are accepted. Nothing here checks the name, only whether the texture is
	 * already registered.
	 */
	public static final Part arachnoid_top = register(TOP,"arachnoid_top","",3);
	public static final Part dwarf_top = register(TOP_DWARF,"dwarf_top","",4);
	public static final Part dwarf_bottom = register(BOTTOM_DWARF,"dwarf_bottom","",3);
	public static final Part goblin_top = register(TOP_HALFLING,"goblin_top","",2);
	public static final Part goblin_bottom = register(BOTTOM_HALFLING,"goblin_bottom","",1);
	public static final Part gargoyle_top = register(TOP,"gargoyle_top","",3);
	public static final Part gargoyle_bottom = register(BOTTOM,"gargoyle_bottom","",3);
	public static final Part high_elf_top = register(TOP, "high_elf_top", "", 2);
	public static final Part high_elf_bottom = register(BOTTOM, "high_elf_bottom", "", 3);
	public static final Part thranduil_top = register(TOP, "thranduil_top", "", 2);
	public static final Part thranduil_bottom = register(BOTTOM, "thranduil_bottom", "", 3);
	public static final Part dark_robe_top = register(TOP, "dark_robe_top", "", 3);
	public static final Part dark_robe_bottom = register(BOTTOM, "dark_robe_bottom", "", 3);
	public static final Part natural_open_top = register(TOP, "natural_open_top", "", 4);
	public static final Part natural_pants = register(BOTTOM, "natural_pants", "", 2);
	public static final Part tiefling_top = register(TOP, "tiefling_top", "", 2);
	public static final Part tiefling_bottom = register(BOTTOM, "tiefling_bottom", "", 2);
	public static final Part armored_robe_top = register(TOP, "armored_robe_top", "Robe mit Rüstung", 4);
	public static final Part armored_robe_bottom = register(BOTTOM, "armored_robe_bottom", "Robe mit Rüstung", 3);
	/**
	 * Three arguments again mean an empty flag array, so marine has no colour-mask regions. The
	 * same holds for the animals and outfits below that pass no count.
	 */
	public static final Part marine = register(MARINE,"marine","Marine");
	
	public static final Part slime = register(SLIME,"slime","Schleimgel", 1);
	public static final Part sheep = register(SHEEP,"sheep","Schaf", 1);
	public static final Part cat = register(CAT,"cat","Schwarze Katze");
	public static final Part horse = register(HORSE,"horse","Pferd", 1);
	public static final Part rabbit = register(RABBIT,"rabbit","Schwarzes Kaninchen");
	public static final Part bat = register(BAT,"bat","Schwarze Fledermaus");
	public static final Part chicken = register(CHICKEN,"chicken","Schwarzes Huhn");
	public static final Part fox = register(FOX,"fox","Rotgrauer Fuchs");
	public static final Part rat = register(RAT,"rat","Dunkelgraue Ratte");
	public static final Part wolf = register(WOLF,"wolf","Grauer Wolf");

	public static final Part jiang_cheng_robe = register(OUTFIT,"jiang_cheng_robe","Robe von Jiang Cheng");
	public static final Part lan_wangji_robe = register(OUTFIT,"lan_wangji_robe","Robe von Lan Wangji");
	public static final Part luo_binghe_robe = register(OUTFIT,"luo_binghe_robe","Robe von Luo Binghe");
	public static final Part shen_qingqiu_robe = register(OUTFIT,"shen_qingqiu_robe","Robe von Shen Qingqiu");
	public static final Part wei_wuxian_robe = register(OUTFIT,"wei_wuxian_robe","Robe von Wei Wuxian");

	public static final Part emperor_armor = register(OUTFIT,"emperor_armor","Rüstung des Imperators der Menschheit");
	

	/**
	 * All registration ends here. PartMap.byName(texture) must return null, otherwise nothing is
	 * created and the exception reports the ID already held for that texture. Note the Part
	 * constructor takes value last, after the flags, unlike this method's parameter order. The
	 * result is whatever PartMap.map returns.
	 */
	private static Part register(PartSlot slot, String texture, Object value, String name, int minX, int minY, int minZ, int maxX, int maxY, int maxZ, boolean...colorMaskableRegions) {
		// The lookup runs before the Part is constructed, so a duplicate texture never produces a
		// second Part.
		if(PartMap.byName(texture) == null) return PartMap.map(slot, texture, new Part(texture, name, minX, minY, minZ, maxX, maxY, maxZ, colorMaskableRegions, value));
		else throw new IllegalArgumentException("Teil "+texture+" ist bereits mit ID "+PartMap.getId(PartMap.byName(texture))+" registriert");
	}

	/**
	 * A Y-only variant with explicit flags and a null value. X and Z bounds are fixed at 0.
	 */
	private static Part register(PartSlot slot, String texture, String name, int minY, int maxY, boolean...colorMaskableRegions) {
		return register(slot, texture, null, name, 0, minY, 0, 0, maxY, 0, colorMaskableRegions);
	}

	/**
	 * The int becomes new boolean[n], whose entries Java sets to false. A negative count throws
	 * NegativeArraySizeException before PartMap is touched.
	 */
	private static Part register(PartSlot slot, String texture, String name, int minY, int maxY, int colorMaskableRegions) {
		return register(slot, texture, null, name, 0, minY, 0, 0, maxY, 0, new boolean[colorMaskableRegions]);
	}

	/**
	 * With no bounds given, all six are 0. Called with no trailing booleans, the array is empty,
	 * giving zero regions.
	 */
	private static Part register(PartSlot slot, String texture, String name, boolean...colorMaskableRegions) {
		return register(slot, texture, null, name, 0, 0, 0, 0, 0, 0, colorMaskableRegions);
	}

	/**
	 * All bounds are 0, the value is null, and there are n regions, all false.
	 */
	private static Part register(PartSlot slot, String texture, String name, int colorMaskableRegions) {
		return register(slot, texture, null, name, 0, 0, 0, 0, 0, 0, new boolean[colorMaskableRegions]);
	}

	/**
	 * Like the Y-range varargs form, but forwards a caller-supplied value.
	 */
	private static Part register(PartSlot slot, String texture, Object value, String name, int minY, int maxY, boolean...colorMaskableRegions) {
		return register(slot, texture, value, name, 0, minY, 0, 0, maxY, 0, colorMaskableRegions);
	}

	/**
	 * Like the Y-range count form, but forwards a caller-supplied value. The flags are still n
	 * false entries.
	 */
	private static Part register(PartSlot slot, String texture, Object value, String name, int minY, int maxY, int colorMaskableRegions) {
		return register(slot, texture, value, name, 0, minY, 0, 0, maxY, 0, new boolean[colorMaskableRegions]);
	}

	/**
	 * Zero bounds, caller-supplied value and explicit flags.
	 */
	private static Part register(PartSlot slot, String texture, Object value, String name, boolean...colorMaskableRegions) {
		return register(slot, texture, value, name, 0, 0, 0, 0, 0, 0, colorMaskableRegions);
	}

	/**
	 * Zero bounds, caller-supplied value and n false flags. The wings use this form.
	 */
	private static Part register(PartSlot slot, String texture, Object value, String name, int colorMaskableRegions) {
		return register(slot, texture, value, name, 0, 0, 0, 0, 0, 0, new boolean[colorMaskableRegions]);
	}

	/**
	 * A category must already be known to PartMap, which happens only through category();
	 * otherwise getSlot returns null and this throws with category.id().
	 */
	private static Part register(PartCategory category, String texture, Object value, String name, int minX, int minY, int minZ, int maxX, int maxY, int maxZ, boolean...colorMaskableRegions) {
		PartSlot slot = PartMap.getSlot(category);
		if(slot != null) {
			// Slot registration comes first, so a duplicate texture throws before the category
			// mapping below. The category then never gains a half-registered part.
			Part result = register(slot, texture, value, name, minX, minY, minZ, maxX, maxY, maxZ, colorMaskableRegions);
			// Links the registered part to its category in addition to its slot.
			PartMap.map(category, result);
			return result;
		} else throw new IllegalArgumentException("Kategorie "+category.id()+" ist nicht registriert");
	}

	/**
	 * Category counterpart of the slot Y-range varargs form, with a null value.
	 */
	private static Part register(PartCategory category, String texture, String name, int minY, int maxY, boolean...colorMaskableRegions) {
		return register(category, texture, null, name, 0, minY, 0, 0, maxY, 0, colorMaskableRegions);
	}

	/**
	 * Category counterpart of the slot Y-range count form. An int n becomes n false flags.
	 */
	private static Part register(PartCategory category, String texture, String name, int minY, int maxY, int colorMaskableRegions) {
		return register(category, texture, null, name, 0, minY, 0, 0, maxY, 0, new boolean[colorMaskableRegions]);
	}

	/**
	 * Category form with zero bounds and explicit flags. An empty call yields zero regions.
	 */
	private static Part register(PartCategory category, String texture, String name, boolean...colorMaskableRegions) {
		return register(category, texture, null, name, 0, 0, 0, 0, 0, 0, colorMaskableRegions);
	}

	/**
	 * Category form with zero bounds and n false flags. All hair parts above use this form.
	 */
	private static Part register(PartCategory category, String texture, String name, int colorMaskableRegions) {
		return register(category, texture, null, name, 0, 0, 0, 0, 0, 0, new boolean[colorMaskableRegions]);
	}

	/**
	 * Category form with a caller value, a Y range and explicit flags.
	 */
	private static Part register(PartCategory category, String texture, Object value, String name, int minY, int maxY, boolean...colorMaskableRegions) {
		return register(category, texture, value, name, 0, minY, 0, 0, maxY, 0, colorMaskableRegions);
	}

	/**
	 * Category form with a caller value, a Y range and n false flags.
	 */
	private static Part register(PartCategory category, String texture, Object value, String name, int minY, int maxY, int colorMaskableRegions) {
		return register(category, texture, value, name, 0, minY, 0, 0, maxY, 0, new boolean[colorMaskableRegions]);
	}

	/**
	 * Category form with a caller value, zero bounds and explicit flags.
	 */
	private static Part register(PartCategory category, String texture, Object value, String name, boolean...colorMaskableRegions) {
		return register(category, texture, value, name, 0, 0, 0, 0, 0, 0, colorMaskableRegions);
	}

	/**
	 * Category form with a caller value, zero bounds and n false flags. nose_with_sides and
	 * stone_face_mask use it with value false.
	 */
	private static Part register(PartCategory category, String texture, Object value, String name, int colorMaskableRegions) {
		return register(category, texture, value, name, 0, 0, 0, 0, 0, 0, new boolean[colorMaskableRegions]);
	}

	/**
	 * Names are checked only through PartMap.categoryByName; a repeat throws instead of returning
	 * the existing category. PartMap.map(slot, name, displayName) creates and returns the new
	 * category.
	 */
	private static PartCategory category(PartSlot slot, String name, String displayName) {
		if(PartMap.categoryByName(name) == null) return PartMap.map(slot, name, displayName);
		else throw new IllegalArgumentException("Kategorie "+name+" ist bereits registriert");
	}

	/**
	 * Dummy - damit die Statics berechnet werden können.
	 */
	public static void register() {
		// Invoking this static method makes Java initialize Parts first if it has not yet been
		// initialized, so every field above is registered before the count is read. Later calls do
		// not rerun the initializers and only log again. The number logged is whatever
		// PartMap.parts() holds at that point.
		Log.SYSTEM.debug("%d Teile registriert",PartMap.parts().size());
	}
	
}
