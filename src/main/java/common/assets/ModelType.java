package common.assets;

import common.util.Enumeration;

/**
 * Body models of living entities. Width and height are the size of the model at its natural
 * scale in blocks; an entity keeps the ratio of the two when its height changes. Only models with
 * a bending body can sneak.
 */
public class ModelType extends Enumeration<ModelType> {
	public static final ModelType CAMERA = new ModelType("camera", "Kamera", 0.6f, 1.8f, false);
	public static final ModelType HUMANOID = new ModelType("humanoid", "Humanoid", 0.6f, 1.8f, true);
	public static final ModelType ARACHNOID = new ModelType("arachnoid", "Arachnoide", 1.4f, 1.7f, true);
	/**
	 * Dwarves and halflings are humanoids with shorter legs and bodies.
	 */
	public static final ModelType DWARF = new ModelType("dwarf", "Zwerg", 0.6f, 1.575f, true);
	public static final ModelType HALFLING = new ModelType("halfling", "Halbling", 0.6f, 1.35f, true);
	public static final ModelType SLIME = new ModelType("slime", "Schleim", 1.0f, 1.0f, false);
	public static final ModelType MARINE = new ModelType("marine", "Marine", 1.2f, 3.0375f, true);
	public static final ModelType RAT = new ModelType("rat", "Ratte", 0.6f, 0.5f, false);
	public static final ModelType SHEEP = new ModelType("sheep", "Schaf", 0.9f, 1.3f, false);
	public static final ModelType CHICKEN = new ModelType("chicken", "Huhn", 0.4f, 0.7f, false);
	public static final ModelType RABBIT = new ModelType("rabbit", "Kaninchen", 0.4f, 0.7f, false);
	public static final ModelType FOX = new ModelType("fox", "Fuchs", 0.6f, 0.8f, false);
	public static final ModelType WOLF = new ModelType("wolf", "Wolf", 0.6f, 0.8f, false);
	public static final ModelType CAT = new ModelType("cat", "Katze", 0.6f, 0.7f, false);
	public static final ModelType BAT = new ModelType("bat", "Fledermaus", 0.5f, 0.4f, false);
	public static final ModelType HORSE = new ModelType("horse", "Pferd", 1.4f, 1.6f, false);

	public static final ModelType[] VALUES = values(ModelType.class);

	public final float width;
	public final float height;
	public final boolean sneakable;

	private ModelType(String name, String display, float width, float height, boolean sneakable) {
		super(name, display);
		this.width = width;
		this.height = height;
		this.sneakable = sneakable;
	}
}
