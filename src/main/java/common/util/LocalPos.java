/*
 * Integer block position that computes every move, offset and distance from the values its getters
 * return, so a subclass that overrides the getters, such as MutablePos, is read through them. The
 * box walk in area shares one iterator skeleton, iterate, and its Cursor decides whether each step
 * builds a new position or reuses the previous one.
 */
package common.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Integer block position. Every method returns a new LocalPos, so results never share the
 * state of a MutablePos they were made from.
 */
public class LocalPos extends Vec3i {
    public static final LocalPos ORIGIN = new LocalPos(0, 0, 0);

    public LocalPos(int x, int y, int z) {
        super(x, y, z);
    }

    /**
     * Takes the block that contains the point, so -0.5 gives -1.
     */
    public LocalPos(double x, double y, double z) {
        this(ExtMath.floord(x), ExtMath.floord(y), ExtMath.floord(z));
    }

    public LocalPos(Vec3 vec) {
        // Each double coordinate is floored through the double constructor.
        this(vec.x, vec.y, vec.z);
    }

    public LocalPos(Vec3i vec) {
        // Reads the coordinates once through the getters, so a later change to a MutablePos source
        // does not reach the copy.
        this(vec.getX(), vec.getY(), vec.getZ());
    }

    public LocalPos add(int x, int y, int z) {
        return new LocalPos(this.getX() + x, this.getY() + y, this.getZ() + z);
    }

    public LocalPos add(Vec3i vec) {
        return this.add(vec.getX(), vec.getY(), vec.getZ());
    }

    public LocalPos subtract(Vec3i vec) {
        return this.add(-vec.getX(), -vec.getY(), -vec.getZ());
    }

    public LocalPos up() {
        return this.up(1);
    }

    public LocalPos up(int n) {
        return this.offset(Side.UP, n);
    }

    public LocalPos down() {
        return this.down(1);
    }

    public LocalPos down(int n) {
        return this.offset(Side.DOWN, n);
    }

    public LocalPos north() {
        return this.north(1);
    }

    public LocalPos north(int n) {
        return this.offset(Side.NORTH, n);
    }

    public LocalPos south() {
        return this.south(1);
    }

    public LocalPos south(int n) {
        return this.offset(Side.SOUTH, n);
    }

    public LocalPos west() {
        return this.west(1);
    }

    public LocalPos west(int n) {
        return this.offset(Side.WEST, n);
    }

    public LocalPos east() {
        return this.east(1);
    }

    public LocalPos east(int n) {
        return this.offset(Side.EAST, n);
    }

    public LocalPos offset(Side side) {
        return this.offset(side, 1);
    }

    public LocalPos offset(Side side, int n) {
        // A negative n moves against the side's direction, and an n of 0 returns a copy of this
        // position.
        return new LocalPos(this.getX() + side.getFrontOffsetX() * n, this.getY() + side.getFrontOffsetY() * n, this.getZ() + side.getFrontOffsetZ() * n);
    }

    public double distanceSq(Vec3i vec) {
        return this.distanceSq(vec.getX(), vec.getY(), vec.getZ());
    }

    /**
     * Squared distance from the point to the corner of this block with the lowest coordinates.
     */
    public double distanceSq(double x, double y, double z) {
        double dx = this.getX() - x;
        double dy = this.getY() - y;
        double dz = this.getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Squared distance from the point to the centre of this block.
     */
    public double distanceSqCenter(double x, double y, double z) {
        // Shifting the point by -0.5 is the same as moving this block's corner to its centre:
        // block 0,0,0 and point 0.5,0.5,0.5 give 0.
        return this.distanceSq(x - 0.5D, y - 0.5D, z - 0.5D);
    }

    /**
     * Every position of the box spanned by the two corners (both included), x fastest, then y,
     * then z. Each step yields a new LocalPos.
     */
    public static Iterable<LocalPos> area(LocalPos from, LocalPos to) {
        return iterate(from, to, (last, x, y, z) -> new LocalPos(x, y, z));
    }

    /**
     * Produces the value for each step; last is null on the first step and otherwise holds what
     * the previous step returned.
     */
    interface Cursor<T extends LocalPos> {
        T next(T last, int x, int y, int z);
    }

    static <T extends LocalPos> Iterable<T> iterate(LocalPos from, LocalPos to, Cursor<T> cursor) {
        // The corners may come in any order, because each axis is reduced to its min and max, so
        // area(from, to) and area(to, from) yield the same positions.
        final int minX = Math.min(from.getX(), to.getX()), minY = Math.min(from.getY(), to.getY()), minZ = Math.min(from.getZ(), to.getZ());
        final int maxX = Math.max(from.getX(), to.getX()), maxY = Math.max(from.getY(), to.getY()), maxZ = Math.max(from.getZ(), to.getZ());
        // Every call of iterator() on the returned Iterable starts a fresh walk from the min
        // corner with its own counters and last value.
        return () -> new Iterator<T>() {
            private T last;
            private int x = minX, y = minY, z = minZ;

            @Override
            public boolean hasNext() {
                // The walk ends once z passes maxZ; a box of a single block yields exactly one
                // position.
                return this.z <= maxZ;
            }

            @Override
            public T next() {
                if(this.z > maxZ)
                    throw new NoSuchElementException();
                this.last = cursor.next(this.last, this.x, this.y, this.z);
                // Counters carry like an odometer: x wraps to minX and bumps y, then y wraps and
                // bumps z. For a box from 0,0,0 to 1,0,0 the walk yields 0,0,0 and 1,0,0, after
                // which z is 1 and hasNext is false.
                if(++this.x > maxX) {
                    this.x = minX;
                    if(++this.y > maxY) {
                        this.y = minY;
                        ++this.z;
                    }
                }
                return this.last;
            }
        };
    }
}
