package server.enchantment;

import common.data.Color;
import common.data.EnchantmentType;
import common.util.BaseEnum;

import java.util.HashMap;
import java.util.Map;

import server.entity.DamageSource;
import server.entity.Entity;
import server.entity.living.Living;
import server.init.ItemTag;
import server.init.Items;
import server.item.Item;
import server.item.ItemStack;
import server.vars.Vars;

/**
 * Enchantments of items. Each has a target type, a weight for random enchanting, a maximum level
 * and an enchantability window per level: a random enchanting power between getMinEnchantability
 * and getMaxEnchantability of a level can roll that level. Enchantments of the same group do not
 * combine. The effects of the protections, sharpness, thorns and draining live here; the others
 * are read by their users through EnchantmentHelper.
 */
public enum Enchantment implements BaseEnum<Enchantment> {
	PROTECTION("Schutz", EnchantmentType.ARMOR, Group.PROTECTION, 10, 4, 1, 11, 20, Color.LIGHT_GRAY) {
		@Override
		public int calcDamageReduction(int level, DamageSource source) {
			return source == DamageSource.outOfWorld ? 0 : level;
		}
	},
	FIRE_PROTECTION("Feuerschutz", EnchantmentType.ARMOR, Group.PROTECTION, 5, 4, 10, 8, 12, Color.ORANGE) {
		@Override
		public int calcDamageReduction(int level, DamageSource source) {
			return source.isFireDamage() ? level * 2 : 0;
		}
	},
	FEATHER_FALLING("Federfall", EnchantmentType.ARMOR_FEET, null, 5, 4, 5, 6, 10, Color.NEON) {
		@Override
		public int calcDamageReduction(int level, DamageSource source) {
			return source == DamageSource.fall ? level * 3 : 0;
		}
	},
	BLAST_PROTECTION("Explosionsschutz", EnchantmentType.ARMOR, Group.PROTECTION, 2, 4, 5, 8, 12, Color.YELLOW) {
		@Override
		public int calcDamageReduction(int level, DamageSource source) {
			return source.isExplosion() ? level * 2 : 0;
		}
	},
	PROJECTILE_PROTECTION("Schusssicher", EnchantmentType.ARMOR, Group.PROTECTION, 5, 4, 3, 6, 15, Color.LIGHT_BLUE) {
		@Override
		public int calcDamageReduction(int level, DamageSource source) {
			return source.isProjectile() ? level * 2 : 0;
		}
	},
	THORNS("Dornen", EnchantmentType.ARMOR_TORSO, null, 1, 3, 10, 20, 50, Color.ORK) {
		/**
		 * Each level gives a 15 % chance to hurt the attacker for 1 to 4; the armor piece with
		 * thorns then wears by 3, otherwise by 1.
		 */
		@Override
		public void onUserHurt(Living user, Entity attacker, int level) {
			ItemStack stack = EnchantmentHelper.getEnchantedArmor(THORNS, user);
			if(attacker == null || !Vars.damageThorns)
				return;
			if(user.getRNG().floatv() < 0.15F * level) {
				attacker.attackEntityFrom(DamageSource.causeThornsDamage(user), user.getRNG().range(1, 4));
				if(stack != null)
					user.damageItem(stack, 3, true);
			}
			else if(stack != null) {
				user.damageItem(stack, 1, true);
			}
		}
	},
	VANITY("Eitelkeit", EnchantmentType.ARMOR, null, 1, 1, 15, 0, 50, Color.MAGENTA),
	SHARPNESS("Schärfe", EnchantmentType.WEAPON, null, 10, 5, 1, 11, 20, Color.RED) {
		@Override
		public int calcAdditionalDamage(int level) {
			return level;
		}
	},
	KNOCKBACK("Rückstoß", EnchantmentType.WEAPON, null, 5, 2, 5, 20, 50, Color.GRAY),
	FIRE_ASPECT("Verbrennung", EnchantmentType.WEAPON, null, 2, 2, 10, 20, 50, Color.ORANGE),
	LOOTING("Plünderung", EnchantmentType.WEAPON, null, 2, 3, 15, 9, 50, Color.YELLOW),
	DRAINING("Entziehung", EnchantmentType.WEAPON, null, 1, 16, 10, 4, 40, Color.CRIMSON) {
		/**
		 * Heals the user on every hit of a living target, by up to one more point per two levels.
		 */
		@Override
		public void onEntityDamaged(Living user, Entity target, int level) {
			if(user != null && target instanceof Living && target != user)
				user.heal(user.getRNG().range(1, 1 + level / 2));
		}
	},
	SILK_TOUCH("Behutsamkeit", EnchantmentType.DIGGER, Group.HARVEST, 1, 1, 15, 0, 50, Color.WHITE),
	FORTUNE("Glück", EnchantmentType.DIGGER, Group.HARVEST, 2, 3, 15, 9, 50, Color.GREEN),
	DURABILITY("Haltbarkeit", EnchantmentType.ALL, null, 5, 12, 5, 5, 50, Color.BROWN),
	POWER("Stärke", EnchantmentType.BOW, null, 10, 5, 1, 10, 15, Color.RED),
	PUNCH("Schlag", EnchantmentType.BOW, null, 2, 2, 12, 20, 25, Color.GRAY),
	FLAME("Flamme", EnchantmentType.BOW, null, 2, 1, 20, 0, 30, Color.ORANGE),
	INFINITY("Unendlichkeit", EnchantmentType.BOW, null, 1, 1, 20, 0, 30, Color.VIOLET),
	LUCK_OF_THE_SEA("Glück des Meeres", EnchantmentType.FISHING_ROD, null, 2, 3, 15, 9, 50, Color.CYAN),
	LURE("Köder", EnchantmentType.FISHING_ROD, null, 2, 3, 15, 9, 50, Color.BLUE);

	/**
	 * Enchantments of one group exclude each other.
	 */
	private static enum Group {
		PROTECTION, HARVEST;
	}

	public static final Enchantment[] VALUES = values();
	private static final Map<String, Enchantment> LOOKUP = new HashMap<>();
	private static final String[] NUMERALS = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};

	static {
		for(Enchantment ench : VALUES) {
			LOOKUP.put(ench.getName(), ench);
		}
	}

	private final String display;
	private final EnchantmentType type;
	private final Group group;
	private final int weight;
	private final int maxLevel;
	private final int minEnch;
	private final int levelEnch;
	private final int rangeEnch;
	private final Color color;

	private Enchantment(String display, EnchantmentType type, Group group, int weight, int maxLevel, int minEnch, int levelEnch, int rangeEnch, Color color) {
		this.display = display;
		this.type = type;
		this.group = group;
		this.weight = weight;
		this.maxLevel = maxLevel;
		this.minEnch = minEnch;
		this.levelEnch = levelEnch;
		this.rangeEnch = rangeEnch;
		this.color = color;
	}

	/**
	 * Returns null for unknown names.
	 */
	public static Enchantment getEnchantment(String name) {
		return LOOKUP.get(name);
	}

	/**
	 * Fire protection shortens burning by 15 % per level of the best piece worn.
	 */
	public static int getFireTimeForEntity(Entity entity, int duration) {
		if(entity instanceof Living living) {
			int level = EnchantmentHelper.getMaxEnchantmentLevel(FIRE_PROTECTION, living.getArmor());
			if(level > 0)
				duration -= (int)((float)duration * (float)level * 0.15F);
		}
		return duration;
	}

	@Override
	public String getDisplay() {
		return this.display;
	}

	/**
	 * Display name with the level as a roman numeral, which is left out for enchantments that
	 * only have level 1. Levels above 10 are written as plain numbers.
	 */
	public String getFormattedName(int level) {
		if(this.maxLevel == 1 && level == 1)
			return this.display;
		return this.display + " " + (level >= 1 && level <= NUMERALS.length ? NUMERALS[level - 1] : Integer.toString(level));
	}

	public int getColor() {
		return this.color.getColor();
	}

	public int getWeight() {
		return this.weight;
	}

	public int getMinLevel() {
		return 1;
	}

	public int getMaxLevel() {
		return this.maxLevel;
	}

	public int getMinEnchantability(int level) {
		return this.minEnch + (level - 1) * this.levelEnch;
	}

	public int getMaxEnchantability(int level) {
		return this.getMinEnchantability(level) + this.rangeEnch;
	}

	public boolean canApplyTogether(Enchantment ench) {
		return this != ench && (this.group == null || this.group != ench.group);
	}

	/**
	 * Checks the target type against the item: armor by its equipment type, weapons and digging
	 * tools by their tool info, bows and guns, the fishing rod, and for ALL any item that can be
	 * damaged.
	 */
	public boolean canApply(ItemStack stack) {
		Item item = stack.getItem();
		ItemTag tag = item.getTag();
		switch(this.type) {
		case ALL:
			return item.canBeDamaged();
		case ARMOR:
			return tag instanceof ItemTag.ArmorInfo armor && armor.type().isMainArmor();
		case ARMOR_HEAD:
		case ARMOR_TORSO:
		case ARMOR_LEGS:
		case ARMOR_FEET:
		case NECKLACE:
		case RING:
		case SHIELD:
			return tag instanceof ItemTag.ArmorInfo armor && armor.type().getEnchantmentType() == this.type;
		case WEAPON:
			return tag instanceof ItemTag.ToolInfo tool && tool.type().isWeapon();
		case DIGGER:
			return tag instanceof ItemTag.ToolInfo tool && !tool.type().isWeapon();
		case BOW:
			return tag instanceof ItemTag.BowInfo || tag instanceof ItemTag.GunInfo;
		case FISHING_ROD:
			return item == Items.fishing_rod;
		default:
			return false;
		}
	}

	/**
	 * Armor points this enchantment adds against the damage source.
	 */
	public int calcDamageReduction(int level, DamageSource source) {
		return 0;
	}

	/**
	 * Extra melee damage of a weapon with this enchantment.
	 */
	public int calcAdditionalDamage(int level) {
		return 0;
	}

	/**
	 * Called for the enchantments of the attacker's armor and held item when it hits a target.
	 */
	public void onEntityDamaged(Living user, Entity target, int level) {
	}

	/**
	 * Called for the enchantments of the armor (and the held item, if there is an attacker) when
	 * the user is hurt.
	 */
	public void onUserHurt(Living user, Entity attacker, int level) {
	}
}
