/*
 * Describes how an entity took damage: each instance carries a color, death-message templates and
 * flags for armor bypass, fire, projectile, magic and explosion. Fixed causes are shared static
 * constants, while the cause factories build fresh EntityDamageSource or
 * EntityDamageSourceIndirect instances tied to the entities involved. Flags are set by chained
 * setters that return this, so a source is configured in the same expression that creates it. The
 * message methods fill the %s placeholders with colored entity names through String.format.
 */
package server.entity;

import common.data.Color;

import server.entity.living.Living;
import server.entity.projectile.Projectile;

/**
 * A class representing various types of damage that can occur.
 */
public class DamageSource
{
    /**
     * Three-template constants use the first text for a plain death, the second when an attacker
     * is known, and the third for the short kill line.
     */
    public static final DamageSource inFire = (new DamageSource(Color.ORANGE, "%s ging in Flammen auf", "%s lief ins Feuer, während er mit %s kämpfte", "%s ins Feuer gelaufen")).setFireDamage();
    public static final DamageSource onFire = (new DamageSource(Color.ORANGE, "%s wurde zu heiß und verbrannte", "%s wurde während des Kampfes mit %s geröstet", "%s geröstet")).setDamageBypassesArmor().setFireDamage();
    public static final DamageSource hotLiquid = (new DamageSource(Color.ORANGE, "%s versuchte in einer unangenehm brennenden Flüssigkeit zu schwimmen", "%s fiel beim Versuch %s zu entkommen in eine unangenehm brennende Flüssigkeit", "%s in unangenehm brennender Flüssigkeit gelandet")).setFireDamage();
    public static final DamageSource molten = (new DamageSource(Color.ORANGE, "%s versuchte dem Magmaregen zu trotzen", "%s geriet beim Versuch %s zu entkommen in Magmaregen", "%s in Magmaregen geraten")).setFireDamage();
    /**
     * One-template constants reuse their text for both death messages and leave the kill text
     * empty.
     */
    public static final DamageSource inWall = (new DamageSource(Color.GRAY, "%s wurde lebendig begraben")).setDamageBypassesArmor();
    public static final DamageSource dry = (new DamageSource(Color.GRAY, "%s ist vertrocknet", "%s ist beim Versuch %s zu entkommen vertrocknet", "%s vertrocknet")).setDamageBypassesArmor();
    public static final DamageSource cactus = new DamageSource(Color.ORK, "%s wurde zu Tode gestochen", "%s rannte beim Versuch %s zu entkommen in einen Kaktus", "%s in Kaktus gerannt");
    public static final DamageSource fall = (new DamageSource(Color.NEON, "%s fiel der Schwerkraft zum Opfer")).setDamageBypassesArmor();
    public static final DamageSource outOfWorld = (new DamageSource(Color.DARK_GRAY, "%s fiel aus der Welt")).setDamageBypassesArmor();
    public static final DamageSource generic = (new DamageSource(Color.LIGHT_GRAY, "%s starb")).setDamageBypassesArmor();
    public static final DamageSource magic = (new DamageSource(Color.DARK_MAGENTA, "%s wurde durch Magie getötet")).setDamageBypassesArmor().setMagicDamage();
    public static final DamageSource anvil = new DamageSource(Color.DARK_RED, "%s wurde von einem fallenden Amboss zerquetscht");
    public static final DamageSource radiation = (new DamageSource(Color.GREEN, "%s hat seine Halbwertszeit nicht rechtzeitig erreicht")).setDamageBypassesArmor();
    public static final DamageSource eaten = new DamageSource(Color.BROWN, "%s wurde gefressen");
    /**
     * Each template is stored with the color's string form prepended, so formatted output begins
     * in that color.
     */
    protected final String display;
    protected final String displayExtra;
    protected final String displayKill;
    protected final Color color;

    /**
     * Whether this kind of damage bypasses armor.
     */
    private boolean isUnblockable;
    private boolean fireDamage;
    private boolean projectile;
    private boolean magicDamage;
    private boolean explosion;

    /**
     * The mob is the attributed entity, supplying both the attacker name and, if it holds an item,
     * the item name.
     */
    public static DamageSource causeMobDamage(Living mob)
    {
        return new EntityDamageSource(Color.CRIMSON, "%s wurde von %s erschlagen", "%s wurde von %s mit %s erschlagen", "%s erschlagen", "%s mit %s erschlagen", mob);
    }

    public static DamageSource causeLightningDamage(Living mob)
    {
        // Without a mob, the message has no attacker slot and no entity is attached.
        return mob == null ? new DamageSource(Color.YELLOW, "%s wurde vom Blitz getroffen und gegrillt") : new EntityDamageSource(Color.YELLOW, "%s wurde von %s gegrillt", "%s wurde von %s mit %s gegrillt", "%s gegrillt", "%s mit %s gegrillt", mob);
    }

    public static DamageSource causeExterminatusDamage(Living mob)
    {
        return mob == null ? new DamageSource(Color.DARK_RED, "%s wurde vernichtet") : new EntityDamageSource(Color.DARK_RED, "%s wurde von %s vernichtet", "%s wurde von %s mit %s vernichtet", "%s vernichtet", "%s mit %s vernichtet", mob);
    }

    public static DamageSource causeShotDamage(Entity projectile, Entity shooter)
    {
        // The projectile is the direct damager and the shooter the credited entity; the projectile
        // flag is set.
        return (new EntityDamageSourceIndirect(Color.RED, "%s wurde von %s erschossen", "%s wurde von %s mit %s erschossen", "%s erschossen", "%s mit %s erschossen", projectile, shooter)).setProjectile();
    }

    public static DamageSource causeFireballDamage(Projectile fireball, Entity shooter)
    {
        // With no shooter, the fireball is passed as both entities and a single template is used
        // for every death message; both branches are fire and projectile damage.
        return shooter == null ? (new EntityDamageSourceIndirect(Color.YELLOW, "%s wurde von %s flambiert", fireball)).setFireDamage().setProjectile() : (new EntityDamageSourceIndirect(Color.YELLOW, "%s wurde von %s flambiert", "%s wurde von %s mit %s flambiert", "%s flambiert", "%s mit %s flambiert", fireball, shooter)).setFireDamage().setProjectile();
    }

    public static DamageSource causeThrownDamage(Entity source, Entity thrower)
    {
        return (new EntityDamageSourceIndirect(Color.DARK_GREEN, "%s wurde von %s zu Tode geprügelt", "%s wurde von %s mit %s zu Tode geprügelt", "%s zu Tode geprügelt", "%s mit %s zu Tode geprügelt", source, thrower)).setProjectile();
    }

    public static DamageSource causeTeleFragDamage(Entity source, Entity replacer)
    {
        // Telefrag damage ignores armor.
        return (new EntityDamageSourceIndirect(Color.MAGENTA, "%s wurde von %s verdrängt", "%s wurde von %s mit %s verdrängt", "%s verdrängt", "%s mit %s verdrängt", source, replacer)).setDamageBypassesArmor();
    }

    public static DamageSource causeIndirectMagicDamage(Entity source, Entity mage)
    {
        // Indirect magic is flagged both unblockable and magic.
        return (new EntityDamageSourceIndirect(Color.DARK_MAGENTA, "%s wurde von %s mit Magie getötet", "%s wurde von %s mit %s getötet", "%s mit Magie getötet", "%s mit %s getötet", source, mage)).setDamageBypassesArmor().setMagicDamage();
    }

    public static DamageSource causeThornsDamage(Entity source)
    {
        // Thorns damage is flagged as thorns and magic but still counts against armor.
        return (new EntityDamageSource(Color.ORK, "%s wurde beim Versuch %s zu verletzen getötet", "%s durch Dornen getötet", source)).setIsThornsDamage().setMagicDamage();
    }

    public static DamageSource causeExplosionDamage(Living source)
    {
        // A given source becomes the named entity in the message; otherwise a plain source without
        // an entity is returned, and both carry the explosion flag.
        return source != null && source != null ? (new EntityDamageSource(Color.YELLOW, "%s wurde durch %s in die Luft gesprengt", "%s in die Luft gesprengt", source)).setExplosion() : (new DamageSource(Color.YELLOW, "%s wurde in die Luft gesprengt")).setExplosion();
    }

    /**
     * Whether this damage source count as an projectile.
     */
    public boolean isProjectile()
    {
        return projectile;
    }

    public DamageSource setProjectile()
    {
        projectile = true;
        return this;
    }

    /**
     * Whether this damage source count as an explosion.
     */
    public boolean isExplosion()
    {
        return explosion;
    }

    public DamageSource setExplosion()
    {
        explosion = true;
        return this;
    }

    /**
     * Whether this type of damage is unblockable or not.
     */
    public boolean isUnblockable()
    {
        return isUnblockable;
    }

    /**
     * The kill text gets the color plus an asterisk and a space; with the one-template constructor
     * the kill text is empty, so displayKill is only that prefix.
     */
    protected DamageSource(Color color, String display, String extra, String kill)
    {
        this.color = color;
        this.display = this.color + display;
        this.displayExtra = this.color + extra;
        this.displayKill = this.color + "* " + kill;
    }

    protected DamageSource(Color color, String damage)
    {
        this(color, damage, damage, "");
    }

    /**
     * Returns the source of the initial damage for this type of damage
     */
    public Entity getSourceOfDamage()
    {
        // Base sources have no entity, so this is null unless a subclass overrides getEntity or
        // this method.
        return getEntity();
    }

    public Entity getEntity()
    {
        return null;
    }

    /**
     * Sets damage bypasses armor
     */
    protected DamageSource setDamageBypassesArmor()
    {
        this.isUnblockable = true;
        return this;
    }

    /**
     * Sets fire damage
     */
    protected DamageSource setFireDamage()
    {
        this.fireDamage = true;
        return this;
    }

    /**
     * Gets the death message that is displayed when the victim dies
     */
    public String getDeathMessage(Living victim)
    {
        // A known attacker switches to the extra template with two names; for one-template sources
        // that template has a single %s, and String.format ignores the surplus argument.
        Living attacker = victim.getAttackingEntity();
        return attacker != null ? String.format(displayExtra, victim.getEnclosedName(color), attacker.getEnclosedName(color)) : String.format(display, victim.getEnclosedName(color));
    }

    public String getKillMessage(Living victim)
    {
        // The kill template takes only the victim's name.
        return String.format(displayKill, victim.getEnclosedName(color));
    }

    /**
     * Return whether this damage type will make the victim been burned.
     */
    public boolean isFireDamage()
    {
        return fireDamage;
    }

    /**
     * Returns whether this is magic damage.
     */
    public boolean isMagicDamage()
    {
        return magicDamage;
    }

    /**
     * Sets magic damage
     */
    public DamageSource setMagicDamage()
    {
        // Public like setProjectile and setExplosion, whereas setDamageBypassesArmor and
        // setFireDamage are limited to subclasses and the package.
        magicDamage = true;
        return this;
    }
}
