/*
 * Describes a status effect by icon path, display name, whether it is bad, and a color. A static
 * list holds the effects, and each effect's id is its position there. clear empties the list and
 * resets every named effect field to null.
 */
package client.init;

import java.util.ArrayList;
import java.util.List;

public class EffectMapping
{
	private static final List<EffectMapping> EFFECTS = new ArrayList<>();
	private static final String[] POTENCIES = new String[] {"II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};
	public static EffectMapping speed;
	public static EffectMapping slowness;
	public static EffectMapping punching;
	public static EffectMapping jump;
	public static EffectMapping floating;
	public static EffectMapping flying;
	public static EffectMapping blindness;
	public static EffectMapping night_vision;
	public static EffectMapping stability;

	private final String texture;
	private final String display;
	private final boolean bad;
	private final int color;
	
	public static EffectMapping byId(int id)
	{
		return id >= 0 && id < EFFECTS.size() ? EFFECTS.get(id) : null;
	}
	
	public static void map(EffectMapping effect)
	{
		EFFECTS.add(effect);
	}
	
	public static void clear()
	{
		EFFECTS.clear();
		speed = null;
		slowness = null;
		punching = null;
		jump = null;
		floating = null;
		flying = null;
		blindness = null;
		night_vision = null;
		stability = null;
	}
	
	public EffectMapping(String texture, String display, boolean bad, int color)
	{
		// Stores the icon path with the icons/effect_ prefix, which getIcon returns as is.
		this.texture = "icons/effect_" + texture;
		this.display = display;
		this.bad = bad;
		this.color = color;
	}
	
	public String getPotency(int amplifier)
	{
		// Amplifier 0 adds nothing, 1 to 9 add the numerals II to X, and any other value adds
		// amplifier plus one as digits, e.g. 12 gives " 13".
		return amplifier >= 1 && amplifier <= 9 ? " " + POTENCIES[amplifier - 1] : (amplifier == 0 ? "" : " " + (amplifier + 1));
	}
	
	public String getDisplay(int amplifier)
	{
		return this.display + this.getPotency(amplifier);
	}
	
	public boolean isBadEffect()
	{
		return this.bad;
	}
	
	public int getColor()
	{
		return this.color;
	}
	
	public String getIcon()
	{
		return this.texture;
	}
}
