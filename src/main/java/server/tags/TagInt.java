/*
 * Holds one int tag value, written as four big-endian bytes and printed without a suffix.
 */
package server.tags;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

class TagInt extends Tag {
	private int data;

	TagInt() {
	}

	public TagInt(final int data) {
		this.data = data;
	}

	@Override
	void write(final DataOutput output) throws IOException {
		output.writeInt(this.data);
	}

	@Override
	void read(final DataInput input, final int depth) throws IOException {
		this.data = input.readInt();
	}

	@Override
	TagType getType() {
		return TagType.INT;
	}

	@Override
	public String toString() {
		// Plain decimal with no suffix, which sets int apart from the suffixed numeric tags.
		return "" + this.data;
	}

	@Override
	public Tag copy() {
		return new TagInt(this.data);
	}

	@Override
	public boolean equals(final Object other) {
		// Equality needs the INT type match from super.equals before the cast.
		if (super.equals(other) && (this.data == ((TagInt) other).data)) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// XORs the value straight into the type hash.
		return super.hashCode() ^ this.data;
	}

	public int getInt() {
		return this.data;
	}
}
