/*
 * Marker interface for the data attached to items. Each nested record carries the fields one kind
 * of item needs. BowInfo and KeyInfo have no fields and only mark their item kind.
 */
package server.init;

import common.data.Equipment;

import server.effect.Effect;
import server.effect.StatusEffect;
import server.enchantment.Enchantment;
import server.item.ToolMaterial;
import server.living.LivingInfo;

public interface ItemTag {

	/**
	 * These records are what ArmorMap.map collects.
	 */
	public static record ArmorInfo(ToolMaterial material, Equipment type, String texture) implements ItemTag {
		
	}
	
	public static record BowInfo() implements ItemTag {
		
	}
	
	public static record EnchantmentInfo(Enchantment enchantment, int level) implements ItemTag {
		
	}
	
	public static record GunInfo(float velocity, int damage, float explosion, boolean flames) implements ItemTag {
		
	}
	
	public static record KeyInfo() implements ItemTag {
		
	}
	
	public static record PotionInfo(Effect type, StatusEffect effect) implements ItemTag {
		
	}
	
	public static record CharInfo(LivingInfo charinfo) implements ItemTag {
		
	}
	
	/**
	 * The effects array is stored as passed in, because record components hold the given
	 * reference.
	 */
	public static record ConsumableInfo(int heal, String sound, int chance, StatusEffect[] effects) implements ItemTag {
		
	}
	
	public static record ToolInfo(ToolMaterial material, Equipment type) implements ItemTag {
		
	}
	
}
