/*
 * Holds an ordered list of TagObject elements, serialized as an int count followed by each
 * object's own encoding, with no per-element type byte since every element is an object. Reading
 * shares the depth counter with TagObject.read.
 */
package server.tags;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class TagList extends Tag {
	private List<TagObject> list;

	TagList() {
	}

	public TagList(final List<TagObject> list) {
		this.list = list;
	}

	@Override
	void write(final DataOutput output) throws IOException {
		output.writeInt(this.list.size());
		for (int z = 0; z < this.list.size(); z++) {
			this.list.get(z).write(output);
		}
	}

	@Override
	void read(final DataInput input, final int depth) throws IOException {
		// depth grows by one per nested list or object, so input nested more than 256 levels deep
		// raises an IOException.
		if (depth > 256) {
			throw new IOException("Objekt ist zu komplex, die Tiefe ist größer als 256");
		}
		final int len = input.readInt();
		if (len < 0) {
			throw new IOException("Objekt ist ungültig, Länge " + len + " ist negativ");
		}
		// Initial capacity is capped at 4096 so a large declared count does not allocate up front;
		// the list grows as elements are read.
		this.list = new ArrayList<>(Math.min(len, 4096));
		for (int z = 0; z < len; z++) {
			final TagObject tag = new TagObject();
			tag.read(input, depth + 1);
			this.list.add(tag);
		}
	}

	@Override
	TagType getType() {
		return TagType.LIST;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("[");
		for (int z = 0; z < this.list.size(); z++) {
			if (z != 0) {
				sb.append(',');
			}
			sb.append(this.list.get(z).toString());
		}
		return sb.append(']').toString();
	}

	@Override
	String toString(final int indent, final int depth) {
		final StringBuilder sb = new StringBuilder("[");
		final String prefix = makeIndent(indent * (depth + 1));
		for (int z = 0; z < this.list.size(); z++) {
			if (z != 0) {
				sb.append(',');
			}
			sb.append('\n').append(prefix).append(this.list.get(z).toString(indent, depth + 1));
		}
		return sb.append('\n').append(makeIndent(indent * depth)).append(']').toString();
	}

	@Override
	public Tag copy() {
		final TagList list = new TagList(new ArrayList<>(this.list.size()));
		for (final TagObject tag : this.list) {
			// Each element is copied through TagObject.copy rather than shared.
			list.list.add((TagObject) tag.copy());
		}
		return list;
	}

	@Override
	public boolean equals(final Object other) {
		if (super.equals(other) && this.list.equals(((TagList) other).list)) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return super.hashCode() ^ this.list.hashCode();
	}

	public List<TagObject> getList() {
		return this.list;
	}
}
