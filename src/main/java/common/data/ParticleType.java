/*
 * Registers a fixed set of particle kinds as Enumeration entries. Each uses one string as both
 * name and display and carries an unlimited flag that only the three explosion entries set. VALUES
 * is declared after all entries, and Java initializes statics in textual order, so every entry
 * above it exists by then.
 */
package common.data;

import common.util.Enumeration;

public class ParticleType extends Enumeration<ParticleType>
{
    public static final ParticleType EXPLOSION_NORMAL = new ParticleType("explode", true);
    public static final ParticleType EXPLOSION_LARGE = new ParticleType("explode_large", true);
    public static final ParticleType EXPLOSION_HUGE = new ParticleType("explode_huge", true);
    public static final ParticleType SPLASH = new ParticleType("splash");
    public static final ParticleType DEPTH = new ParticleType("depth");
    public static final ParticleType CRIT = new ParticleType("crit");
    public static final ParticleType SMOKE = new ParticleType("smoke");
    public static final ParticleType POTION = new ParticleType("potion");
    public static final ParticleType GROW = new ParticleType("grow");
    public static final ParticleType SPORE = new ParticleType("spore");
    public static final ParticleType TELEPORT = new ParticleType("teleport");
    public static final ParticleType FLAME = new ParticleType("flame");
    public static final ParticleType LAVA = new ParticleType("lava");
    public static final ParticleType DUST = new ParticleType("dust");
    public static final ParticleType HEART = new ParticleType("heart");
    public static final ParticleType ITEM_CRACK = new ParticleType("item_crack");
    public static final ParticleType BLOCK_CRACK = new ParticleType("block_crack");
    /**
     * Registered names need not match field names: WATER_DROP is "rain" and HAIL_CORN is "hail",
     * just as EXPLOSION_NORMAL is "explode".
     */
    public static final ParticleType WATER_DROP = new ParticleType("rain");
    public static final ParticleType HAIL_CORN = new ParticleType("hail");
    
    public static final ParticleType[] VALUES = Enumeration.<ParticleType>values(ParticleType.class);
    
    private final boolean unlimited;
    
    private ParticleType(String name, boolean unlimited)
    {
        // The same string serves as name and display, so particles have no separate display text.
        super(name, name);
        this.unlimited = unlimited;
    }
    
    private ParticleType(String name)
    {
        // The single-argument form sets unlimited to false.
        this(name, false);
    }
    
    public boolean isUnlimited()
    {
        return this.unlimited;
    }
}
