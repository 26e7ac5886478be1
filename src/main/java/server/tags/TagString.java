package server.tags;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

class TagString extends Tag {
	private String data;

	TagString() {
	}

	public TagString(final String data) {
		this.data = data;
	}

	@Override
	void write(final DataOutput output) throws IOException {
		// Modified UTF-8 with a two-byte length; more than 65535 encoded bytes throw.
		output.writeUTF(this.data);
	}

	@Override
	void read(final DataInput input, final int depth) throws IOException {
		this.data = input.readUTF();
	}

	@Override
	TagType getType() {
		return TagType.STRING;
	}

	@Override
	public String toString() {
		// Quoted like the elements of TagStringArray: only '"' is escaped, as \".
		return "\"" + this.data.replace("\"", "\\\"") + "\"";
	}

	@Override
	public Tag copy() {
		return new TagString(this.data);
	}

	@Override
	public boolean equals(final Object other) {
		if (super.equals(other) && this.data.equals(((TagString) other).data)) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return super.hashCode() ^ this.data.hashCode();
	}

	public String getString() {
		return this.data;
	}
}
