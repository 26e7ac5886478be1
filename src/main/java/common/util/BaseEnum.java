package common.util;

/**
 * Java enums with a lowercase name and a display text; both default to the lowercased constant
 * name.
 */
public interface BaseEnum<T extends Enum<T>> {
    String name();

    default String getName() {
        return this.name().toLowerCase();
    }

    default String getDisplay() {
        return this.getName();
    }
}
