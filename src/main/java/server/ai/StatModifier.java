/*
 * Sums integer modifiers stored per slot and computes the total lazily. apply and remove mark the
 * cached total stale, and getValue adds up the values only when it is stale, then reuses the
 * result until the next change. Each slot holds one amount.
 */
package server.ai;

import java.util.HashMap;
import java.util.Map;

/*******************************************************************************************************************
 * StatModifier
 *<p>
 * Keeps a map of modifier amounts per slot and caches the sum of its values.
 *
 *******************************************************************************************************************/
class StatModifier
{
    private final Map<Integer, Integer> slots = new HashMap<Integer, Integer>();
    private boolean update = true;
    private int value;

    public void apply(int slot, int amount)
    {
        // Applying to a slot that is already used replaces its amount; it does not add to it.
        slots.put(Integer.valueOf(slot), amount);
        update = true;
    }

    public void remove(int slot)
    {
        // Removing a slot that is not present leaves the cached total valid.
        if(slots.remove(Integer.valueOf(slot)) != null) update = true;
    }

    public int getValue()
    {
        if(update) {
            value = 0;

            // An empty map gives 0. Plain int addition wraps on overflow.
            for(Integer mod : slots.values()) value += mod;

            update = false;
        }

        return value;
    }
}
