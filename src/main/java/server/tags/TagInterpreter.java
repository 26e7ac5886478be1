package server.tags;

import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

/**
 * Reads back the text that TagObject.toString and TagObject.format print, e.g.
 * {a:1,b:2.5d,c:"x \"y\"",d:[1b,2b],e:[{f:'z'}]}. Whitespace between tokens is skipped, so the
 * compact and the indented form both read. Numbers carry the suffixes of their tags (b, s, L, f,
 * d, none for int); in strings only \" is an escape. In brackets the first element decides the
 * kind: objects give a list, strings a string array, bytes a byte array and ints an int array.
 * An empty [] reads as an empty list.
 */
class TagInterpreter {
	private final String text;
	private int pos;

	private TagInterpreter(final String text) {
		this.text = text;
	}

	static TagObject parseTag(final String text) {
		final TagInterpreter parser = new TagInterpreter(text);
		final TagObject tag = parser.parseObject(0);
		parser.skipSpace();
		if (parser.pos != text.length()) {
			throw parser.error("Unerwartete Zeichen nach dem Ende des Objekts");
		}
		return tag;
	}

	private TagException error(final String message) {
		return new TagException(message + " an Position " + (this.pos + 1));
	}

	private void skipSpace() {
		while (this.pos < this.text.length() && Character.isWhitespace(this.text.charAt(this.pos))) {
			this.pos++;
		}
	}

	/**
	 * Skips whitespace and returns the next character without consuming it.
	 */
	private char peek() {
		this.skipSpace();
		if (this.pos >= this.text.length()) {
			throw this.error("Unerwartetes Ende");
		}
		return this.text.charAt(this.pos);
	}

	private void expect(final char c) {
		if (this.peek() != c) {
			throw this.error("'" + c + "' erwartet");
		}
		this.pos++;
	}

	/**
	 * Consumes ',' (true, another element follows) or the closing character (false).
	 */
	private boolean separator(final char close) {
		final char c = this.peek();
		if (c != ',' && c != close) {
			throw this.error("',' oder '" + close + "' erwartet");
		}
		this.pos++;
		return c == ',';
	}

	private void checkDepth(final int depth) {
		// The same cap as in binary reading, so deep nesting cannot exhaust the stack.
		if (depth > 256) {
			throw this.error("Objekt ist zu komplex, die Tiefe ist größer als 256");
		}
	}

	private TagObject parseObject(final int depth) {
		this.checkDepth(depth);
		this.expect('{');
		final TagObject tag = new TagObject();
		if (this.peek() == '}') {
			this.pos++;
			return tag;
		}
		do {
			this.skipSpace();
			// Keys are printed without quotes, so a key is everything up to the next ':'.
			final int end = this.text.indexOf(':', this.pos);
			if (end < 0) {
				throw this.error("':' erwartet");
			}
			final String key = this.text.substring(this.pos, end).trim();
			for (final char c : "{}[],".toCharArray()) {
				if (key.indexOf(c) >= 0) {
					throw this.error("Ungültiger Schlüssel '" + key + "'");
				}
			}
			this.pos = end + 1;
			final int start = this.pos;
			final Tag value = this.parseValue(depth + 1);
			if (tag.get(key) != null) {
				this.pos = start;
				throw this.error("Tag '" + key + "' ist mehrfach vorhanden");
			}
			tag.set(key, value);
		} while (this.separator('}'));
		return tag;
	}

	private Tag parseValue(final int depth) {
		switch (this.peek()) {
			case '{':
				return this.parseObject(depth);
			case '[':
				return this.parseArray(depth);
			case '"':
				return new TagString(this.parseString());
			case '\'':
				return this.parseChar();
			default:
				return this.parsePrimitive();
		}
	}

	private Tag parseArray(final int depth) {
		this.checkDepth(depth);
		this.expect('[');
		final List<Tag> elems = new ArrayList<>();
		if (this.peek() == ']') {
			this.pos++;
			return new TagList(new ArrayList<>());
		}
		do {
			this.skipSpace();
			final int start = this.pos;
			final Tag elem = this.parseValue(depth + 1);
			final TagType type = elems.isEmpty() ? elem.getType() : elems.get(0).getType();
			if (type != TagType.OBJECT && type != TagType.STRING && type != TagType.BYTE && type != TagType.INT) {
				this.pos = start;
				throw this.error("Listen können nur Objekte, Zeichenketten, Bytes oder Ganzzahlen enthalten");
			}
			if (elem.getType() != type) {
				this.pos = start;
				throw this.error("Alle Elemente einer Liste müssen vom selben Typ sein");
			}
			elems.add(elem);
		} while (this.separator(']'));
		switch (elems.get(0).getType()) {
			case OBJECT: {
				final List<TagObject> list = new ArrayList<>(elems.size());
				for (final Tag elem : elems) {
					list.add((TagObject) elem);
				}
				return new TagList(list);
			}
			case STRING: {
				final String[] data = new String[elems.size()];
				for (int z = 0; z < data.length; z++) {
					data[z] = ((TagString) elems.get(z)).getString();
				}
				return new TagStringArray(data);
			}
			case BYTE: {
				final byte[] data = new byte[elems.size()];
				for (int z = 0; z < data.length; z++) {
					data[z] = ((TagByte) elems.get(z)).getByte();
				}
				return new TagByteArray(data);
			}
			default: {
				final int[] data = new int[elems.size()];
				for (int z = 0; z < data.length; z++) {
					data[z] = ((TagInt) elems.get(z)).getInt();
				}
				return new TagIntArray(data);
			}
		}
	}

	private String parseString() {
		this.expect('"');
		final StringBuilder sb = new StringBuilder();
		while (true) {
			if (this.pos >= this.text.length()) {
				throw this.error("Zeichenkette ist nicht abgeschlossen");
			}
			final char c = this.text.charAt(this.pos++);
			if (c == '"') {
				return sb.toString();
			}
			// Only \" is an escape, as in the printed form; any other backslash stays as it is.
			if (c == '\\' && this.pos < this.text.length() && this.text.charAt(this.pos) == '"') {
				this.pos++;
				sb.append('"');
			} else {
				sb.append(c);
			}
		}
	}

	private Tag parseChar() {
		// 'a' for a single character, '\x20' or '\u00e4' as TagChar prints the others.
		this.expect('\'');
		final int end = this.text.indexOf('\'', this.pos);
		if (end < 0) {
			throw this.error("Zeichen ist nicht abgeschlossen");
		}
		final String str = this.text.substring(this.pos, end);
		if (str.length() == 1) {
			this.pos = end + 1;
			return new TagChar(str.charAt(0));
		}
		if ((str.length() == 4 && str.startsWith("\\x")) || (str.length() == 6 && str.startsWith("\\u"))) {
			try {
				final char c = (char) HexFormat.fromHexDigits(str, 2, str.length());
				this.pos = end + 1;
				return new TagChar(c);
			} catch (final IllegalArgumentException e) {
			}
		}
		throw this.error("Ungültiges Zeichen '" + str + "'");
	}

	private Tag parsePrimitive() {
		final int start = this.pos;
		while (this.pos < this.text.length() && ",}]".indexOf(this.text.charAt(this.pos)) < 0 && !Character.isWhitespace(this.text.charAt(this.pos))) {
			this.pos++;
		}
		final String str = this.text.substring(start, this.pos);
		if (str.equals("true") || str.equals("false")) {
			return new TagBool(str.equals("true"));
		}
		final String num = str.isEmpty() ? str : str.substring(0, str.length() - 1);
		try {
			switch (str.isEmpty() ? ' ' : str.charAt(str.length() - 1)) {
				case 'b':
					return new TagByte(Byte.parseByte(num));
				case 's':
					return new TagShort(Short.parseShort(num));
				case 'L':
					return new TagLong(Long.parseLong(num));
				case 'f':
					return new TagFloat(Float.parseFloat(num));
				case 'd':
					return new TagDouble(Double.parseDouble(num));
				default:
					return new TagInt(Integer.parseInt(str));
			}
		} catch (final NumberFormatException e) {
			this.pos = start;
			throw this.error(str.isEmpty() ? "Wert erwartet" : "Ungültiger Wert '" + str + "'");
		}
	}
}
