/*
 * Defines the nine alignments as a grid of temper (lawful 1, neutral 0, chaotic -1) and morale
 * (good 1, neutral 0, evil -1). Each alignment has a color, a short name and a colored prefix, and
 * can be looked up by its short name.
 */
package common.data;

import common.util.BaseEnum;

import java.util.HashMap;
import java.util.Map;

public enum Alignment implements BaseEnum<Alignment> {

	LAWFUL_GOOD("lgood", "Rechtsch. gut", 1, 1, Color.NEON),
	GOOD("good", "Gut", 0, 1, Color.BLUE),
	CHAOTIC_GOOD("cgood", "Chaotisch gut", -1, 1, Color.CYAN),
	LAWFUL("lawful", "Rechtschaffen", 1, 0, Color.WHITE),
	NEUTRAL("neutral", "Neutral", 0, 0, Color.LIGHT_GRAY),
	CHAOTIC("chaotic", "Chaotisch", -1, 0, Color.GRAY),
	LAWFUL_EVIL("levil", "Rechtsch. b\u00f6se", 1, -1, Color.ORANGE),
	EVIL("evil", "B\u00f6se", 0, -1, Color.RED),
	CHAOTIC_EVIL("cevil", "Chaotisch b\u00f6se", -1, -1, Color.DARK_RED);

	private static final Map<String, Alignment> LOOKUP = new HashMap<>();

	static {
		for (Alignment type : values()) LOOKUP.put(type.name, type);
	}

	public final boolean lawful;
	public final boolean chaotic;
	public final boolean good;
	public final boolean evil;
	public final Color color;
	public final String name;
	public final String prefix;
	public final String display;

	private Alignment(String name, String display, int temper, int morale, Color color) {
		this.lawful = temper == 1;
		this.chaotic = temper == -1;
		this.good = morale == 1;
		this.evil = morale == -1;
		this.color = color;
		this.name = name;
		this.display = display;
		// Colored tag built from the two axes: LAWFUL_GOOD gives gray [, blue *, green +, gray ].
		// NEUTRAL gives only a light gray ~ between the brackets. Colors join the string through
		// Color.toString.
		this.prefix = Color.GRAY + "[" + ((temper == 0 && morale == 0) ? Color.LIGHT_GRAY + "~" : "") 
				+ (this.good ? Color.BLUE + "*" : (this.evil ? Color.RED + "!" : "")) 
				+ (this.lawful ? Color.GREEN + "+" : (this.chaotic ? Color.DARK_MAGENTA + "-" : "")) + Color.GRAY + "]";
	}

	/**
	 * Case-insensitive. An unknown name yields NEUTRAL, and a null name throws.
	 */
	public static Alignment getByName(String name) {
		var type = LOOKUP.get(name.toLowerCase());
		return type == null ? NEUTRAL : type;
	}
}
