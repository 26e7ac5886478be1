/*
 * Parses one of a fixed set of choices through a name-to-value map built once in the constructor.
 */
package server.command;

import common.util.Enumerable;

import java.util.HashMap;
import java.util.Map;

public class EnumParser<T> extends DefaultingParser {
	
	private final Class<T> clazz;
	private final Map<String, T> lookup = new HashMap<String, T>();
	private final T[] selections;
	
	@SafeVarargs
	private static <T> String joinArgs (T ... items) {
		StringBuilder sb = new StringBuilder("'");
		
		for (T obj: items) {
			if (sb.length() > 1)
				sb.append("', '");
			
			sb.append((obj instanceof Enumerable<?> enumerable) ? enumerable.getName() : String.valueOf(obj));
		}
		
		return sb.append("'").toString();
	}
	
	@SafeVarargs
	public EnumParser (String name, Class<T> clazz, T def, T ... selections) {
		super(name, def, selections);
		
		this.clazz = clazz;
		this.selections = selections;
		
		for (T o: selections)
			lookup.put((o instanceof Enumerable<?> enumerable) ? enumerable.getName() : o.toString().toLowerCase(), o);
	}
	
	public T parse (CommandEnvironment env, String input) {
		// The input is lowercased before lookup, so any capitalisation matches a key written in
		// lowercase.
		T value = lookup.get(input.toLowerCase());
		
		if (value == null)
			throw new RunException("Ungültige Auswahl '%s', muss eine von diesen Optionen sein: %s", input, joinArgs(selections));
		
		return value;
	}
	
	public Class<?> getTypeClass (boolean required) {
		return clazz;
	}
	
}
