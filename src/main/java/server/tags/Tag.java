/*
 * Abstract base of the tag tree: each subclass serializes itself through DataInput/DataOutput,
 * copies itself and renders as text, while equality and hashing start from its TagType.
 */
package server.tags;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

abstract class Tag {
	static String makeIndent(final int width) {
		final StringBuilder sb = new StringBuilder();
		for (int z = 0; z < width; z++) {
			sb.append(' ');
		}
		return sb.toString();
	}

	abstract void read(final DataInput input, final int depth) throws IOException;

	abstract void write(final DataOutput output) throws IOException;

	@Override
	public abstract String toString();

	abstract TagType getType();

	abstract public Tag copy();

	String toString(final int indent, final int depth) {
		return toString();
	}

	@Override
	public boolean equals(final Object other) {
		// Matches any tag of the same TagType; subclasses add a payload check and cast only after
		// this passes.
		if ((other instanceof Tag) && (this.getType() == ((Tag) other).getType())) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return this.getType().getId();
	}
}
