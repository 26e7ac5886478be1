/*
 * Damage source tied to one entity, which getEntity reports and whose name and held item fill the
 * death message.
 */
package server.entity;

import common.data.Color;

import server.entity.living.Living;
import server.item.ItemStack;

/**
 * Common parent class for damage sources that involve an Entity as the damager.
 */
public class EntityDamageSource extends DamageSource
{
    /** The Entity that inflicted the damage that caused the death. */
    protected final Entity damageSourceEntity;
    protected final String displayKillItem;
    private boolean isThornsDamage = false;

    public EntityDamageSource(Color color, String display, String item, String kill, String killItem, Entity damageSourceEntityIn)
    {
        super(color, display, item, kill);
        this.damageSourceEntity = damageSourceEntityIn;
        this.displayKillItem = killItem;
    }

    /**
     * Uses one template for both death messages and another for both kill texts.
     */
    public EntityDamageSource(Color color, String display, String kill, Entity damageSourceEntityIn)
    {
        this(color, display, display, kill, kill, damageSourceEntityIn);
    }

    /**
     * Returns this so the flag can be chained in a factory expression.
     */
    public EntityDamageSource setIsThornsDamage()
    {
        this.isThornsDamage = true;
        return this;
    }

    public boolean getIsThornsDamage()
    {
        return this.isThornsDamage;
    }

    public Entity getEntity()
    {
        return damageSourceEntity;
    }

    public String getDeathMessage(Living victim)
    {
        // Only a Living damager can supply a held item; with one, the extra template receives the
        // victim, the damager and the item's colored name, otherwise the plain template receives
        // the victim and the damager.
        ItemStack itemstack = damageSourceEntity instanceof Living ? ((Living) damageSourceEntity).getHeldItem() : null;
        return itemstack != null ? String.format(displayExtra, victim.getEnclosedName(color), damageSourceEntity.getEnclosedName(color), itemstack.getColoredName(color)) : String.format(display, victim.getEnclosedName(color), damageSourceEntity.getEnclosedName(color));
    }
}
