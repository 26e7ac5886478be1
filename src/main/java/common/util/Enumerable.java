package common.util;

/**
 * A value with an identifying name and a display text, either a Java enum or an Enumeration.
 */
public interface Enumerable<T> extends Comparable<T> {
    String getName();

    String getDisplay();

    int ordinal();
}
