/*
 * Lists character stats, each with a lowercase key, a German display label and an integer default,
 * such as 10 for maximum health and 1200 for inventory capacity.
 */
package common.data;

import common.util.BaseEnum;

public enum CharacterStat implements BaseEnum<CharacterStat> {
	RADIATION("radiation", "Strahlung", 0),
	DAMAGE_RESISTANCE("damage_resistance", "Widerstandsf\u00e4higkeit", 0),
	RADIATION_RESISTANCE("radiation_resistance", "Strahlungsresistenz", 10),
	MAGIC_RESISTANCE("magic_resistance", "Magieresistenz", 0),
	MAXIMUM_HEALTH("maximum_health", "Maximale Gesundheit", 10),
	MELEE_ATTACK_DAMAGE("melee_attack_damage", "Nahkampfschaden", 2),
	MOVE_SPEED("move_speed", "Geschwindigkeit", 30),
	MANA_CAPACITY("mana_capacity", "Maximale Manapunkte", 0),
	INVENTORY_CAPACITY("inventory_capacity", "Inventarkapazit\u00e4t", 1200),
	DESTROY_SPEED("destroy_speed", "Abbaugeschwindigkeit", 1);

	private final String name;
	private final String display;
	private final int defValue;

	private CharacterStat(String name, String display, int def) {
		this.name = name;
		this.display = display;
		this.defValue = def;
	}

	/**
	 * Returns the constant's default, for example 30 for MOVE_SPEED; several stats default to 0.
	 */
	public int getDefault() {
		return defValue;
	}

	/**
	 * Returns the lowercase key, not the enum constant name.
	 */
	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDisplay() {
		return display;
	}
}
