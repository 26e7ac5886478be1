/*
 * Checks TagObject's gzip save files, its text format and parser, and its main method run as a
 * command-line tool in a separate JVM. Round trips compare whole objects with equals, and the
 * formatted text is also compared after parsing, so the format is stable. Malformed text is
 * expected to end in IllegalArgumentException.
 */
package server.tags;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TagObjectTest {
	@TempDir
	Path dir;

	/**
	 * One entry for each setter type, strings with quotes, a backslash and a non-ASCII letter, a
	 * nested object, and a list whose entries are copies.
	 */
	private static TagObject sample() {
		final TagObject tag = new TagObject();
		tag.setString("name", "Ein \"Test\" \\ ä");
		tag.setByteArray("bytes", new byte[] {1, -2, 127});
		tag.setInt("i", 42);
		tag.setLong("l", -7L);
		tag.setShort("s", (short) 3);
		tag.setByte("b", (byte) -5);
		tag.setFloat("f", 1.5f);
		tag.setDouble("d", 0.25);
		tag.setBool("ok", true);
		tag.setChar("c", ' ');
		tag.setIntArray("ia", new int[] {1, 2});
		tag.setStringArray("sa", new String[] {"a", "b\"c"});
		final TagObject inner = new TagObject();
		inner.setString("x", "y");
		tag.setObject("inner", inner);
		final TagObject elem = new TagObject();
		elem.setInt("n", 1);
		tag.setList("list", new ArrayList<>(List.of(elem, inner.copy())));
		return tag;
	}

	/**
	 * Starts the java from java.home with the same class path and TagObject as the main class,
	 * discarding stderr. All of stdout is read before waitFor, so the child cannot block on a full
	 * pipe. Returns the exit code and the output with CRLF turned into LF.
	 */
	private static String[] run(final String... args) throws Exception {
		final List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
			System.getProperty("java.class.path"), "server.tags.TagObject"));
		cmd.addAll(List.of(args));
		final Process proc = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		final String out = new String(proc.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new String[] {"" + proc.waitFor(), out.replace("\r\n", "\n")};
	}

	@Test
	void toolPrintsSaveFile() throws Exception {
		final File file = this.dir.resolve("user.cdt.gz").toFile();
		final TagObject tag = new TagObject();
		tag.setString("name", "Ein \"Test\"");
		tag.setByteArray("bytes", new byte[] {1, -2});
		tag.setInt("i", 42);
		tag.setDouble("d", 0.25);
		final TagObject inner = new TagObject();
		inner.setLong("l", 7L);
		tag.setObject("inner", inner);
		tag.setList("list", new ArrayList<>(List.of(inner.copy())));
		TagObject.writeGZip(tag, file);
		final String[] res = run(file.getPath());
		assertEquals("0", res[0]);
		// Keys are not printed in the order they were set, so this text fixes the order the tool
		// prints in; ints have no suffix, while longs, bytes and doubles carry L, b and d.
		assertEquals("""
			{
			    bytes: [1b,-2b],
			    d: 0.25d,
			    i: 42,
			    name: "Ein \\"Test\\"",
			    list: [
			        {
			            l: 7L
			        }
			    ],
			    inner: {
			        l: 7L
			    }
			}
			""", res[1]);
	}

	@Test
	void toolExitCodes() throws Exception {
		// Without an argument the tool exits with 2; a missing file, or a file that is not gzip,
		// gives 1.
		assertEquals("2", run()[0]);
		assertEquals("1", run(this.dir.resolve("missing.cdt.gz").toString())[0]);
		final Path plain = Files.writeString(this.dir.resolve("plain.cdt.gz"), "kein gzip");
		assertEquals("1", run(plain.toString())[0]);
	}

	@Test
	void parseReadsBackFormat() throws IOException {
		final TagObject tag = sample();
		assertEquals(tag, TagObject.parse(tag.format(4)));
		assertEquals(tag, TagObject.parse(tag.format(0)));
		// Formatting the parsed object again has to give the same text.
		assertEquals(tag.format(4), TagObject.parse(tag.format(4)).format(4));
		final File file = this.dir.resolve("a.cdt.gz").toFile();
		TagObject.writeGZip(tag, file);
		assertEquals(tag, TagObject.readGZip(file));
	}

	@Test
	void parseEscapesAndEdgeRules() {
		final TagObject tag = TagObject.parse("  { s : \"a\\\"b\\c\" ,\n\tc1:'\\x20', c2:'\\u00e4', c3:'a', t:false, h:-1s, e:{ }, l:[ ] }  ");
		assertEquals("a\"b\\c", tag.getString("s"));
		assertEquals(' ', tag.getChar("c1"));
		assertEquals('ä', tag.getChar("c2"));
		assertEquals('a', tag.getChar("c3"));
		assertTrue(tag.hasBool("t") && !tag.getBool("t"));
		assertEquals(-1, tag.getShort("h"));
		assertTrue(tag.hasObject("e") && tag.getObject("e").isEmpty());
		assertTrue(tag.hasList("l") && tag.getList("l").isEmpty());
		assertTrue(TagObject.parse("{}").isEmpty());
		// The suffixes choose the array type: 1b gives a byte array, bare numbers an int array;
		// NaN and -Infinity are read with their d and f suffixes.
		final TagObject nums = TagObject.parse("{a:[1b,2b],b:[3,4],c:[\"x\"],d:NaNd,e:-Infinityf,f:1.0E10d,g:9223372036854775807L}");
		assertArrayEquals(new byte[] {1, 2}, nums.getByteArray("a"));
		assertArrayEquals(new int[] {3, 4}, nums.getIntArray("b"));
		assertArrayEquals(new String[] {"x"}, nums.getStringArray("c"));
		assertTrue(Double.isNaN(nums.getDouble("d")));
		assertEquals(Float.NEGATIVE_INFINITY, nums.getFloat("e"));
		assertEquals(1e10, nums.getDouble("f"));
		assertEquals(Long.MAX_VALUE, nums.getLong("g"));
	}

	@Test
	void parseRejectsMalformedInput() {
		// 300 nested objects have to be refused, just like the syntax errors in the list below.
		final String deep = "{a:".repeat(300) + "{}" + "}".repeat(300);
		// Among the cases: a trailing comma or trailing text, a duplicate key, mixed element types
		// or a double in an array, 300b out of byte range, 1.5 without a suffix, a char with two
		// letters, and a bad \x escape.
		for (final String text : new String[] {"", "[]", "{", "{a}", "{a:}", "{a:1,}", "{a:1}x", "{a:\"x}", "{a:1,a:2}", "{a:[1,2b]}",
			"{a:[1.5d]}", "{a:300b}", "{a:1.5}", "{a:'ab'}", "{a:'\\xzz'}", "{a,b:1}", "{a:1 b:2}", deep}) {
			assertThrows(IllegalArgumentException.class, () -> TagObject.parse(text), text);
		}
	}
}
