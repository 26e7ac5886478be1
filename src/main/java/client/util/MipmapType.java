/*
 * Lists the three ways of sampling between mipmap levels; each constant carries the name getName
 * returns and the text getDisplay returns for menus.
 */
package client.util;

import common.util.Enumerable;

/**
 * How the texture atlas is sampled between its mipmap levels.
 */
public enum MipmapType implements Enumerable<MipmapType> {
	
	NONE("none", "Keine"),
	NEAREST("nearest", "Nächste Stufe"),
	LINEAR("linear", "Linear");
	
	/**
	 * name is the text EnumVar.format writes and getValues lists for a setting of this type.
	 */
	private final String name;
	private final String display;
	
	private MipmapType(String name, String display) {
		this.name = name;
		this.display = display;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public String getDisplay() {
		return display;
	}
	
}
