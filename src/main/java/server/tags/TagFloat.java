/*
 * Holds one float tag value, written as four bytes and printed with an f suffix, e.g. 1.5f.
 */
package server.tags;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

class TagFloat extends Tag {
	private float data;

	TagFloat() {
	}

	public TagFloat(final float data) {
		this.data = data;
	}

	@Override
	void write(final DataOutput output) throws IOException {
		output.writeFloat(this.data);
	}

	@Override
	void read(final DataInput input, final int depth) throws IOException {
		this.data = input.readFloat();
	}

	@Override
	TagType getType() {
		return TagType.FLOAT;
	}

	@Override
	public String toString() {
		return this.data + "f";
	}

	@Override
	public Tag copy() {
		return new TagFloat(this.data);
	}

	@Override
	public boolean equals(final Object other) {
		// Bit comparison treats NaN as equal to itself and 0.0f as different from -0.0f.
		if (super.equals(other) && (Float.floatToIntBits(this.data) == Float.floatToIntBits(((TagFloat) other).data))) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// The float's bit pattern already fits an int, so it is XORed into the type hash directly.
		return super.hashCode() ^ Float.floatToIntBits(this.data);
	}

	public float getFloat() {
		return this.data;
	}
}
