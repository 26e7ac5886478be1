/*
 * Holds one signed byte tag value, serialized as a single byte and printed with a b suffix, e.g.
 * 5b.
 */
package server.tags;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

class TagByte extends Tag {
	private byte data;

	TagByte() {
	}

	public TagByte(final byte data) {
		this.data = data;
	}

	@Override
	void write(final DataOutput output) throws IOException {
		output.writeByte(this.data);
	}

	@Override
	void read(final DataInput input, final int depth) throws IOException {
		this.data = input.readByte();
	}

	@Override
	TagType getType() {
		return TagType.BYTE;
	}

	@Override
	public String toString() {
		return this.data + "b";
	}

	@Override
	public Tag copy() {
		return new TagByte(this.data);
	}

	@Override
	public boolean equals(final Object other) {
		// Compared only after super.equals has matched the BYTE type, which the cast relies on.
		if (super.equals(other) && (this.data == ((TagByte) other).data)) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// The byte is sign-extended before the XOR, so -1 flips every bit of the type hash.
		return super.hashCode() ^ this.data;
	}

	public byte getByte() {
		return this.data;
	}
}
