/*
 * Base for completing parsers that never supply a default value.
 */
package server.command;

public abstract class NonDefaultingParser extends CompletingParser {
	
	public NonDefaultingParser (String name, Object ... completions) {
		super(name, completions);
	}
	
	/**
	 * Null here makes Parameter.neededIn count a required parameter using this parser as needed.
	 */
	@Override
	public Object getDefault (CommandEnvironment env) {
		return null;
	}
	
}
