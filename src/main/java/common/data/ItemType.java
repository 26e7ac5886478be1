package common.data;

import common.util.BaseEnum;

/**
 * Equipment derives all its type checks from these values and picks one per constructor signature.
 */
public enum ItemType implements BaseEnum<ItemType>
{
    HARVEST_BASIC,
    HARVEST_LEVELLED,
    HARVEST_OPTIONAL,
    MELEE_WEAPON,
    MAIN_ARMOR, //Models the main rendered gear layers (boots, leggings, body, helmet)
    ACCESSORY, //Models an accessory without any render effect (rings, necklaces, belts)
    RENDERED_ACCESSORY, //An accessory with sub-visuals (shield, crown)
    ANIMAL_ARMOR;
}
