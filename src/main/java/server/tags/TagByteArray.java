package server.tags;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

class TagByteArray extends Tag {
	private byte[] data;

	TagByteArray() {
	}

	public TagByteArray(final byte[] data) {
		this.data = data;
	}

	@Override
	void write(final DataOutput output) throws IOException {
		// Length prefix first, then the raw bytes; read expects this order.
		output.writeInt(this.data.length);
		output.write(this.data);
	}

	@Override
	void read(final DataInput input, final int depth) throws IOException {
		final int len = input.readInt();
		if (len < 0) {
			throw new IOException("Objekt ist ungültig, Länge " + len + " ist negativ");
		}
		// Capacity is capped as in TagIntArray; the array doubles up to len only as bytes arrive.
		byte[] data = new byte[Math.min(len, 4096)];
		int pos = 0;
		while (pos < len) {
			if (pos == data.length) {
				data = Arrays.copyOf(data, (int) Math.min((long) len, 2L * data.length));
			}
			input.readFully(data, pos, data.length - pos);
			pos = data.length;
		}
		this.data = data;
	}

	@Override
	TagType getType() {
		return TagType.BYTE_ARRAY;
	}

	@Override
	public String toString() {
		// Each element carries the "b" suffix of TagByte, e.g. [1b,-2b], which tells it apart
		// from an int array.
		final StringBuilder sb = new StringBuilder("[");
		for (int z = 0; z < this.data.length; z++) {
			if (z != 0) {
				sb.append(',');
			}
			sb.append(this.data[z]).append('b');
		}
		return sb.append("]").toString();
	}

	@Override
	public Tag copy() {
		final byte[] data = new byte[this.data.length];
		System.arraycopy(this.data, 0, data, 0, this.data.length);
		return new TagByteArray(data);
	}

	@Override
	public boolean equals(final Object other) {
		if (super.equals(other) && Arrays.equals(this.data, ((TagByteArray) other).data)) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return super.hashCode() ^ Arrays.hashCode(this.data);
	}

	/**
	 * Returns the stored array; changes to it change this tag.
	 */
	public byte[] getByteArray() {
		return this.data;
	}
}
