/*
 * Defines two cloud styles, each with a lowercase name and a texture name. Either one can be
 * looked up case-insensitively through two maps that the static block fills once when the enum
 * loads.
 */
package server.init;

import java.util.HashMap;
import java.util.Map;

public enum CloudType {
	NORMAL("normal", "clouds"),
	DENSE("dense", "clouds_dense");
	
	private static final Map<String, CloudType> LOOKUP = new HashMap<String, CloudType>();
	private static final Map<String, CloudType> LOOKUP_TEX = new HashMap<String, CloudType>();
	
	static {
		for(CloudType type : values()) {
			LOOKUP.put(type.name, type);
			LOOKUP_TEX.put(type.texture, type);
		}
	}
	
	private final String name;
	private final String texture;
	
	private CloudType(String name, String texture) {
		this.name = name;
		this.texture = texture;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	public String getTexture() {
		return texture;
	}
	
	/**
	 * The input is lower-cased first, so "DENSE" finds DENSE. Unknown names give null, and a null
	 * argument throws NullPointerException.
	 */
	public static CloudType getByName(String name) {
		CloudType type = LOOKUP.get(name.toLowerCase());
		
		return type == null ? null : type;
	}
	
	/**
	 * This works like getByName but matches texture names, such as "clouds_dense".
	 */
	public static CloudType getByTexture(String name) {
		CloudType type = LOOKUP_TEX.get(name.toLowerCase());
		
		return type == null ? null : type;
	}
	
}
