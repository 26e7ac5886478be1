/*
 * Immutable pairing of a message text with a time value.
 */
package client.util;

public record Message(String message, long time) {}
