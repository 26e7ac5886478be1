package server.living;

import common.util.BaseEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * Character-level AI flags, set through LivingInfo.addFlags and copied into the AI of each new
 * creature. They are saved by name, so getByName must find every constant.
 */
public enum AiFlag implements BaseEnum<AiFlag> {

	/** Entity wirft Feuerbälle. */
	ATTACK_FIREBALL,
	/** Entity greift mit Feuer an. */
	ATTACK_FIRE,
	/** Entity schießt kleine Feuerkugeln. */
	ATTACK_SMALL_FIREBALL,
	/** Entity explodiert beim Ziel. */
	ATTACK_EXPLOSION,
	/** Entity wirft Eisenwürfel und wird von ihnen nicht verlangsamt. */
	ATTACK_BOX,
	/** Entity wirft Tränke auf das Ziel. */
	ATTACK_POTION,
	/** Entity trinkt Tränke. */
	DRINK_POTION,
	/** Entity teleportiert sich zum Ziel. */
	TELEPORT_TO_TARGET,
	/** Entity pflanzt Blumen. */
	FLOWER_PLACING,
	/** Entity reagiert auf Fotos. */
	PHOTO_EASTER_EGG;

	private static final Map<String, AiFlag> LOOKUP = new HashMap<>();

	static {
		for(AiFlag flag : values()) {
			LOOKUP.put(flag.getName(), flag);
		}
	}

	/**
	 * Returns null for unknown names.
	 */
	public static AiFlag getByName(String name) {
		return LOOKUP.get(name);
	}
}
