/*
 * Describes a command: its name and its parameters, both by name and as an ordered list, plus an
 * optional completion hook.
 */
package server.command;

import java.util.List;
import java.util.Map;

public interface Executable {
	
	public abstract Map<String, Parameter> getParameters ();
	public abstract List<Parameter> getParamList ();
	public abstract String getName ();
	
	/**
	 * The default supplies no custom completions and returns null.
	 */
	public default Iterable<String> getCustomCompletions (CommandEnvironment env, Executor exec, ArgumentSplitter parsed, String field, String input, String last) {
		return null;
	}
	
}
