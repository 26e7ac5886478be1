/*
 * Enumerates the six faces, each carrying its index, the index of its opposite, a horizontal
 * index, an axis and a sign from which its unit vector and front offsets follow. A static block
 * fills lookup tables by index and by horizontal index, which getSide, getHorizontal and fromAngle
 * read. Rotation about an axis uses a fixed table per axis and leaves the faces on that axis
 * unchanged.
 */
package common.util;

public enum Side implements Enumerable<Side>, DirectionVec<Side> {
    /**
     * Arguments: index, opposite index, quadIndex, horizontal index, name, display name, axis,
     * sign; vertical faces use -1 as horizontal index.
     */
    DOWN(0, 1, 2, -1, "down", "Unten", Axis.Y, -1),
    UP(1, 0, 3, -1, "up", "Oben", Axis.Y, 1),
    NORTH(2, 3, 4, 2, "north", "Norden", Axis.Z, -1),
    SOUTH(3, 2, 5, 0, "south", "S\u00fcden", Axis.Z, 1),
    WEST(4, 5, 1, 1, "west", "Westen", Axis.X, -1),
    EAST(5, 4, 0, 3, "east", "Osten", Axis.X, 1);

    private final int index;
    private final int quadIndex;
    private final int opposite;
    private final int horizontalIndex;
    private final String name;
    private final String display;
    private final Axis axis;
    private final int direction;
    private final Vec3i vector;

    /**
     * VALUES is ordered by index and HORIZONTALS by horizontal index (SOUTH, WEST, NORTH, EAST),
     * both filled in the static block below.
     */
    private static final Side[] VALUES = new Side[6];
    private static final Side[] HORIZONTALS = new Side[4];

    static {
        Side[] sides;
        int length = (sides = Side.values()).length;
        for (int i = 0; i < length; i++) {
            Side dir = sides[i];
            VALUES[dir.index] = dir;
            // Vertical faces carry -1 and are skipped, leaving exactly four horizontal faces for
            // the four slots.
            if (dir.getAxis().isHorizontal()) {
                HORIZONTALS[dir.horizontalIndex] = dir;
            }
        }
    }

    public static Side getSide(final int index) {
        // Taking the remainder first keeps the value within the table length before ExtMath.absi
        // is applied.
        return VALUES[ExtMath.absi(index % VALUES.length)];
    }

    public static Side getHorizontal(final int index) {
        return HORIZONTALS[ExtMath.absi(index % HORIZONTALS.length)];
    }

    public static Side fromAngle(final double angle) {
        // Dividing by 90 and adding 0.5 centres each face on a multiple of 90 degrees, and masking
        // with 3 keeps the index in 0 to 3 for HORIZONTALS.
        return getHorizontal(ExtMath.floord((angle / 90.0D) + 0.5D) & 3);
    }

    Side(final int index, final int opposite, final int quadIndex, final int horizontalIndex, final String name, String display, final Axis axis, final int direction) {
        this.index = index;
        this.quadIndex = quadIndex;
        this.horizontalIndex = horizontalIndex;
        this.opposite = opposite;
        this.name = name;
        this.display = display;
        this.axis = axis;
        this.direction = direction;
        // The vector has the sign on the face's own axis and zero elsewhere, e.g. WEST gives (-1,
        // 0, 0).
        this.vector = axis == Axis.Y ? new Vec3i(0, direction, 0) : axis == Axis.X ? new Vec3i(direction, 0, 0) : new Vec3i(0, 0, direction);
    }

    public int getIndex() {
        return this.index;
    }

    public int getQuadIndex() {
        return this.quadIndex;
    }

    public int getHorizontalIndex() {
        return this.horizontalIndex;
    }

    public int getDirection() {
        return this.direction;
    }

    public Side getOpposite() {
        return getSide(this.opposite);
    }

    public int getFrontOffsetX() {
        return this.axis == Axis.X ? direction : 0;
    }

    public int getFrontOffsetY() {
        return this.axis == Axis.Y ? direction : 0;
    }

    public int getFrontOffsetZ() {
        return this.axis == Axis.Z ? direction : 0;
    }

    public Axis getAxis() {
        return this.axis;
    }

    public Vec3i getDirVector() {
        return vector;
    }

    @Override
    public String toString() {
        return this.name;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public String getDisplay() {
        return this.display;
    }

    @Override
    public Side getVector() {
        // Horizontal faces return themselves; UP and DOWN return null.
        return this.axis.isVertical() ? null : this;
    }

    @Override
    public boolean isAxis() {
        return false;
    }

    public Side rotateAround(final Axis a) {
        // Faces lying on the rotation axis are returned unchanged, so the private rotators only
        // see the four faces they map.
        switch (a) {
            case X:
                if (this != WEST && this != EAST) {
                    return this.rotateX();
                }
                return this;
            case Y:
                if (this != UP && this != DOWN) {
                    return this.rotateY();
                }
                return this;
            case Z:
                if (this != NORTH && this != SOUTH) {
                    return this.rotateZ();
                }
                return this;
            default:
                throw new IllegalStateException("Kann " + this + " nicht um " + a + " drehen");
        }
    }

    public Side rotateY() {
        // Cycles NORTH, EAST, SOUTH, WEST and back; UP and DOWN throw.
        switch (this) {
            case NORTH:
                return EAST;
            case SOUTH:
                return WEST;
            case WEST:
                return NORTH;
            case EAST:
                return SOUTH;
            default:
                throw new IllegalStateException("Kann " + this + " nicht um y drehen");
        }
    }

    public Side rotateYCCW() {
        // Inverse of rotateY: NORTH, WEST, SOUTH, EAST and back.
        switch (this) {
            case NORTH:
                return WEST;
            case SOUTH:
                return EAST;
            case WEST:
                return SOUTH;
            case EAST:
                return NORTH;
            default:
                throw new IllegalStateException("Kann " + this + " nicht um y drehen");
        }
    }

    private Side rotateX() {
        // Cycles DOWN, SOUTH, UP, NORTH and back.
        switch (this) {
            case DOWN:
                return SOUTH;
            case UP:
                return NORTH;
            case NORTH:
                return DOWN;
            case SOUTH:
                return UP;
            default:
                throw new IllegalStateException("Kann " + this + " nicht um x drehen");
        }
    }

    private Side rotateZ() {
        // Cycles DOWN, WEST, UP, EAST and back.
        switch (this) {
            case DOWN:
                return WEST;
            case UP:
                return EAST;
            case WEST:
                return UP;
            case EAST:
                return DOWN;
            default:
                throw new IllegalStateException("Kann " + this + " nicht um z drehen");
        }
    }

    /**
     * Listed in rotateY cycle order, which differs from the horizontal index order used by
     * getHorizontal.
     */
    public static final Side[] HORIZONTAL = {Side.NORTH, Side.EAST, Side.SOUTH, Side.WEST};
}
