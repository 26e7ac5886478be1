/*
 * Defines the named text colors and the inline codes that embed colors in strings. Each color
 * stores its 24-bit RGB value, a one-character id, German adjective forms and a two-character
 * format string from rgb. toString returns that format, so a Color concatenated into a string
 * inserts its code. Static setup maps names to colors and ids to formats, and stripCodes removes
 * any such codes.
 */
package common.data;

import common.util.Enumeration;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class Color extends Enumeration<Color> {

	/**
	 * Arguments are the RGB value, lowercase name and code character, then the display name and
	 * three inflected forms for getSubject.
	 */
	public static final Color CRIMSON = new Color(0x601010, "crimson", 'C', "Blutrot", "Blutrotes", "Blutroter", "Blutrote");
	public static final Color DARK_RED = new Color(0x7F0000, "dark_red", 'r', "Dunkelrot", "Dunkelrotes", "Dunkelroter", "Dunkelrote");
	public static final Color RED = new Color(0xCF0000, "red", 'R', "Rot", "Rotes", "Roter", "Rote");
	public static final Color DARK_BROWN = new Color(0x56250B, "dark_brown", 'w', "Dunkelbraun", "Dunkelbraunes", "Dunkelbrauner", "Dunkelbraune");
	public static final Color ORANGE = new Color(0xFF7000, "orange", 'o', "Orange", "Oranges", "Oranger", "Orange");
	public static final Color BROWN = new Color(0x8C5606, "brown", 'W', "Braun", "Braunes", "Brauner", "Braune");
	public static final Color LIGHT_BROWN = new Color(0x9C7636, "light_brown", 'l', "Hellbraun", "Hellbraunes", "Hellbrauner", "Hellbraune");
	public static final Color BEIGE = new Color(0xCFCFAF, "beige", 'L', "Beige", "Beiges", "Beiger", "Beige");
	public static final Color YELLOW = new Color(0xBFBF00, "yellow", 'y', "Gelb", "Gelbes", "Gelber", "Gelbe");
	public static final Color LIGHT_YELLOW = new Color(0xFFFF7F, "light_yellow", 'Y', "Hellgelb", "Hellgelbes", "Hellgelber", "Hellgelbe");
	public static final Color ORK = new Color(0x487C00, "ork_green", 'O', "Orkgr\u00fcn", "Orkgr\u00fcnes", "Orkgr\u00fcner", "Orkgr\u00fcne");
	public static final Color ACID = new Color(0x80FF00, "acid_green", 'a', "S\u00e4uregr\u00fcn", "S\u00e4uregr\u00fcnes", "S\u00e4uregr\u00fcner", "S\u00e4uregr\u00fcne");
	public static final Color DARK_GREEN = new Color(0x007F00, "dark_green", 'g', "Dunkelgr\u00fcn", "Dunkelgr\u00fcnes", "Dunkelgr\u00fcner", "Dunkelgr\u00fcne");
	public static final Color GREEN = new Color(0x00CF00, "green", 'G', "Gr\u00fcn", "Gr\u00fcnes", "Gr\u00fcner", "Gr\u00fcne");
	public static final Color CYAN = new Color(0x00BFBF, "cyan", 'c', "T\u00fcrkis", "T\u00fcrkises", "T\u00fcrkiser", "T\u00fcrkise");
	public static final Color NEON = new Color(0x80C0F0, "neon", 'n', "Neongr\u00fcn", "Neongr\u00fcnes", "Neongr\u00fcner", "Neongr\u00fcne");
	public static final Color MIDNIGHT = new Color(0x000080, "midnight", 'm', "Mitternachtsblau", "Mitternachtsblaues", "Mitternachtsblauer", "Mitternachtsblaue");
	public static final Color BLUE = new Color(0x0000CF, "blue", 'b', "Blau", "Blaues", "Blauer", "Blaue");
	public static final Color LIGHT_BLUE = new Color(0x5F5FFF, "light_blue", 'B', "Hellblau", "Hellblaues", "Hellblauer", "Hellblaue");
	public static final Color VIOLET = new Color(0x6000FF, "violet", 'V', "Violett", "Violettes", "Violetter", "Violette");
	public static final Color DARK_VIOLET = new Color(0x5400BE, "dark_violet", 'v', "Dunkelviolett", "Dunkelviolettes", "Dunkelvioletter", "Dunkelviolette");
	public static final Color DARK_MAGENTA = new Color(0x6F006F, "dark_magenta", 'm', "Dunkelmagenta", "Dunkelmagenta", "Dunkelmagenta", "Dunkelmagenta");
	public static final Color MAGENTA = new Color(0xBF00BF, "magenta", 'M', "Magenta", "Magenta", "Magenta", "Magenta");
	public static final Color WHITE = new Color(0xFFFFFF, "white", '4', "Wei\u00df", "Wei\u00dfes", "Wei\u00dfer", "Wei\u00dfe");
	public static final Color LIGHT_GRAY = new Color(0xC0C0C0, "light_gray", '3', "Hellgrau", "Hellgraues", "Hellgrauer", "Hellgraue");
	public static final Color GRAY = new Color(0x808080, "gray", '2', "Grau", "Graues", "Grauer", "Graue");
	public static final Color DARK_GRAY = new Color(0x585858, "dark_gray", '1', "Dunkelgrau", "Dunkelgraues", "Dunkelgrauer", "Dunkelgraue");
	public static final Color BLACK = new Color(0x000000, "black", '0', "Schwarz", "Schwarzes", "Schwarzer", "Schwarze");

	/**
	 * Single marker characters placed just above the 0xE000 to 0xEFFF range that rgb produces, so
	 * stripCodes removes them too.
	 */
	public static final char RESET = (char) 0xF000;
	public static final char COMMAND_CHAR = (char) 0xF001;
	/**
	 * A color code followed by the command marker; DM puts its marker before the color instead.
	 */
	public static final String COMMAND = rgb(0xFF80) + COMMAND_CHAR;
	public static final char DM_CHAR = (char) 0xF002;
	public static final String DM = DM_CHAR + rgb(0xFF3030);

	public static final char SYMBOL_UNKNOWN = (char) 127;
	public static final char SYMBOL_BUG = (char) 36;
	public static final char SYMBOL_HEART = (char) 160;
	public static final char SYMBOL_FLAG = (char) 173;

	/**
	 * Declared after all constants so every color exists when values runs, and before the static
	 * block that reads it.
	 */
	public static final Color[] VALUES = values(Color.class);
	private static final Map<String, Color> LOOKUP = new HashMap<>();
	private static final Map<Character, String> CODE_LOOKUP = new HashMap<>();
	/**
	 * Covers both rgb output and the RESET, COMMAND_CHAR and DM_CHAR markers.
	 */
	private static final Pattern STRIP_PATTERN = Pattern.compile("[\uE000-\uF002]");

	static {
		// Maps each name to its color and each id character to its format string, then adds the id
		// D for RESET and d for the command prefix.
		for (Color color : VALUES) {
			LOOKUP.put(color.name, color);
			CODE_LOOKUP.put(color.colorId, color.format);
		}
		CODE_LOOKUP.put('D', "" + RESET);
		CODE_LOOKUP.put('d', COMMAND);
	}

	/**
	 * Splits a 24-bit color into two 12-bit halves and ORs each into 0xE000. For example, 0xFF3030
	 * gives 0xFF3 and 0x030, so the chars are 0xEFF3 and 0xE030. Bits above 24 are dropped.
	 */
	public static String rgb(int color) {
		return new String(new char[] { (char) (0xE000 | ((color >> 12) & 0xFFF)), (char) (0xE000 | (color & 0xFFF)) });
	}

	/**
	 * Removes every char in the code range; null stays null.
	 */
	public static String stripCodes(String text) {
		return text == null ? null : STRIP_PATTERN.matcher(text).replaceAll("");
	}

	/**
	 * Case-insensitive. Unknown names give WHITE, and null throws.
	 */
	public static Color byName(String name) {
		var type = LOOKUP.get(name.toLowerCase());
		return type == null ? WHITE : type;
	}

	/**
	 * Like byName, but returns null for unknown names.
	 */
	public static Color getExact(String name) {
		return LOOKUP.get(name.toLowerCase());
	}

	/**
	 * Code string from rgb, returned by toString.
	 */
	private final String format;
	private final char colorId;
	/**
	 * Raw RGB value as given, for example 0xCF0000 for RED.
	 */
	private final int color;
	private final String subject;
	private final String msubject;
	private final String fsubject;

	/**
	 * The format is derived once here, so the RGB value and its code string stay in step.
	 */
	private Color(int color, String id, char colorId, String display, String subject, String msubject, String fsubject) {
		super(id, display);
		this.format = rgb(color);
		this.color = color;
		this.colorId = colorId;
		this.subject = subject;
		this.msubject = msubject;
		this.fsubject = fsubject;
	}

	/**
	 * @return formatted color
	 */
	@Override
	public String toString() {
		return format;
	}

	/**
	 * Null gives the display name, a negative value fsubject, a positive value msubject and zero
	 * subject; RED.getSubject(1) is Roter.
	 */
	public String getSubject(Integer type) {
		return type == null ? display : (type < 0 ? fsubject : (type > 0 ? msubject : subject));
	}

	public int getColor() {
		return color;
	}

	public char getColorId() {
		return colorId;
	}

}
