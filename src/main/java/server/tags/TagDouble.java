/*
 * Holds one double tag value, written as eight bytes and printed with a d suffix.
 */
package server.tags;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

class TagDouble extends Tag {
	private double data;

	TagDouble() {
	}

	public TagDouble(final double data) {
		this.data = data;
	}

	@Override
	void write(final DataOutput output) throws IOException {
		output.writeDouble(this.data);
	}

	@Override
	void read(final DataInput input, final int depth) throws IOException {
		this.data = input.readDouble();
	}

	@Override
	TagType getType() {
		return TagType.DOUBLE;
	}

	@Override
	public String toString() {
		return this.data + "d";
	}

	@Override
	public Tag copy() {
		return new TagDouble(this.data);
	}

	@Override
	public boolean equals(final Object other) {
		// Comparing raw bits makes NaN equal to itself and keeps 0.0 and -0.0 apart, as
		// Double.equals does.
		if (super.equals(other) && (Double.doubleToLongBits(this.data) == Double.doubleToLongBits(((TagDouble) other).data))) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit pattern into 32 bits by XORing its halves, the same fold
		// Double.hashCode uses.
		final long l = Double.doubleToLongBits(this.data);
		return super.hashCode() ^ (int) (l ^ (l >>> 32));
	}

	public double getDouble() {
		return this.data;
	}
}
