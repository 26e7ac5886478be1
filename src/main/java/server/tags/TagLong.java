/*
 * Holds one long tag value, written as eight bytes and printed with an L suffix, e.g. 7L.
 */
package server.tags;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

class TagLong extends Tag {
	private long data;

	TagLong() {
	}

	public TagLong(final long data) {
		this.data = data;
	}

	@Override
	void write(final DataOutput output) throws IOException {
		output.writeLong(this.data);
	}

	@Override
	void read(final DataInput input, final int depth) throws IOException {
		this.data = input.readLong();
	}

	@Override
	TagType getType() {
		return TagType.LONG;
	}

	@Override
	public String toString() {
		return this.data + "L";
	}

	@Override
	public Tag copy() {
		return new TagLong(this.data);
	}

	@Override
	public boolean equals(final Object other) {
		// super.equals matches the LONG type before the cast to TagLong.
		if (super.equals(other) && (this.data == ((TagLong) other).data)) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Folds the upper 32 bits onto the lower ones, as Long.hashCode does; e.g. 1L<<32
		// contributes 1.
		return super.hashCode() ^ (int) (this.data ^ (this.data >>> 32));
	}

	public long getLong() {
		return this.data;
	}
}
