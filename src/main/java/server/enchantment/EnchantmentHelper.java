/*
 * Reads enchantment levels from item stacks and runs per-enchantment callbacks over a living
 * entity's armor and held item. Level queries all go through getEnchantmentLevel, which reports a
 * null stack or an absent enchantment as level 0. Aggregate effects use a visitor: a shared
 * IModifier instance is loaded with its inputs, applyEnchantmentModifier or
 * applyEnchantmentModifierArray feed it every enchantment and level found on the stacks, and the
 * caller then reads the field it accumulated. The four visitor instances are static singletons, so
 * each public method resets or overwrites their fields before iterating.
 */
package server.enchantment;

import common.util.Random;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import server.entity.DamageSource;
import server.entity.Entity;
import server.entity.living.Living;
import server.init.ItemTag;
import server.item.ItemStack;

/**
 * Helper class for Enchantments.
 */
public class EnchantmentHelper
{
    /**
     * Single random source for the randomized part of getEnchantmentModifierDamage.
     */
    private static final Random enchantmentRand = new Random();
    /**
     * Reused accumulator for armor damage reduction; its running total is reset to zero at the
     * start of every call.
     */
    private static final ModifierDamage enchantmentModifierDamage = new ModifierDamage();
    private static final ModifierLiving enchantmentModifierLiving = new ModifierLiving();
    /**
     * Reused visitors whose entity fields keep the last call's references until the next call
     * overwrites them.
     */
    private static final HurtIterator ENCHANTMENT_ITERATOR_HURT = new HurtIterator();
    private static final DamageIterator ENCHANTMENT_ITERATOR_DAMAGE = new DamageIterator();

    /**
     * Returns the level of enchantment on the ItemStack passed.
     */
    public static int getEnchantmentLevel(Enchantment enchID, ItemStack stack)
    {
        if (stack == null) return 0;

        // A null result means the stack lacks this enchantment; unboxing it directly would throw,
        // so it is mapped to 0 here.
        Integer val = stack.getEnchantment(enchID);
        if (val == null) return 0;

        return val;
    }

    /**
     * Returns a map of all enchantments on the ItemStack passed.
     */
    public static Map<Enchantment, Integer> getEnchantments(ItemStack stack)
    {
        // LinkedHashMap keeps the order in which the stack reports its enchantments.
        Map<Enchantment, Integer> map = new LinkedHashMap<>();
        ItemTag tag = stack.getItem().getTag();

        // An item whose tag carries EnchantmentInfo contributes exactly that one enchantment and
        // level, and the stack's own enchantment set is not read in this branch.
        if (tag instanceof ItemTag.EnchantmentInfo)
        {
            ItemTag.EnchantmentInfo book = ((ItemTag.EnchantmentInfo) tag);
            map.put(book.enchantment(), book.level());
        }
        else
        {
            Set<Entry<Enchantment, Integer>> entries = stack.getEnchantments();

            // No enchantment set yields an empty map rather than null.
            if (entries == null) return map;

            for (Entry<Enchantment, Integer> enc : entries)
            {
                map.put(enc.getKey(), enc.getValue());
            }
        }

        return map;
    }

    /**
     * Returns the maximum level of the enchantment on the given stacks.
     */
    public static int getMaxEnchantmentLevel(Enchantment enchID, ItemStack[] stacks)
    {
        if (stacks == null) return 0;

        // Starting at 0 means the result is never negative, and null array elements count as level
        // 0; for example, levels 0, 3 and 2 give 3.
        int i = 0;
        ItemStack[] aitemstack = stacks;
        int j = stacks.length;

        for (int k = 0; k < j; ++k)
        {
            ItemStack itemstack = aitemstack[k];
            int level = getEnchantmentLevel(enchID, itemstack);

            if (level > i)
            {
                i = level;
            }
        }

        return i;
    }

    /**
     * Passes every enchantment found on the stack to the given modifier.
     */
    private static void applyEnchantmentModifier(IModifier modifier, ItemStack stack)
    {
        if (stack != null)
        {
            Set<Entry<Enchantment, Integer>> entries = stack.getEnchantments();

            if (entries == null) return;

            for (Entry<Enchantment, Integer> enc : entries)
            {
                modifier.calculateModifier(enc.getKey(), enc.getValue());
            }
        }
    }

    /**
     * Applies every enchantment found on the stacks to the modifiers for those enchantments.
     */
    private static void applyEnchantmentModifierArray(IModifier modifier, ItemStack[] stacks)
    {
        // Null entries in the array are passed on and skipped by applyEnchantmentModifier.
        ItemStack[] aitemstack = stacks;
        int i = stacks.length;

        for (int stack = 0; stack < i; ++stack)
        {
            ItemStack itemstack = aitemstack[stack];
            applyEnchantmentModifier(modifier, itemstack);
        }
    }

    /**
     * Returns the Damage Modifier of the given DamageSource against all items.
     */
    public static int getEnchantmentModifierDamage(ItemStack[] stacks, DamageSource source)
    {
        // Both fields are set before iterating because the instance is shared; otherwise a total
        // or source from an earlier call would carry over.
        enchantmentModifierDamage.damageModifier = 0;
        enchantmentModifierDamage.source = source;
        applyEnchantmentModifierArray(enchantmentModifierDamage, stacks);

        // Clamp the summed reduction to 0..25 before it is split into fixed and random parts.
        if (enchantmentModifierDamage.damageModifier > 25)
        {
            enchantmentModifierDamage.damageModifier = 25;
        }
        else if (enchantmentModifierDamage.damageModifier < 0)
        {
            enchantmentModifierDamage.damageModifier = 0;
        }

        // Addition binds tighter than the shift, so the fixed part is (total + 1) halved and
        // rounded down. A total of 7 gives 4 plus zrange(4), a total of 25 gives 13 plus
        // zrange(13), and a total of 0 gives 0 plus zrange(1).
        return (enchantmentModifierDamage.damageModifier + 1 >> 1) + enchantmentRand.zrange((enchantmentModifierDamage.damageModifier >> 1) + 1);
    }

    /**
     * Returns the additional damage modifier of a weapon.
     */
    public static int getDamageModifier(ItemStack stack)
    {
        // Reset first since the accumulator is shared; a null stack leaves the result at 0.
        enchantmentModifierLiving.livingModifier = 0;
        applyEnchantmentModifier(enchantmentModifierLiving, stack);
        return enchantmentModifierLiving.livingModifier;
    }

    /**
     * Calls onUserHurt of each enchantment on the user's armor and held item, passing along the
     * attacker.
     */
    public static void applyThornEnchantments(Living user, Entity attacker)
    {
        // Fields are assigned even when user is null; nothing is iterated in that case.
        ENCHANTMENT_ITERATOR_HURT.attacker = attacker;
        ENCHANTMENT_ITERATOR_HURT.user = user;

        if (user != null)
        {
            applyEnchantmentModifierArray(ENCHANTMENT_ITERATOR_HURT, user.getArmor());
        }

        // The held item is visited only when an attacker exists, while armor is visited whether or
        // not there is one.
        if (user != null && attacker != null)
        {
            applyEnchantmentModifier(ENCHANTMENT_ITERATOR_HURT, user.getHeldItem());
        }
    }

    /**
     * Calls onEntityDamaged of each enchantment on the user's armor, then on the held item; target
     * may be null and is passed through unchanged.
     */
    public static void applyArthropodEnchantments(Living user, Entity target)
    {
        ENCHANTMENT_ITERATOR_DAMAGE.user = user;
        ENCHANTMENT_ITERATOR_DAMAGE.target = target;

        if (user != null)
        {
            applyEnchantmentModifierArray(ENCHANTMENT_ITERATOR_DAMAGE, user.getArmor());
        }

        if (user != null)
        {
            applyEnchantmentModifier(ENCHANTMENT_ITERATOR_DAMAGE, user.getHeldItem());
        }
    }

    /**
     * Returns the extra knockback enchantment level of a player.
     */
    public static int getKnockbackModifier(Living player)
    {
        // A null player becomes a null stack, which getEnchantmentLevel reports as 0; the getters
        // below follow the same pattern.
        return getEnchantmentLevel(Enchantment.KNOCKBACK, player != null ? player.getHeldItem() : null);
    }

    public static int getFireAspectModifier(Living player)
    {
        return getEnchantmentLevel(Enchantment.FIRE_ASPECT, player != null ? player.getHeldItem() : null);
    }

    /**
     * Silk touch is treated as on or off: any level above 0 counts as present.
     */
    public static boolean getSilkTouchModifier(Living player)
    {
        if (getEnchantmentLevel(Enchantment.SILK_TOUCH, player != null ? player.getHeldItem() : null) > 0)
        {
            return true;
        }

        return false;
    }

    public static int getFortuneModifier(Living player)
    {
        return getEnchantmentLevel(Enchantment.FORTUNE, player != null ? player.getHeldItem() : null);
    }

    public static int getLuckOfSeaModifier(Living player)
    {
        return getEnchantmentLevel(Enchantment.LUCK_OF_THE_SEA, player != null ? player.getHeldItem() : null);
    }

    public static int getLureModifier(Living player)
    {
        return getEnchantmentLevel(Enchantment.LURE, player != null ? player.getHeldItem() : null);
    }

    public static int getLootingModifier(Living player)
    {
        return getEnchantmentLevel(Enchantment.LOOTING, player != null ? player.getHeldItem() : null);
    }

    /**
     * Returns the first armor stack, in getArmor order, that has the enchantment at level 1 or
     * more, or null if none does or entity is null.
     */
    public static ItemStack getEnchantedArmor(Enchantment ench, Living entity)
    {
        if (entity != null)
        {
            for (ItemStack armorStack : entity.getArmor())
            {
                if (armorStack != null && getEnchantmentLevel(ench, armorStack) > 0)
                {
                    return armorStack;
                }
            }

            return null;
        }
        else
        {
            return null;
        }
    }

    /**
     * Visitor callback that receives one enchantment and its level per call.
     */
    interface IModifier
    {
        void calculateModifier(Enchantment enchantmentIn, int enchantmentLevel);
    }

    /**
     * Forwards each pair to onEntityDamaged with the user and target set beforehand; the private
     * constructor means only the enclosing helper creates it.
     */
    static final class DamageIterator implements IModifier
    {
        public Living user;
        public Entity target;

        private DamageIterator()
        {
        }

        public void calculateModifier(Enchantment enchantmentIn, int enchantmentLevel)
        {
            enchantmentIn.onEntityDamaged(this.user, this.target, enchantmentLevel);
        }
    }

    /**
     * Forwards each pair to onUserHurt with the stored user and attacker.
     */
    static final class HurtIterator implements IModifier
    {
        public Living user;
        public Entity attacker;

        private HurtIterator()
        {
        }

        public void calculateModifier(Enchantment enchantmentIn, int enchantmentLevel)
        {
            enchantmentIn.onUserHurt(this.user, this.attacker, enchantmentLevel);
        }
    }

    /**
     * Adds up calcDamageReduction of every visited enchantment against the stored source; the
     * caller clamps the total.
     */
    static final class ModifierDamage implements IModifier
    {
        public int damageModifier;
        public DamageSource source;

        private ModifierDamage()
        {
        }

        public void calculateModifier(Enchantment enchantmentIn, int enchantmentLevel)
        {
            this.damageModifier += enchantmentIn.calcDamageReduction(enchantmentLevel, this.source);
        }
    }

    /**
     * Adds up calcAdditionalDamage over the enchantments of a single stack.
     */
    static final class ModifierLiving implements IModifier
    {
        public int livingModifier;

        private ModifierLiving()
        {
        }

        public void calculateModifier(Enchantment enchantmentIn, int enchantmentLevel)
        {
            this.livingModifier += enchantmentIn.calcAdditionalDamage(enchantmentLevel);
        }
    }
}
