package server.item;

import common.data.CharacterStat;
import common.data.Equipment;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import server.entity.living.Living;
import server.init.ItemTag;

/**
 * Material of tools, weapons and armor. Tool values are the harvest level, durability, mining
 * speed, damage bonus and enchantability; armor values are a durability factor, enchantability
 * and the armor points of helmet, chestplate, leggings and boots. Radiation and magic resistance
 * are granted by worn armor, scaled by the physical and magical share of its equipment type. By
 * default a material makes tools, weapons and armor; the remove methods turn those off.
 */
public class ToolMaterial {
	/**
	 * Armor durability is the factor times this.
	 */
	private static final int ARMOR_DURABILITY = 100;

	private final int harvestLevel;
	private final int radiationResistance;
	private final int magicResistance;
	private final int durability;
	private final int speed;
	private final int damage;
	private final int enchantability;
	private final int armorDurability;
	private final int armorEnchantability;
	private final int[] damageReduction;
	private final Set<Item> repair = new HashSet<>();

	private boolean tools = true;
	private boolean weapons = true;
	private boolean armor = true;
	private boolean dyeable;
	private int defColor = -1;
	private boolean magnetic;

	public ToolMaterial(int level, int radResist, int magicResist, int uses, int speed, int damage, int ench, int armorFactor, int armorEnch,
		int helmet, int chestplate, int leggings, int boots) {
		this.harvestLevel = level;
		this.radiationResistance = radResist;
		this.magicResistance = magicResist;
		this.durability = uses;
		this.speed = speed;
		this.damage = damage;
		this.enchantability = ench;
		this.armorDurability = armorFactor;
		this.armorEnchantability = armorEnch;
		this.damageReduction = new int[] {helmet, chestplate, leggings, boots};
	}

	/**
	 * Modifiers a worn armor item grants, per item. Items without armor info grant none. The
	 * values are the same for every wearer and slot.
	 */
	public static Map<CharacterStat, Integer> getArmorModifiers(Item item, Living entity, Equipment slot) {
		Map<CharacterStat, Integer> map = new EnumMap<>(CharacterStat.class);
		if(!(item.getTag() instanceof ItemTag.ArmorInfo info))
			return map;
		int rad = info.material().radiationResistance * info.type().getPhysicalResistance() / 100;
		int magic = info.material().magicResistance * info.type().getMagicalResistance() / 100;
		if(rad != 0)
			map.put(CharacterStat.RADIATION_RESISTANCE, rad);
		if(magic != 0)
			map.put(CharacterStat.MAGIC_RESISTANCE, magic);
		return map;
	}

	public ToolMaterial setDyeable(int color) {
		this.dyeable = true;
		this.defColor = color;
		return this;
	}

	public ToolMaterial setMagnetic() {
		this.magnetic = true;
		return this;
	}

	public ToolMaterial removeTools() {
		this.tools = false;
		return this;
	}

	public ToolMaterial removeWeapons() {
		this.weapons = false;
		return this;
	}

	public ToolMaterial removeArmor() {
		this.armor = false;
		return this;
	}

	public void addRepairItem(Item item) {
		this.repair.add(item);
	}

	/**
	 * Whether items of this equipment type are made from the material.
	 */
	public boolean canRegister(Equipment type) {
		return type.isArmor() ? this.armor : (type.isWeapon() ? this.weapons : this.tools);
	}

	public boolean canBeDyed() {
		return this.dyeable;
	}

	public int getDefaultColor() {
		return this.defColor;
	}

	public boolean isMagnetic() {
		return this.magnetic;
	}

	public int getHarvestLevel() {
		return this.harvestLevel;
	}

	public int getDurability() {
		return this.durability;
	}

	public int getSpeed() {
		return this.speed;
	}

	public int getDamage() {
		return this.damage;
	}

	public int getEnchantability() {
		return this.enchantability;
	}

	public int getArmorDurability() {
		return this.armorDurability * ARMOR_DURABILITY;
	}

	public int getArmorEnchantability() {
		return this.armorEnchantability;
	}

	/**
	 * Armor points of one piece. Animal armor covers the whole body and counts all four pieces;
	 * other equipment gives none.
	 */
	public int getDamageReduction(Equipment type) {
		if(type.isAnimalArmor())
			return this.damageReduction[0] + this.damageReduction[1] + this.damageReduction[2] + this.damageReduction[3];
		int index = type.getIndex();
		return type.isMainArmor() && index >= 0 && index < this.damageReduction.length ? this.damageReduction[index] : 0;
	}
}
