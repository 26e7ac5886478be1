/*
 * Gives each sound name an integer id in registration order, with -1 for unknown names.
 */
package server.init;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class SoundMap {

	private static final Map<String, Integer> MAPPING = new LinkedHashMap<>();
	
	/**
	 * A new name gets the current count as its id. Returning the name lets constants be
	 * initialized by this call.
	 */
	public static String map(String name){
		MAPPING.put(name, MAPPING.size());
		return name;
	}
	
	public static int getId(String name){
		return MAPPING.getOrDefault(name, -1);
	}
	
	public static Collection<String> sounds(){
		return MAPPING.keySet();
	}
}
