/*
 * Registers sound names in a list whose index is each sound's id, starting at 0; byId returns null
 * outside that range, and clear restarts the numbering.
 */
package client.init;

import java.util.ArrayList;
import java.util.List;

public abstract class SoundMapping
{
	private static final List<String> SOUNDS = new ArrayList<>();

	public static String map(final String sound)
	{
		SOUNDS.add(sound);
		return sound;
	}

	public static void clear()
	{
		SOUNDS.clear();
	}

	public static String byId(final int id)
	{
		return id >= 0 && id < SOUNDS.size() ? SOUNDS.get(id) : null;
	}

	public static List<String> sounds()
	{
		return SOUNDS;
	}
}
