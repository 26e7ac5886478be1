/*
 * Holds an int array tag, serialized as an int length followed by that many ints, and printed as a
 * bracketed comma list such as [1,2,3].
 */
package server.tags;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

class TagIntArray extends Tag {
	private int[] data;

	TagIntArray() {
	}

	/**
	 * Keeps the given array itself, so later changes by the caller show through; copy makes an
	 * independent one.
	 */
	public TagIntArray(final int[] data) {
		this.data = data;
	}

	@Override
	void write(final DataOutput output) throws IOException {
		output.writeInt(this.data.length);
		for (int z = 0; z < this.data.length; z++) {
			output.writeInt(this.data[z]);
		}
	}

	@Override
	void read(final DataInput input, final int depth) throws IOException {
		final int len = input.readInt();
		if (len < 0) {
			throw new IOException("Objekt ist ungültig, Länge " + len + " ist negativ");
		}
		// Starts with at most 4096 slots and grows while reading, so a huge declared length only
		// costs memory as ints actually arrive.
		int[] data = new int[Math.min(len, 4096)];
		for (int z = 0; z < len; z++) {
			if (z == data.length) {
				// Doubles the buffer but never past len; e.g. len 10000 grows 4096 to 8192 to
				// 10000.
				data = Arrays.copyOf(data, (int) Math.min((long) len, 2L * data.length));
			}
			data[z] = input.readInt();
		}
		this.data = data;
	}

	@Override
	TagType getType() {
		return TagType.INT_ARRAY;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("[");
		for (int z = 0; z < this.data.length; z++) {
			if (z != 0) {
				sb.append(',');
			}
			sb.append(this.data[z]);
		}
		return sb.append("]").toString();
	}

	@Override
	public Tag copy() {
		final int[] data = new int[this.data.length];
		System.arraycopy(this.data, 0, data, 0, this.data.length);
		return new TagIntArray(data);
	}

	@Override
	public boolean equals(final Object other) {
		if (super.equals(other) && Arrays.equals(this.data, ((TagIntArray) other).data)) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return super.hashCode() ^ Arrays.hashCode(this.data);
	}

	/**
	 * Returns the live array, not a copy.
	 */
	public int[] getIntArray() {
		return this.data;
	}
}
