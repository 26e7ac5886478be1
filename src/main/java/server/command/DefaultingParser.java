/*
 * Completing parser that also carries a fixed default value; a null default counts as having none.
 */
package server.command;

public abstract class DefaultingParser extends CompletingParser {
	private final Object def;
	
	public DefaultingParser(String name, Object def, Object... completions) {
		super(name, completions);
		this.def = def;
	}

	@Override
	public Object getDefault(CommandEnvironment env) {
		return this.def;
	}
	
	protected final boolean hasDefault() {
		return this.def != null;
	}
}
