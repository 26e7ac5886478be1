package server.living;

import common.util.BaseEnum;

/**
 * Character-level AI values, set through LivingInfo.setStat. Stats with an id name are copied
 * into the AI of each creature and saved under that name; the others are only read from the
 * LivingInfo when the creature is created.
 */
public enum AiStat implements BaseEnum<AiStat> {
	/** Mindestanzahl der Beute beim Erschaffen */
	LOOT_AMOUNT_MIN(false, 0),
	/** Höchstanzahl der Beute beim Erschaffen */
	LOOT_AMOUNT_MAX(false, 0),
	/** Mindestwert der Erfahrung beim Tod */
	EXPERIENCE_VALUE_MIN(true, 1),
	/** Höchstwert der Erfahrung beim Tod */
	EXPERIENCE_VALUE_MAX(true, 3),
	/** Wartezeit zwischen Fernkampfangriffen in Ticks */
	RANGED_ATTACK_DELAY(true, 20);

	private final boolean saved;
	private final int defValue;

	private AiStat(boolean saved, int def) {
		this.saved = saved;
		this.defValue = def;
	}

	/**
	 * The key under which the stat is saved, the same as getName, or null for stats that are not
	 * kept by the creature.
	 */
	public String getIdName() {
		return this.saved ? this.getName() : null;
	}

	public int getDefault() {
		return this.defValue;
	}
}
