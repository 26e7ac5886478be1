/*
 * Immutable group of three values with record-generated accessors, equals and hashCode.
 */
package common.util;

public record Triplet<S, T, U>(S first, T second, U third) {
}
