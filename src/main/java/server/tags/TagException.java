/*
 * An IllegalArgumentException subtype for tag errors that carries only a message.
 */
package server.tags;

class TagException extends IllegalArgumentException {
	public TagException(final String message) {
		super(message);
	}
}
