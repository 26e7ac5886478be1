/*
 * Holds one boolean tag value, written and read as a single byte through DataOutput and DataInput.
 */
package server.tags;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

class TagBool extends Tag {
	private boolean data;

	/**
	 * Empty package-private constructor; the value stays false until read sets it.
	 */
	TagBool() {
	}

	public TagBool(final boolean data) {
		this.data = data;
	}

	@Override
	void write(final DataOutput output) throws IOException {
		output.writeBoolean(this.data);
	}

	@Override
	void read(final DataInput input, final int depth) throws IOException {
		this.data = input.readBoolean();
	}

	@Override
	TagType getType() {
		return TagType.BOOLEAN;
	}

	@Override
	public String toString() {
		return "" + this.data;
	}

	@Override
	public Tag copy() {
		return new TagBool(this.data);
	}

	@Override
	public boolean equals(final Object other) {
		// super.equals checks the BOOLEAN type first, and the cast here depends on that check.
		if (super.equals(other) && (this.data == ((TagBool) other).data)) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Mixes the value into the type hash: true flips the lowest bit.
		return super.hashCode() ^ (this.data ? 1 : 0);
	}

	public boolean getBool() {
		return this.data;
	}
}
