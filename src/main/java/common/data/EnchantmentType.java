package common.data;

import common.util.BaseEnum;

/**
 * Targets an enchantment may apply to; in Equipment, the crown and belt have no target at all.
 */
public enum EnchantmentType implements BaseEnum<EnchantmentType>
{
    ALL,        //All items
    ARMOR,      //All armor pieces
    ARMOR_FEET, //All shoes
    ARMOR_LEGS, //All leggings
    ARMOR_TORSO,//All jackets and chest pieces
    ARMOR_HEAD, //All helmets
    NECKLACE,   //Only necklaces
    RING,       //Only rings
    SHIELD,     //Only shields
    WEAPON,     //All weapons
    DIGGER,     //All harvesting tools
    FISHING_ROD,//Only fishing rods
    BOW         //All archery items, bows and arrows
}
