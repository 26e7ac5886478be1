/*
 * Gives a horizontal Side vector, an axis flag, and a canApply that accepts every value by
 * default.
 */
package common.util;

public interface DirectionVec<T> {
    Side getVector();

    boolean isAxis();

    default boolean canApply(T value) {
        return true;
    }

}
