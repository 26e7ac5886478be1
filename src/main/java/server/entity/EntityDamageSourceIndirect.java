/*
 * Damage source with a direct damager, such as a projectile, and a separate entity that is
 * credited with the hit.
 */
package server.entity;

import common.data.Color;

import server.entity.living.Living;
import server.item.ItemStack;

public class EntityDamageSourceIndirect extends EntityDamageSource
{
    private Entity indirectEntity;

    public EntityDamageSourceIndirect(Color color, String display, String item, String kill, String killItem, Entity source, Entity indirectEntityIn)
    {
        super(color, display, item, kill, killItem, source);
        this.indirectEntity = indirectEntityIn;
    }

    public EntityDamageSourceIndirect(Color color, String display, Entity source)
    {
        // With one entity, it is both the direct damager and the credited entity, and the kill
        // texts are empty.
        this(color, display, display, "", "", source, source);
    }

    /**
     * Returns the source of the initial damage for this type of damage
     */
    public Entity getSourceOfDamage()
    {
        // Reports the direct damager, while getEntity reports the credited entity.
        return damageSourceEntity;
    }

    public Entity getEntity()
    {
        return indirectEntity;
    }

    public String getDeathMessage(Living victim)
    {
        // A null credited entity falls back to the direct damager's name, and the held item comes
        // only from a Living credited entity.
        String killer = indirectEntity == null ? damageSourceEntity.getEnclosedName(color) : indirectEntity.getEnclosedName(color);
        ItemStack itemstack = indirectEntity instanceof Living ? ((Living) indirectEntity).getHeldItem() : null;
        return itemstack != null ? String.format(displayExtra, victim.getEnclosedName(color), killer, itemstack.getColoredName(color)) : String.format(display, victim.getEnclosedName(color), killer);
    }
}
