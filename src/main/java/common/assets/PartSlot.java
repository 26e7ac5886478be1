/*
 * Defines the fixed set of body and equipment slots as named constants, each tied to the model
 * types it applies to and carrying a required flag. The constants are built in declaration order
 * during static initialization, and VALUES gathers them once they all exist.
 */
package common.assets;

import common.util.Enumeration;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PartSlot extends Enumeration<PartSlot> {
	/**
	 * Shared model list for slots used by every humanoid-like type. It is declared above the
	 * constants because static fields initialize in text order; a slot built before it would pass
	 * a null array, and Collections.addAll would throw on it.
	 */
	private static final ModelType[] HUMANOIDS = { ModelType.HUMANOID, ModelType.ARACHNOID, ModelType.DWARF, ModelType.HALFLING };

	/**
	 * Body slots pass true as the required flag. There is one body variant per model type, so a
	 * DWARF model uses DWARF_BODY rather than BODY.
	 */
	public static final PartSlot BODY = new PartSlot("body", "K\u00f6rper", true, ModelType.HUMANOID);
	public static final PartSlot DWARF_BODY = new PartSlot("dwarf_body", "K\u00f6rper", true, ModelType.DWARF);
	public static final PartSlot HALFLING_BODY = new PartSlot("halfling_body", "K\u00f6rper", true, ModelType.HALFLING);
	/**
	 * An arachnoid model carries three required slots (torso, lower body and legs), where the
	 * other humanoid types carry one.
	 */
	public static final PartSlot ARACHNOID_TORSO = new PartSlot("arachnoid_torso", "Oberk\u00f6rper", true, ModelType.ARACHNOID);
	public static final PartSlot ARACHNOID_BODY = new PartSlot("arachnoid_body", "Unterk\u00f6rper", true, ModelType.ARACHNOID);
	public static final PartSlot ARACHNOID_LEGS = new PartSlot("arachnoid_legs", "Beine", true, ModelType.ARACHNOID);
	public static final PartSlot HAIR = new PartSlot("hair", "Haare", HUMANOIDS);
	public static final PartSlot FACE_DETAIL = new PartSlot("face_detail", "Gesicht", HUMANOIDS);
	public static final PartSlot FACE_PAINT = new PartSlot("face_paint", "Makeup", HUMANOIDS);
	public static final PartSlot EYES = new PartSlot("eyes", "Augen", HUMANOIDS);
	public static final PartSlot EYEBROWS = new PartSlot("eyebrows", "Augenbrauen", HUMANOIDS);
	public static final PartSlot MOUTH = new PartSlot("mouth", "Mund", HUMANOIDS);
	public static final PartSlot BEARD = new PartSlot("beard", "Bart", HUMANOIDS);
	public static final PartSlot OVER_HEAD = new PartSlot("over_head", "\u00dcber Kopf", HUMANOIDS);
	public static final PartSlot EARS_HORNS = new PartSlot("ears_horns", "Ohren / H\u00f6rner", HUMANOIDS);
	public static final PartSlot HORNS = new PartSlot("horns", "H\u00f6rner", HUMANOIDS);
	public static final PartSlot EARS = new PartSlot("ears", "Ohren", HUMANOIDS);
	public static final PartSlot WINGS = new PartSlot("wings", "Fl\u00fcgel", ModelType.HUMANOID);
	public static final PartSlot CLAWS = new PartSlot("claws", "Klauen", HUMANOIDS);
	public static final PartSlot AURA = new PartSlot("aura", "Aura", ModelType.HUMANOID);
	public static final PartSlot HEAD_DECO = new PartSlot("head_deco", "Kopfschmuck", HUMANOIDS);
	public static final PartSlot CROWN = new PartSlot("crown", "Krone", HUMANOIDS);
	public static final PartSlot HAT = new PartSlot("hat", "Kopfbedeckung", HUMANOIDS);
	/**
	 * TOP is shared by humanoid and arachnoid models, while dwarf and halfling models get their
	 * own top and bottom slots.
	 */
	public static final PartSlot TOP = new PartSlot("top", "Oberteil", ModelType.HUMANOID, ModelType.ARACHNOID);
	public static final PartSlot TOP_DWARF = new PartSlot("top_dwarf", "Oberteil", ModelType.DWARF);
	public static final PartSlot TOP_HALFLING = new PartSlot("top_halfling", "Oberteil", ModelType.HALFLING);
	public static final PartSlot BOTTOM = new PartSlot("bottom", "Hosen", ModelType.HUMANOID);
	public static final PartSlot BOTTOM_DWARF = new PartSlot("bottom_dwarf", "Hosen", ModelType.DWARF);
	public static final PartSlot BOTTOM_HALFLING = new PartSlot("bottom_halfling", "Hosen", ModelType.HALFLING);
	public static final PartSlot CAPE = new PartSlot("cape", "Umhang", ModelType.HUMANOID);
	public static final PartSlot OUTFIT = new PartSlot("outfit", "Outfit", ModelType.HUMANOID);
	public static final PartSlot SLIME = new PartSlot("slime", "Schleim", true, ModelType.SLIME);
	/**
	 * Creature slots use the single-model constructor, so each takes its name from the model type,
	 * displays as Körper and is required.
	 */
	public static final PartSlot MARINE = new PartSlot(ModelType.MARINE);
	public static final PartSlot RAT = new PartSlot(ModelType.RAT);
	public static final PartSlot SHEEP = new PartSlot(ModelType.SHEEP);
	public static final PartSlot CHICKEN = new PartSlot(ModelType.CHICKEN);
	public static final PartSlot RABBIT = new PartSlot(ModelType.RABBIT);
	public static final PartSlot FOX = new PartSlot(ModelType.FOX);
	public static final PartSlot WOLF = new PartSlot(ModelType.WOLF);
	public static final PartSlot CAT = new PartSlot(ModelType.CAT);
	public static final PartSlot BAT = new PartSlot(ModelType.BAT);
	public static final PartSlot HORSE = new PartSlot(ModelType.HORSE);

	/**
	 * True for the body slots and the creature slots, false for every slot built through the
	 * constructor without a flag.
	 */
	public final boolean required;
	/**
	 * Model types this slot applies to. Each instance gets its own set, and a type listed twice is
	 * stored once.
	 */
	public final Set<ModelType> models = new HashSet<>();

	/**
	 * Declared after all constants, so by text-order static initialization every slot already
	 * exists when values is called.
	 */
	public static final PartSlot[] VALUES = values(PartSlot.class);

	/**
	 * Builds a required slot named after the given model.
	 */
	private PartSlot(ModelType model) {
		this(model.name, "K\u00f6rper", true, model);
	}

	/**
	 * Slot without a flag argument, so required is false.
	 */
	private PartSlot(String name, String display, ModelType... models) {
		this(name, display, false, models);
	}

	/**
	 * All constructors end here: the name and display go to Enumeration, and the models are added
	 * to this slot's set.
	 */
	private PartSlot(String name, String display, boolean required, ModelType... models) {
		super(name, display);
		Collections.addAll(this.models, models);
		this.required = required;
	}
}
