/*
 * Holds one command parameter's metadata and answers whether it is positional, has a short flag,
 * and must be supplied.
 */
package server.command;

import java.util.List;

public record Parameter(String name, char shortName, int position, boolean required, List<ArgumentParser> parsers, ArgCombiner<?> combiner) {
	
	public boolean positional () {
		return position >= 0;
	}
	
	public boolean shorthand () {
		return shortName != '\0';
	}
	
	/**
	 * Needed only when required and at least one parser has no default here; a required parameter
	 * whose parsers all have defaults is not needed.
	 */
	public boolean neededIn (CommandEnvironment env) {
		if (!required)
			return false;
		
		for (ArgumentParser parser: parsers) {
			if (parser.getDefault(env) == null)
				return true;
		}
		
		return false;
	}
	
}
