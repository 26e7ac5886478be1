/*
 * Checks the command-line splitter and the int, double and string parsers on their own, without a
 * server. fails expects a RunException and compares its exact message, so changing any message
 * text also changes these expectations. Character positions in the splitter's errors count from 1.
 */
package server.command;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class ArgumentParserTest {
	private static void fails(String message, Executable run) {
		assertEquals(message, assertThrows(RunException.class, run).getMessage());
	}

	@Test
	void splitStringHonoursQuotesEscapesAndSemicolons() {
		// Quotes keep "b c" as one argument, and a semicolon starts the next command.
		assertArrayEquals(new String[][] {{"a", "b c"}, {"d"}}, ArgumentParser.splitString("a \"b c\";d"));
		// An escaped space stays inside its argument, "" gives an empty argument, and the empty
		// command between the two semicolons is dropped, as are the trailing spaces.
		assertArrayEquals(new String[][] {{"x y", ""}, {"b"}}, ArgumentParser.splitString("x\\ y \"\";; b "));
		final String raw = "a \"b\";c\\d";
		// escape has to turn quotes, semicolons and backslashes into a form that splits back to
		// the raw string as one argument.
		assertArrayEquals(new String[][] {{raw}}, ArgumentParser.splitString(ArgumentParser.escape(raw)));
		// The 4 is the position of q, the character after the backslash; in "a\" the 3 points one
		// past the end.
		fails("Unbekannte Sequenz bei Zeichen 4: '\\q'", () -> ArgumentParser.splitString("a \\q"));
		fails("Unvollst\u00e4ndige Sequenz bei Zeichen 3", () -> ArgumentParser.splitString("a\\"));
		fails("Nicht geschlossenes Anf\u00fchrungszeichen bei 3", () -> ArgumentParser.splitString("a \"b"));
	}

	@Test
	void intParserReadsHexAndChecksBounds() {
		// With the hex flag set, "1F" reads as 31 without a prefix, and a "0x" prefix is refused.
		assertEquals(31, new IntParser("n", true, null, null, null).parse(null, "1F"));
		fails("Ung\u00fcltige Hexadezimalzahl '0x1F'", () -> new IntParser("n", true, null, null, null).parse(null, "0x1F"));
		fails("Ung\u00fcltige Ganzzahl '1.5'", () -> new IntParser("n", false, null, null, null).parse(null, "1.5"));
		final IntParser range = new IntParser("n", false, null, 0, 10);
		// Both bounds are inclusive: 10 passes, 11 does not.
		assertEquals(10, range.parse(null, "10"));
		fails("Die Zahl muss im Bereich 0 .. 10 liegen, habe 11", () -> range.parse(null, "11"));
		fails("Die Zahl muss mindestens 5 betragen, habe 4", () -> new IntParser("n", false, null, 5, null).parse(null, "4"));
		fails("Die Zahl darf h\u00f6chstens 5 betragen, habe 6", () -> new IntParser("n", false, null, null, 5).parse(null, "6"));
	}

	@Test
	void doubleParserCentresWholeNumbersOnly() {
		final DoubleParser centre = new DoubleParser("x", null, -10.0, 10.0, true);
		// Only input without a decimal point gets 0.5 added: "5" gives 5.5, while "5.0" stays 5.0,
		// and nothing is added when centring is off.
		assertEquals(5.5, centre.parse(null, "5"));
		assertEquals(5.0, centre.parse(null, "5.0"));
		assertEquals(5.0, new DoubleParser("x", null, null, null, false).parse(null, "5"));
		fails("Ung\u00fcltige Gleitkommazahl 'x'", () -> centre.parse(null, "x"));
		// Bounds apply after centring: 9.6 is fine, 10 becomes 10.5 and is too large.
		assertEquals(9.6, centre.parse(null, "9.6"));
		assertTrue(assertThrows(RunException.class, () -> centre.parse(null, "10")).getMessage().startsWith("Die Zahl muss im Bereich"));
	}

	@Test
	void stringParserChecksEmptinessLengthAndCharacters() {
		// With the third argument false, an empty string is refused outright; with true, it passes
		// on to the length check, which reports the minimum of 1.
		fails("Die Zeichenkette darf nicht leer sein", () -> new StringParser("s", null, false, null, null, null).parse(null, ""));
		fails("Die Zeichenkette muss mindestens 1 Zeichen lang sein, habe 0 ('')", () -> new StringParser("s", null, true, 1, null, null).parse(null, ""));
		// The predicate refuses spaces, and the lengths 3 to 8 are inclusive.
		final StringParser bounded = new StringParser("s", null, false, 3, 8, ch -> ch != ' ');
		assertEquals("abc", bounded.parse(null, "abc"));
		fails("Die Zeichenkette muss zwischen 3 .. 8 Zeichen lang sein, habe 9 ('abcdefghi')", () -> bounded.parse(null, "abcdefghi"));
		fails("Die Zeichenkette 'a b' enth\u00e4lt ung\u00fcltige Zeichen", () -> bounded.parse(null, "a b"));
	}
}
