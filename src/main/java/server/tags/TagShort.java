/*
 * Holds one short tag value, written as two bytes and printed with an s suffix, e.g. 3s.
 */
package server.tags;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

class TagShort extends Tag {
	private short data;

	TagShort() {
	}

	public TagShort(final short data) {
		this.data = data;
	}

	@Override
	void write(final DataOutput output) throws IOException {
		output.writeShort(this.data);
	}

	@Override
	void read(final DataInput input, final int depth) throws IOException {
		this.data = input.readShort();
	}

	@Override
	TagType getType() {
		return TagType.SHORT;
	}

	@Override
	public String toString() {
		return this.data + "s";
	}

	@Override
	public Tag copy() {
		return new TagShort(this.data);
	}

	@Override
	public boolean equals(final Object other) {
		// Compared only after super.equals has matched the SHORT type.
		if (super.equals(other) && (this.data == ((TagShort) other).data)) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// The short is sign-extended to int before the XOR, so negative values set the upper 16
		// bits.
		return super.hashCode() ^ this.data;
	}

	public short getShort() {
		return this.data;
	}
}
