/*
 * Lists crosshair styles, each with a lookup name, a German display label and a size that grows
 * from DOT to LARGE; NONE has size 0 and MOSAIC -1.
 */
package client.util;

import common.util.Enumerable;

public enum CrosshairType implements Enumerable<CrosshairType> {
	
	NONE("none", "Keins", 0),
	DOT("dot", "Punkt", 1),
	SMALL("small", "Kleines Kreuz", 3),
	MEDIUM("medium", "Mittelgroßes Kreuz", 6),
	LARGE("large", "Großes Kreuz", 9),
	MOSAIC("mosaic", "Mosaik", -1);
	
	private final String name;
	private final String display;
	private final int size;
	
	private CrosshairType(String name, String display, int size) {
		this.name = name;
		this.display = display;
		this.size = size;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public String getDisplay() {
		return display;
	}
	
	public int getSize() {
		return size;
	}
	
}
