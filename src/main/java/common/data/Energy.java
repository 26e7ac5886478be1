/*
 * Six energy kinds, each pairing a signed power-of-ten dir, mirrored from SPIRITUAL at -100 to
 * DEMONIC at +100, with a one-letter id, a lowercase name, a three-letter display code and two
 * integers, color and effect.
 */
package common.data;

public enum Energy
{
    SPIRITUAL(-100, 'S', "spiritual", "SPR", 0xff00, 0xffff),
    NATURAL(-10, 'N', "natural", "NAT", 0xbf00, 0xbfbf),
    HADIC(-1, 'H', "hadic", "HDC", 0x5f00, 0x5f5f),
    CEDIC(+1, 'C', "cedic", "CDC", 0x5f0000, 0x5f005f),
    ARCANE(+10, 'A', "arcane", "ARC", 0xbf0000, 0xbf00bf),
    DEMONIC(+100, 'D', "demonic", "DEM", 0xff0000, 0xff00ff);
    
    public final int dir;
    public final char id;
    /**
     * Separate from Enum.name(), which still returns the upper-case identifier such as SPIRITUAL.
     */
    public final String name;
    public final String display;
    public final int color;
    public final int effect;
    
    private Energy(int dir, char id, String name, String display, int color, int effect)
    {
        this.dir = dir;
        this.id = id;
        this.name = name;
        this.display = display;
        this.color = color;
        this.effect = effect;
    }
}
