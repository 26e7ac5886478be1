package common.util;

/**
 * LocalPos whose coordinates can be changed in place, for loops that look at many positions
 * without building a new object for each. It must not be kept as a key in hashed collections
 * while it changes.
 */
public class MutablePos extends LocalPos {
    private int x;
    private int y;
    private int z;

    public MutablePos() {
        this(0, 0, 0);
    }

    public MutablePos(int x, int y, int z) {
        super(0, 0, 0);
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public int getX() {
        return this.x;
    }

    @Override
    public int getY() {
        return this.y;
    }

    @Override
    public int getZ() {
        return this.z;
    }

    public MutablePos set(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    /**
     * Like LocalPos.area, but every step moves and returns the same MutablePos.
     */
    public static Iterable<MutablePos> mutableArea(LocalPos from, LocalPos to) {
        return iterate(from, to, (last, x, y, z) -> last == null ? new MutablePos(x, y, z) : last.set(x, y, z));
    }
}
