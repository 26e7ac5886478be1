/*
 * Immutable pair of two values with record-generated accessors, equals and hashCode.
 */
package common.util;

public record Pair<S, T>(S first, T second) {
}
