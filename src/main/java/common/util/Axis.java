/*
 * Names the three coordinate axes and, as a Predicate, accepts a Side only when it is non-null and
 * lies on this axis; Y counts as vertical, X and Z as horizontal.
 */
package common.util;

import java.util.function.Predicate;

public enum Axis implements Enumerable<Axis>, Predicate<Side>, DirectionVec<Axis> {
    X("x"),
    Y("y"),
    Z("z");

    private final String name;

    private Axis(String name) {
        this.name = name;
    }

    public boolean isVertical() {
        return this == Y;
    }

    public boolean isHorizontal() {
        return this != Y;
    }

    @Override
    public String toString() {
        return this.name;
    }

    @Override
    public boolean test(Side dir) {
        return dir != null && dir.getAxis() == this;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public String getDisplay() {
        return this.name;
    }

    @Override
    public Side getVector() {
        // Horizontal axes give their positive-sign side; Y has none and gives null.
        return this == Y ? null : this == X ? Side.EAST : Side.SOUTH;
    }

    @Override
    public boolean isAxis() {
        return true;
    }
}
