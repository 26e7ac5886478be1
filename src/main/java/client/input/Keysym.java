/*
 * Declares the keyboard keys as fixed constants, each pairing a config name, a display description
 * and a bracketed short label with an integer key code. A static map built from VALUES turns a
 * code back into its constant through getForCode, while read passes the stored code to Draw.getKey
 * to ask whether the key is held. Unlike Button and Wheel, reading here does not check for an open
 * menu, so keys stay readable while a screen is open.
 */
package client.input;

import client.window.Draw;

import java.util.HashMap;
import java.util.Map;

/**
 * Datencontainer für eine Taste
 */
public class Keysym extends Input<Keysym> {

	/**
	 * The character constructor derives everything from one char. For example, '1' gives the name
	 * 1, the description <1> and the short label [1].
	 */
	public static final Keysym N0 = new Keysym('0', 48);
	public static final Keysym N1 = new Keysym('1', 49);
	public static final Keysym N2 = new Keysym('2', 50);
	public static final Keysym N3 = new Keysym('3', 51);
	public static final Keysym N4 = new Keysym('4', 52);
	public static final Keysym N5 = new Keysym('5', 53);
	public static final Keysym N6 = new Keysym('6', 54);
	public static final Keysym N7 = new Keysym('7', 55);
	public static final Keysym N8 = new Keysym('8', 56);
	public static final Keysym N9 = new Keysym('9', 57);

	/**
	 * Names are the lowercase letters, so config values such as key_forward hold w. Descriptions
	 * and labels use the uppercase letter, so 'w' gives <W> and [W].
	 */
	public static final Keysym A = new Keysym('a', 65);
	public static final Keysym B = new Keysym('b', 66);
	public static final Keysym C = new Keysym('c', 67);
	public static final Keysym D = new Keysym('d', 68);
	public static final Keysym E = new Keysym('e', 69);
	public static final Keysym F = new Keysym('f', 70);
	public static final Keysym G = new Keysym('g', 71);
	public static final Keysym H = new Keysym('h', 72);
	public static final Keysym I = new Keysym('i', 73);
	public static final Keysym J = new Keysym('j', 74);
	public static final Keysym K = new Keysym('k', 75);
	public static final Keysym L = new Keysym('l', 76);
	public static final Keysym M = new Keysym('m', 77);
	public static final Keysym N = new Keysym('n', 78);
	public static final Keysym O = new Keysym('o', 79);
	public static final Keysym P = new Keysym('p', 80);
	public static final Keysym Q = new Keysym('q', 81);
	public static final Keysym R = new Keysym('r', 82);
	public static final Keysym S = new Keysym('s', 83);
	public static final Keysym T = new Keysym('t', 84);
	public static final Keysym U = new Keysym('u', 85);
	public static final Keysym V = new Keysym('v', 86);
	public static final Keysym W = new Keysym('w', 87);
	public static final Keysym X = new Keysym('x', 88);
	public static final Keysym Y = new Keysym('y', 90);
	public static final Keysym Z = new Keysym('z', 89);

	/**
	 * Function keys use the three-argument constructor, so the short label is the description in
	 * brackets, for example [F1].
	 */
	public static final Keysym F1 = new Keysym("f1", "F1", 290);
	public static final Keysym F2 = new Keysym("f2", "F2", 291);
	public static final Keysym F3 = new Keysym("f3", "F3", 292);
	public static final Keysym F4 = new Keysym("f4", "F4", 293);
	public static final Keysym F5 = new Keysym("f5", "F5", 294);
	public static final Keysym F6 = new Keysym("f6", "F6", 295);
	public static final Keysym F7 = new Keysym("f7", "F7", 296);
	public static final Keysym F8 = new Keysym("f8", "F8", 297);
	public static final Keysym F9 = new Keysym("f9", "F9", 298);
	public static final Keysym F10 = new Keysym("f10", "F10", 299);
	public static final Keysym F11 = new Keysym("f11", "F11", 300);
	public static final Keysym F12 = new Keysym("f12", "F12", 301);

	/**
	 * Keypad names carry a kp prefix so they differ from the digit keys N0 to N9 in parse lookups.
	 */
	public static final Keysym KP_0 = new Keysym("kp0", "Num 0", 320);
	public static final Keysym KP_1 = new Keysym("kp1", "Num 1", 321);
	public static final Keysym KP_2 = new Keysym("kp2", "Num 2", 322);
	public static final Keysym KP_3 = new Keysym("kp3", "Num 3", 323);
	public static final Keysym KP_4 = new Keysym("kp4", "Num 4", 324);
	public static final Keysym KP_5 = new Keysym("kp5", "Num 5", 325);
	public static final Keysym KP_6 = new Keysym("kp6", "Num 6", 326);
	public static final Keysym KP_7 = new Keysym("kp7", "Num 7", 327);
	public static final Keysym KP_8 = new Keysym("kp8", "Num 8", 328);
	public static final Keysym KP_9 = new Keysym("kp9", "Num 9", 329);

	/**
	 * The short label is given explicitly, so it becomes [____] instead of the longer description.
	 */
	public static final Keysym SPACE = new Keysym("space", "Leertaste", "____", 32);

	/**
	 * Each name here is the printed character itself, so a config value such as key_info holds ^.
	 * The description adds angle brackets and the short label adds square brackets.
	 */
	public static final Keysym CIRCUMFLEX = new Keysym("^", "<^>", "^", 96);
	public static final Keysym SHARP_S = new Keysym("ß", "<ß>", "ß", 45);
	public static final Keysym ACUTE = new Keysym("´", "<´>", "´", 61);
	public static final Keysym UE = new Keysym("ü", "<Ü>", "Ü", 91);
	public static final Keysym PLUS = new Keysym("+", "<+>", "+", 93);
	public static final Keysym OE = new Keysym("ö", "<Ö>", "Ö", 59);
	public static final Keysym AE = new Keysym("ä", "<Ä>", "Ä", 39);
	public static final Keysym NUMBER_SIGN = new Keysym("#", "<#>", "#", 92);
	public static final Keysym LESS_THAN = new Keysym("<", "<<>", "<", 161);
	public static final Keysym COMMA = new Keysym(",", "<,>", ",", 44);
	public static final Keysym PERIOD = new Keysym(".", "<.>", ".", 46);
	public static final Keysym HYPHEN = new Keysym("-", "<->", "-", 47);

	public static final Keysym KP_DECIMAL = new Keysym("kp.", "Num .", 330);
	public static final Keysym KP_DIVIDE = new Keysym("kp/", "Num /", 331);
	public static final Keysym KP_MULTIPLY = new Keysym("kp*", "Num *", 332);
	public static final Keysym KP_SUBTRACT = new Keysym("kp-", "Num -", 333);
	public static final Keysym KP_ADD = new Keysym("kp+", "Num +", 334);
	/**
	 * Named enter, as opposed to return for the main Enter key below; both names must stay
	 * distinct for parsing.
	 */
	public static final Keysym KP_ENTER = new Keysym("enter", "Num Enter", "Num E", 335);
	public static final Keysym KP_EQUAL = new Keysym("kp=", "Num =", 336);

	public static final Keysym CAPS_LOCK = new Keysym("caps", "Feststellen", "CapsLk", 280);
	public static final Keysym SCROLL_LOCK = new Keysym("scroll", "Scroll Lock", "ScrLk", 281);
	public static final Keysym NUM_LOCK = new Keysym("num", "Num Lock", "NumLk", 282);
	public static final Keysym ESCAPE = new Keysym("esc", "Esc", 256);
	public static final Keysym RETURN = new Keysym("return", "Enter", 257);
	public static final Keysym TAB = new Keysym("tab", "Tab", 258);
	public static final Keysym BACKSPACE = new Keysym("bksp", "Rücktaste", "<----", 259);
	public static final Keysym INSERT = new Keysym("ins", "Einfg", 260);
	public static final Keysym DELETE = new Keysym("del", "Entf", 261);
	public static final Keysym RIGHT = new Keysym("right", "Pfeil rechts", "Cur >", 262);
	public static final Keysym LEFT = new Keysym("left", "Pfeil links", "Cur <", 263);
	public static final Keysym DOWN = new Keysym("down", "Pfeil unten", "Cur v", 264);
	public static final Keysym UP = new Keysym("up", "Pfeil oben", "Cur ^", 265);
	public static final Keysym PAGE_UP = new Keysym("pgup", "Bild auf", "Bild ^", 266);
	public static final Keysym PAGE_DOWN = new Keysym("pgdn", "Bild ab", "Bild v", 267);
	public static final Keysym HOME = new Keysym("home", "Pos1", 268);
	public static final Keysym END = new Keysym("end", "Ende", 269);
	public static final Keysym PRINT_SCREEN = new Keysym("print", "Druck", 283);
	public static final Keysym PAUSE = new Keysym("pause", "Pause", 284);

	/**
	 * Modifier keys get short labels such as [LShift] so they fit where the full description would
	 * be too long.
	 */
	public static final Keysym LEFT_SHIFT = new Keysym("lshift", "Umschalt links", "LShift", 340);
	public static final Keysym LEFT_CONTROL = new Keysym("lctrl", "Strg links", "LStrg", 341);
	public static final Keysym ALT = new Keysym("alt", "Alt", 342);
	public static final Keysym LEFT_SUPER = new Keysym("lsuper", "Super links", "LSuper", 343);
	public static final Keysym RIGHT_SHIFT = new Keysym("rshift", "Umschalt rechts", "RShift", 344);
	public static final Keysym RIGHT_CONTROL = new Keysym("rctrl", "Strg rechts", "RStrg", 345);
	public static final Keysym ALT_GRAPH = new Keysym("altgr", "Alt Gr", "AltGr", 346);
	public static final Keysym RIGHT_SUPER = new Keysym("rsuper", "Super rechts", "RSuper", 347);
	public static final Keysym MENU = new Keysym("menu", "Menü", 348);

	/**
	 * Declared after every key constant, because static fields initialize in source order and the
	 * static block below iterates this array.
	 */
	public static final Keysym[] VALUES = values(Keysym.class);

	// für spätere Instanz-anhand-Keycode-Suche
	private static final Map<Integer, Keysym> KEYS;
	static {
		// Filled in VALUES order; if two keys shared a code, the one declared later would
		// overwrite the earlier entry.
		KEYS = new HashMap<>();
		for (Keysym key : VALUES) {
			KEYS.put(key.code, key);
		}
	}

	/**
	 * Sucht die Taste anhand ihres Tastencodes
	 * 
	 * @param code Tastencode
	 * 
	 * @return Taste
	 */
	public static Keysym getForCode(int code) {
		// Returns null for a code that no constant declares, so callers must handle keys this
		// class does not list.
		return KEYS.get(code);
	}

	// key code
	private final int code;

	/**
	 * Every constructor ends here, and this is the only place that wraps the short label in square
	 * brackets.
	 */
	private Keysym(String name, String desc, String shortDesc, int code) {
		super(name, desc, "[" + shortDesc + "]");
		this.code = code;
	}

	// Kurzbeschreibung entspricht der Anzeige
	private Keysym(String name, String desc, int code) {
		// Uses the description as the short label, so Esc gives the label [Esc].
		this(name, desc, desc, code);
	}

	// Anzeige in Großbuchstaben, mit spitzen Klammern
	private Keysym(char character, int code) {
		// Converts the character to a string name and builds the description and label from its
		// uppercase form before delegating.
		this(Character.toString(character), "<" + Character.toUpperCase(character) + ">", "" + Character.toUpperCase(character), code);
	}

	@Override
	public boolean read() {
		// Holds the key state only as reported by Draw for this code; Bind.update adds the focus
		// and input checks.
		return Draw.getKey(code);
	}
}
