/*
 * Maps string keys to tags and forms the root of the tag tree: typed setters wrap values into tag
 * classes, and typed getters unwrap them or return a default. write emits each entry as a type
 * byte, a UTF key and the payload, ending with a zero byte; read consumes entries until that byte,
 * recursing through nested objects and lists with a shared depth counter. readGZip and writeGZip
 * put this in gzip-compressed files, while toString and format render the tree as text.
 */
package server.tags;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class TagObject extends Tag {
	/**
	 * A HashMap, so iteration and thus write order follow hash order, not insertion order; the
	 * text forms sort entries instead.
	 */
	private Map<String, Tag> tags = new HashMap<>();

	public TagObject() {
	}

	@Override
	void write(final DataOutput output) throws IOException {
		// Each entry starts with its type id byte; a NULL-typed tag writes only that byte, with
		// neither key nor payload.
		for (final String key : this.tags.keySet()) {
			final Tag tag = this.tags.get(key);
			output.writeByte(tag.getType().getId());
			if (tag.getType() != TagType.NULL) {
				output.writeUTF(key);
				tag.write(output);
			}
		}
		// End-Tag schreiben
		output.writeByte(0);
	}

	@Override
	void read(final DataInput input, final int depth) throws IOException {
		// Depth counts nesting shared with TagList.read; beyond 256 the read fails with an
		// IOException.
		if (depth > 256) {
			throw new IOException("Objekt ist zu komplex, die Tiefe ist größer als 256");
		}
		// Clearing first means a reused object ends up holding only what this stream contains.
		this.tags.clear();
		byte id;
		// A zero id byte ends the object; any other id is followed by a UTF key and that tag's
		// payload.
		while ((id = input.readByte()) != 0) {
			final String key = input.readUTF();
			final Tag tag = TagType.create(id);
			tag.read(input, depth + 1);
			// put returns the prior value for a repeated key, so a key seen twice in one object
			// fails the read; by then the second value has already replaced the first.
			if (this.tags.put(key, tag) != null) {
				throw new IOException("Objekt ist ungültig, Tag '" + key + "' ist mehrfach vorhanden");
			}
		}
	}

	public Set<String> keySet() {
		return this.tags.keySet();
	}

	@Override
	TagType getType() {
		return TagType.OBJECT;
	}

	/**
	 * Package-level setter for any Tag, used by copy and merge; it replaces any existing value
	 * under the key.
	 */
	void set(final String key, final Tag value) {
		this.tags.put(key, value);
	}

	public void setObject(final String key, final TagObject value) {
		this.tags.put(key, value);
	}

	public void setStringArray(final String key, final String[] value) {
		this.tags.put(key, new TagStringArray(value));
	}

	public void setList(final String key, final List<TagObject> value) {
		this.tags.put(key, new TagList(value));
	}

	public void setBool(final String key, final boolean value) {
		this.tags.put(key, new TagBool(value));
	}

	public void setByte(final String key, final byte value) {
		this.tags.put(key, new TagByte(value));
	}

	public void setShort(final String key, final short value) {
		this.tags.put(key, new TagShort(value));
	}

	public void setChar(final String key, final char value) {
		this.tags.put(key, new TagChar(value));
	}

	public void setInt(final String key, final int value) {
		this.tags.put(key, new TagInt(value));
	}

	public void setLong(final String key, final long value) {
		this.tags.put(key, new TagLong(value));
	}

	public void setFloat(final String key, final float value) {
		this.tags.put(key, new TagFloat(value));
	}

	public void setDouble(final String key, final double value) {
		this.tags.put(key, new TagDouble(value));
	}

	public void setString(final String key, final String value) {
		this.tags.put(key, new TagString(value));
	}

	public void setByteArray(final String key, final byte[] value) {
		this.tags.put(key, new TagByteArray(value));
	}

	public void setIntArray(final String key, final int[] value) {
		this.tags.put(key, new TagIntArray(value));
	}

	Tag get(final String key) {
		return this.tags.get(key);
	}

	/**
	 * True only when the key exists and its tag has exactly the requested type.
	 */
	private boolean has(final String key, final TagType type) {
		final Tag tag = this.tags.get(key);
		if ((tag != null) && (tag.getType() == type)) {
			return true;
		}
		return false;
	}

	public boolean hasBool(final String key) {
		return this.has(key, TagType.BOOLEAN);
	}

	public boolean hasByte(final String key) {
		return this.has(key, TagType.BYTE);
	}

	public boolean hasShort(final String key) {
		return this.has(key, TagType.SHORT);
	}

	public boolean hasChar(final String key) {
		return this.has(key, TagType.CHAR);
	}

	public boolean hasInt(final String key) {
		return this.has(key, TagType.INT);
	}

	public boolean hasLong(final String key) {
		return this.has(key, TagType.LONG);
	}

	public boolean hasFloat(final String key) {
		return this.has(key, TagType.FLOAT);
	}

	public boolean hasDouble(final String key) {
		return this.has(key, TagType.DOUBLE);
	}

	public boolean hasString(final String key) {
		return this.has(key, TagType.STRING);
	}

	public boolean hasByteArray(final String key) {
		return this.has(key, TagType.BYTE_ARRAY);
	}

	public boolean hasIntArray(final String key) {
		return this.has(key, TagType.INT_ARRAY);
	}

	public boolean hasObject(final String key) {
		return this.has(key, TagType.OBJECT);
	}

	public boolean hasStringArray(final String key) {
		return this.has(key, TagType.STRING_ARRAY);
	}

	public boolean hasList(final String key) {
		return this.has(key, TagType.LIST);
	}

	/**
	 * Typed getters never throw for a missing key or another type; they return false, zero, an
	 * empty string or array, or a new empty object or list instead.
	 */
	public boolean getBool(final String key) {
		return !this.has(key, TagType.BOOLEAN) ? false : (((TagBool) this.tags.get(key)).getBool());
	}

	public byte getByte(final String key) {
		return !this.has(key, TagType.BYTE) ? 0 : (((TagByte) this.tags.get(key)).getByte());
	}

	public short getShort(final String key) {
		return this.has(key, TagType.SHORT) ? (((TagShort) this.tags.get(key)).getShort()) : 0;
	}

	public char getChar(final String key) {
		return this.has(key, TagType.CHAR) ? (((TagChar) this.tags.get(key)).getChar()) : 0;
	}

	public int getInt(final String key) {
		return !this.has(key, TagType.INT) ? 0 : (((TagInt) this.tags.get(key)).getInt());
	}

	public long getLong(final String key) {
		return !this.has(key, TagType.LONG) ? 0 : (((TagLong) this.tags.get(key)).getLong());
	}

	public float getFloat(final String key) {
		return !this.has(key, TagType.FLOAT) ? 0 : (((TagFloat) this.tags.get(key)).getFloat());
	}

	public double getDouble(final String key) {
		return !this.has(key, TagType.DOUBLE) ? 0 : (((TagDouble) this.tags.get(key)).getDouble());
	}

	public String getString(final String key) {
		return !this.has(key, TagType.STRING) ? "" : (((TagString) this.tags.get(key)).getString());
	}

	public byte[] getByteArray(final String key) {
		return !this.has(key, TagType.BYTE_ARRAY) ? new byte[0] : (((TagByteArray) this.tags.get(key)).getByteArray());
	}

	public int[] getIntArray(final String key) {
		return !this.has(key, TagType.INT_ARRAY) ? new int[0] : (((TagIntArray) this.tags.get(key)).getIntArray());
	}

	public TagObject getObject(final String key) {
		// A missing object yields a fresh TagObject not stored here, so setting values on it
		// leaves this object unchanged; a stored one is returned live.
		return !this.has(key, TagType.OBJECT) ? new TagObject() : (((TagObject) this.tags.get(key)));
	}

	public String[] getStringArray(final String key) {
		return !this.has(key, TagType.STRING_ARRAY) ? new String[0] : ((TagStringArray) this.tags.get(key)).getStringArray();
	}

	public List<TagObject> getList(final String key) {
		// Likewise the fallback list is detached, while a stored list is returned live and can be
		// edited in place.
		return !this.has(key, TagType.LIST) ? new ArrayList<>() : ((TagList) this.tags.get(key)).getList();
	}

	public void remove(final String key) {
		this.tags.remove(key);
	}

	private List<Map.Entry<String, Tag>> getSortedEntries() {
		// Copies the entries into a list so sorting leaves the map untouched.
		final List<Map.Entry<String, Tag>> list = new ArrayList<>(this.tags.entrySet());
		// Order: plain values first, then lists and string arrays, then objects, each group by
		// key; e.g. keys b:int, a:list, c:object sort as b, a, c.
		Collections.sort(list, (e1, e2) -> {
			// 1. Objekt
			if ((e1.getValue().getType() == TagType.OBJECT) && (e2.getValue().getType() != TagType.OBJECT)) {
				return 1;
			}
			// 2. Objekt
			if ((e2.getValue().getType() == TagType.OBJECT) && (e1.getValue().getType() != TagType.OBJECT)) {
				return -1;
			}
			// 1. Liste
			if (((e1.getValue().getType() == TagType.LIST) || (e1.getValue().getType() == TagType.STRING_ARRAY)) &&
				((e2.getValue().getType() != TagType.LIST) && (e2.getValue().getType() != TagType.STRING_ARRAY))) {
				return 1;
			}
			// 2. Liste
			if (((e2.getValue().getType() == TagType.LIST) || (e2.getValue().getType() == TagType.STRING_ARRAY)) &&
				!((e1.getValue().getType() == TagType.LIST) || (e1.getValue().getType() == TagType.STRING_ARRAY))) {
				return -1;
			}
			return e1.getKey().compareTo(e2.getKey());
		});
		return list;
	}

	/**
	 * Gibt Tags in einer kompakten Darstellung als String zurück
	 */
	@Override
	public String toString() {
		// The length check adds a comma before every entry but the first, since only the opening
		// brace is present until then; e.g. {a:1,b:2b}.
		final StringBuilder sb = new StringBuilder("{");
		for (final Map.Entry<String, Tag> entry : this.getSortedEntries()) {
			if (sb.length() != 1) {
				sb.append(',');
			}
			sb.append(entry.getKey()).append(':').append(entry.getValue().toString());
		}
		return sb.append('}').toString();
	}

	/**
	 * Gibt Tags in einer formatierten Darstellung als String zurück
	 * @param indent Anzahl der Leerzeichen, um die der Inhalt eingerückt wird
	 * @param depth Tiefe, mit der das Objekt verschachtelt ist
	 */
	@Override
	String toString(final int indent, final int depth) {
		// Each entry goes on its own line as key: value at indent*(depth+1) spaces, nested tags
		// get depth+1, and the closing brace returns to indent*depth.
		final StringBuilder sb = new StringBuilder("{");
		final String prefix = makeIndent(indent * (depth + 1));
		for (final Map.Entry<String, Tag> entry : this.getSortedEntries()) {
			if (sb.length() != 1) {
				sb.append(',');
			}
			sb.append('\n').append(prefix).append(entry.getKey()).append(": ").append(entry.getValue().toString(indent, depth + 1));
		}
		return sb.append('\n').append(makeIndent(indent * depth)).append('}').toString();
	}

	public boolean isEmpty() {
		return this.tags.isEmpty();
	}

	@Override
	public TagObject copy() {
		final TagObject tag = new TagObject();
		for (final String s : this.tags.keySet()) {
			tag.set(s, this.tags.get(s).copy());
		}
		return tag;
	}

	@Override
	public boolean equals(final Object other) {
		// Compares entry sets, so the same keys must hold equal tags under each tag's own equals.
		if (super.equals(other) && this.tags.entrySet().equals(((TagObject) other).tags.entrySet())) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return super.hashCode() ^ this.tags.hashCode();
	}

	/**
	 * Nested objects present on both sides merge recursively; every other key from other
	 * overwrites this one with a copy, and keys only in this stay.
	 */
	public void merge(final TagObject other) {
		for (final String key : other.tags.keySet()) {
			final Tag tag = other.tags.get(key);
			if (tag.getType() == TagType.OBJECT) {
				if (this.has(key, TagType.OBJECT)) {
					// getObject returns the stored object itself here, since has just confirmed
					// it, so the recursive merge edits this tree in place.
					final TagObject comp = (TagObject) this.getObject(key);
					comp.merge((TagObject) tag);
					continue;
				}
				this.set(key, tag.copy());
			} else {
				this.set(key, tag.copy());
			}
		}
	}

	public String format(final int indent) {
		// indent 0 selects the compact single-line form; any other value pretty-prints starting at
		// depth 0.
		return indent == 0 ? this.toString() : this.toString(indent, 0);
	}

	public static void writeGZip(final TagObject tag, final File file) throws IOException {
		// Layers file, gzip, buffer and data streams; closing the outermost in finally flushes the
		// buffer and finishes the gzip trailer even when write throws.
		final DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(file))));
		try {
			tag.write(out);
		} finally {
			out.close();
		}
	}

	public static TagObject readGZip(final File file) throws IOException {
		final FileInputStream fileIn = new FileInputStream(file);
		final DataInputStream in;
		// Opening GZIPInputStream reads the gzip header and can throw; the raw file stream is then
		// closed by hand, because no wrapper owns it yet.
		try {
			in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(fileIn)));
		} catch (final IOException e) {
			fileIn.close();
			throw e;
		}
		final TagObject tag = new TagObject();
		try {
			// Reading starts at depth 0; closing the data stream in finally also closes the gzip
			// and file streams beneath it.
			tag.read(in, 0);
		} finally {
			in.close();
		}
		return tag;
	}

	/**
	 * Unlike equals, this is one-sided: every key of tag1 must match in tag2, recursing into
	 * nested objects, so extra keys in tag2 are ignored.
	 */
	public static boolean compare(final TagObject tag1, final TagObject tag2) {
		return compareTags(tag1, tag2);
	}

	private static boolean compareTags(final Tag tag1, final Tag tag2) {
		// Identical references, or a null first tag, count as matching; a null second tag or a
		// different class does not.
		if ((tag1 == tag2) || (tag1 == null)) {
			return true;
		} else if ((tag2 == null) || (tag1.getClass() != tag2.getClass())) {
			return false;
		} else {
			if (tag1 instanceof TagObject) {
				final TagObject comp1 = (TagObject) tag1;
				final TagObject comp2 = (TagObject) tag2;
				for (final String key : comp1.keySet()) {
					final Tag tag = comp1.get(key);
					if (!compareTags(tag, comp2.get(key))) {
						return false;
					}
				}
				return true;
			} else {
				// Non-object tags, lists included, fall back to equals, so list contents must
				// match fully.
				return tag1.equals(tag2);
			}
		}
	}

	/**
	 * Parst einen Tag aus einem formatierten String
	 * @param tag Der zu parsende Tag
	 * @return Der resultierende Tag
	 * @throws IllegalArgumentException Syntaktischer Fehler
	 */
	public static TagObject parse(final String tag) throws IllegalArgumentException {
		// Trims surrounding whitespace before handing the text to TagInterpreter.
		return TagInterpreter.parseTag(tag.trim());
	}

	public static void main(final String[] args) {
		// Dumps a gzip tag file named by the first argument with four-space indentation; exit code
		// 2 means no argument, 1 a read failure.
		if (args.length < 1) {
			System.err.println("Ein Argument muss angegeben werden");
			System.exit(2);
		}
		TagObject tag = null;
		try {
			tag = TagObject.readGZip(new File(args[0]));
		} catch (final IOException e) {
			e.printStackTrace();
			System.exit(1);
		}
		System.out.println(tag.format(4));
	}
}
