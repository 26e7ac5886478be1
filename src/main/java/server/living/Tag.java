/*
 * Declares named, coloured tags and indexes them by name for lookup. The display string includes a
 * colour prefix and is also what toString returns.
 */
package server.living;

import common.data.Color;
import common.util.Enumeration;

import java.util.HashMap;
import java.util.Map;

public class Tag extends Enumeration<Tag> {

	public static final Tag
		MXTX = new Tag("mxtx", Color.LIGHT_BLUE + "Mo Xiang Tong Xiu"),
		MDZS = new Tag("mdzs", Color.RED + "Mo Dao Zu Shi"),
		SVSSS = new Tag("svsss", Color.GREEN + "The Scum Villains Self Saving System"),
		WH40K = new Tag("wh40k", Color.ORANGE + "WH 40000"),
		LOTR = new Tag("lotr", Color.DARK_GREEN + "Herr der Ringe"),
		CASTLEVANIA = new Tag("castlevania", Color.MIDNIGHT + "Castlevania")
		;

	/**
	 * Declared after the constants so they already exist when VALUES and the lookup map are
	 * filled.
	 */
	public static final Tag[] VALUES = values(Tag.class);
	private static final Map<String, Tag> LOOKUP = new HashMap<>();
	static {
		for(Tag tag : VALUES) {
			LOOKUP.put(tag.getName(), tag);
		}
	}

	/**
	 * Returns null for names that have no tag.
	 */
	public static Tag getByName(String name) {
		return LOOKUP.get(name);
	}

	private Tag(String name, String display) {
		super(name, display);
	}

	@Override
	public String toString() {
		return display;
	}

}
