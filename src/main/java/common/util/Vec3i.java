package common.util;

/**
 * Immutable vector of three ints. LocalPos builds on it; equality and hash take only the three
 * components, so a LocalPos equals any other Vec3i with the same coordinates.
 */
public class Vec3i implements Comparable<Vec3i> {
    private final int x;
    private final int y;
    private final int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getZ() {
        return this.z;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || (other instanceof Vec3i vec && this.getX() == vec.getX() && this.getY() == vec.getY() && this.getZ() == vec.getZ());
    }

    @Override
    public int hashCode() {
        return (this.getY() + this.getZ() * 31) * 31 + this.getX();
    }

    /**
     * Orders by z, then y, then x, the order in which LocalPos.area walks a box.
     */
    @Override
    public int compareTo(Vec3i other) {
        return this.getZ() != other.getZ() ? Integer.compare(this.getZ(), other.getZ()) : (this.getY() != other.getY() ? Integer.compare(this.getY(), other.getY()) : Integer.compare(this.getX(), other.getX()));
    }
}
