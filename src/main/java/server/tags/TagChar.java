/*
 * Holds one char tag value, stored as a two-byte UTF-16 unit via writeChar and readChar.
 */
package server.tags;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

class TagChar extends Tag {
	private char data;

	TagChar() {
	}

	public TagChar(final char data) {
		this.data = data;
	}

	@Override
	void write(final DataOutput output) throws IOException {
		output.writeChar(this.data);
	}

	@Override
	void read(final DataInput input, final int depth) throws IOException {
		this.data = input.readChar();
	}

	@Override
	TagType getType() {
		return TagType.CHAR;
	}

	@Override
	public String toString() {
		return String.format(Character.isLetterOrDigit(this.data) ? "'%c'" : (this.data >= 0x100) ? "'\\u%04x'" : "'\\x%02x'", (int) this.data);
	}

	@Override
	public Tag copy() {
		return new TagChar(this.data);
	}

	@Override
	public boolean equals(final Object other) {
		if (super.equals(other) && (this.data == ((TagChar) other).data)) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return super.hashCode() ^ this.data;
	}

	public char getChar() {
		return this.data;
	}
}
