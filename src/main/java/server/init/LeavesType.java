/*
 * Fixed set of five leaf types built on Enumeration, each with a name and a display string. VALUES
 * is initialized after the five constants because static fields run in textual order. getByName
 * scans VALUES.
 */
package server.init;

import common.util.Enumeration;

public class LeavesType extends Enumeration<LeavesType> {
	
	public static final LeavesType SPRING = new LeavesType("spring", "Frühling");
	public static final LeavesType SUMMER = new LeavesType("summer", "Sommer");
	public static final LeavesType AUTUMN = new LeavesType("autumn", "Herbst");
	public static final LeavesType WINTER = new LeavesType("winter", "Winter");
	public static final LeavesType SNOWY = new LeavesType("snowy", "Beschneit");
	
	public static final LeavesType[] VALUES = values(LeavesType.class);
	
	private LeavesType(String name, String display) {
		super(name, display);
	}
	
	/**
	 * Performs a linear, case-insensitive scan. It returns null for unknown names, and also for
	 * null, since equalsIgnoreCase(null) is false.
	 */
	public static LeavesType getByName(String name) {
		for(LeavesType type : VALUES)
			if(type.getName().equalsIgnoreCase(name)) return type;
		
		return null;
	}
	
	@Override
	public String toString() {
		// Returns the lowercase name that getByName matches against.
		return this.name;
	}
}
