/*
 * Defines a fixed set of equipment kinds: tools, a weapon, worn gear, accessories and animal
 * armor. Each is built through one of several private constructors, and all of them funnel into
 * the twelve-argument one, filling unused stats with -1, 0 or null. An entry's ItemType decides
 * which is* predicates hold. Once all constants exist, the static block collects those with a
 * non-negative index into ARMOR at that index, so ARMOR[i].getIndex() equals i.
 */
package common.data;

import common.util.Enumeration;

public class Equipment extends Enumeration<Equipment>
{
    /**
     * Tool form: after the type come damage, recipe item count and stick count, so PICKAXE has
     * damage 2, 3 items and 2 sticks. Index stays -1, which keeps tools out of ARMOR.
     */
    public static final Equipment PICKAXE = new Equipment("pickaxe", "Spitzhacke", ItemType.HARVEST_LEVELLED, 2, 3, 2);
    public static final Equipment AXE = new Equipment("axe", "Axt", ItemType.HARVEST_BASIC, 3, 3, 2);
    public static final Equipment SHOVEL = new Equipment("shovel", "Schaufel", ItemType.HARVEST_BASIC, 1, 1, 2);
    /**
     * The shorter tool constructor stores -1 as damage.
     */
    public static final Equipment SICKLE = new Equipment("sickle", "Sichel", ItemType.HARVEST_OPTIONAL, 1, 1);
    public static final Equipment SWORD = new Equipment("sword", "Schwert", ItemType.MELEE_WEAPON, 4, 2, 1);
    
    /**
     * Armor arguments run alt display, damage, slot index, enchantment type, physical and magical
     * resistance, recipe items and sticks. HELMET takes slot 0 with 100 of each resistance.
     */
    public static final Equipment HELMET = new Equipment("helmet", "Helm", "Kappe", 11, 0, EnchantmentType.ARMOR_HEAD, 100, 100, 5, 0);
    public static final Equipment CHESTPLATE = new Equipment("chestplate", "Brustpanzer", "Jacke", 16, 1, EnchantmentType.ARMOR_TORSO, 170, 120, 8, 0);
    public static final Equipment LEGGINGS = new Equipment("leggings", "Beinschutz", "Hose", 15, 2, EnchantmentType.ARMOR_LEGS, 160, 110, 7, 0);
    public static final Equipment BOOTS = new Equipment("boots", "Stiefel", "Stiefel", 13, 3, EnchantmentType.ARMOR_FEET, 140, 100, 4, 0);
    /**
     * Rendered accessory: damage 0, slot 4, no enchantment type, 30 physical and 100 magical
     * resistance; accessory constructors leave both recipe counts at 0.
     */
    public static final Equipment CROWN = new Equipment("crown", "Krone", 0, 4, null, 30, 100);
    
    public static final Equipment RING_LEFT_A = new Equipment("ring_left_a", "Linker Ring 1", 0, 5, EnchantmentType.RING, 100);
    public static final Equipment RING_LEFT_B = new Equipment("ring_left_b", "Linker Ring 2", 0, 6, EnchantmentType.RING, 100);
    
    public static final Equipment SHIELD = new Equipment("shield", "Schild", 12, 7, EnchantmentType.SHIELD, 70, 100);
    public static final Equipment NECKLACE = new Equipment("necklace", "Halskette", 0, 8, EnchantmentType.NECKLACE, 100);
    
    public static final Equipment RING_RIGHT_A = new Equipment("ring_right_a", "Rechter Ring 1", 0, 9, EnchantmentType.RING, 100);
    public static final Equipment RING_RIGHT_B = new Equipment("ring_right_b", "Rechter Ring 2", 0, 10, EnchantmentType.RING, 100);
    
    public static final Equipment BELT = new Equipment("belt", "Gürtel", 0, 11, null, 100);
    /**
     * Animal armor: alt display, animal type, 8 recipe items and 0 sticks. Damage and index are
     * -1, so it has no ARMOR slot.
     */
    public static final Equipment HORSE_ARMOR = new Equipment("horse_armor", "Pferderüstung", "Sattel", "horse", 8, 0);
    
    /**
     * Java runs static initializers in textual order, so every constant above is already built
     * when this line and the static block below run.
     */
    public static final Equipment[] VALUES = Enumeration.<Equipment>values(Equipment.class);
    
    public static final int INVENTORY_SLOTS = 256;
    public static final int ARMOR_SLOTS;
    public static final Equipment[] ARMOR;
    
    static
    {
        // Two passes: the first counts slotted entries to size ARMOR, the second places each at
        // its own index. The slotted entries use indices 0 to 11, so ARMOR_SLOTS is 12. Indices
        // must stay unique and below the count; otherwise a slot is overwritten or left null, or
        // the store throws ArrayIndexOutOfBoundsException.
        int slots = 0;
        
        for (Equipment slot : VALUES)
        {
            if (slot.index >= 0)
            {
                ++slots;
            }
        }
        
        ARMOR_SLOTS = slots;
        ARMOR = new Equipment[ARMOR_SLOTS];
        
        for (Equipment slot : VALUES)
        {
            if (slot.index >= 0)
            {
                ARMOR[slot.index] = slot;
            }
        }
    }
    
    /**
     * Null except for main armor and HORSE_ARMOR; getDisplay falls back to display when it is
     * null.
     */
    private final String altDisplay;
    private final int recipeItems;
    private final int recipeSticks;
    
    private final ItemType type;
    private final int damage;
    
    private final int index;
    private final int phyResist;
    private final int magicResist;
    
    private final EnchantmentType enchType;
    /**
     * Set only through the animal-armor constructor, null for every other entry.
     */
    private final String animalType;
    
    private Equipment(String name, String display, String alt, ItemType type, int dmg, int index, EnchantmentType ench, String animal, int phy, int mag, int items, int sticks)
    {
        super(name, display);
        this.altDisplay = alt;
        this.type = type;
        this.damage = dmg;
        this.recipeItems = items;
        this.recipeSticks = sticks;
        this.index = index;
        this.phyResist = phy;
        this.magicResist = mag;
        this.enchType = ench;
        this.animalType = animal;
    }
    
    private Equipment(String name, String display, ItemType type, int damage, int items, int sticks)
    {
        this(name, display, null, type, damage, -1, null, null, 0, 0, items, sticks);
    }
    
    private Equipment(String name, String display, ItemType type, int items, int sticks)
    {
        this(name, display, type, -1, items, sticks);
    }
    
    private Equipment(String name, String display, String altDisplay, String animal, int items, int sticks)
    {
        this(name, display, altDisplay, ItemType.ANIMAL_ARMOR, -1, -1, null, animal, 0, 0, items, sticks);
    }
    
    private Equipment(String name, String display, String altDisplay, int damage, int index, EnchantmentType ench, int phy, int mag, int items, int sticks)
    {
        this(name, display, altDisplay, ItemType.MAIN_ARMOR, damage, index, ench, null, phy, mag, items, sticks);
    }
    
    private Equipment(String name, String display, int damage, int index, EnchantmentType ench, int mag)
    {
        this(name, display, null, ItemType.ACCESSORY, damage, index, ench, null, 0, mag, 0, 0);
    }
    
    private Equipment(String name, String display, int damage, int index, EnchantmentType ench, int phy, int mag)
    {
        this(name, display, null, ItemType.RENDERED_ACCESSORY, damage, index, ench, null, phy, mag, 0, 0);
    }
    
    @Override
    public String toString()
    {
        return name;
    }
    
    /**
     * Chooses altDisplay when alt is set and one exists, then lowercases it after a non-null
     * prefix. For example, HELMET.getDisplay("Gold", true) gives "Goldkappe", and getDisplay(null,
     * true) gives "Kappe".
     */
    public String getDisplay(String prefix, boolean alt)
    {
        String display = (alt && (altDisplay != null)) ? altDisplay : this.display;
        return (prefix == null) ? display : (prefix + display.toLowerCase());
    }
    
    public ItemType getType()
    {
        return this.type;
    }
    
    public boolean isLevelled()
    {
        return this.type == ItemType.HARVEST_LEVELLED;
    }
    
    public boolean isWeapon()
    {
        return this.type == ItemType.MELEE_WEAPON;
    }
    
    public boolean isOptional()
    {
        return this.type == ItemType.HARVEST_OPTIONAL;
    }
    
    public boolean isArmor()
    {
        // True for every type except the three harvest types and MELEE_WEAPON.
        return (this.type == ItemType.MAIN_ARMOR) || (this.type == ItemType.ACCESSORY) || (this.type == ItemType.RENDERED_ACCESSORY) || (this.type == ItemType.ANIMAL_ARMOR);
    }
    
    public boolean isMainArmor()
    {
        // Counts ANIMAL_ARMOR as main armor too, so HORSE_ARMOR passes even though it has no ARMOR
        // slot.
        return (this.type == ItemType.MAIN_ARMOR) || (this.type == ItemType.ANIMAL_ARMOR);
    }
    
    public boolean isRenderedLayer()
    {
        // Excludes plain ACCESSORY, so rings, NECKLACE and BELT fail while SHIELD and CROWN pass.
        return (this.type == ItemType.MAIN_ARMOR) || (this.type == ItemType.ANIMAL_ARMOR) || (this.type == ItemType.RENDERED_ACCESSORY);
    }
    
    public boolean isAnimalArmor()
    {
        return this.type == ItemType.ANIMAL_ARMOR;
    }
    
    public boolean isAccessory()
    {
        return (this.type == ItemType.ACCESSORY) || (this.type == ItemType.RENDERED_ACCESSORY);
    }
    
    public boolean isRing()
    {
        // Decided by identity with the four ring constants, not by enchantment type.
        return (this == RING_LEFT_A) || (this == RING_LEFT_B) || (this == RING_RIGHT_A) || (this == RING_RIGHT_B);
    }
    
    public int getDamage()
    {
        // Holds -1 for SICKLE and HORSE_ARMOR; for armor pieces it holds the constructor's damage
        // argument, such as 11 for HELMET.
        return this.damage;
    }
    
    public int getRecipeItems()
    {
        return recipeItems;
    }
    
    public int getRecipeSticks()
    {
        return recipeSticks;
    }
    
    public int getIndex()
    {
        return this.index;
    }
    
    public int getPhysicalResistance()
    {
        return this.phyResist;
    }
    
    public int getMagicalResistance()
    {
        return this.magicResist;
    }
    
    public EnchantmentType getEnchantmentType()
    {
        return this.enchType;
    }
    
    public String getAnimalType()
    {
        return this.animalType;
    }
}
