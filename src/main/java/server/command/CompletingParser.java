/*
 * Argument parser whose completions are a fixed list built once from the constructor values: an
 * enumerable value gives its name, any other value its String.valueOf text. The same list is
 * returned for any input.
 */
package server.command;

import common.util.Enumerable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class CompletingParser extends ArgumentParser {
	private final List<String> defCompletions;
	
	public CompletingParser(String name, Object... completions) {
		super(name);
		this.defCompletions = new ArrayList<>(completions.length);
		for (Object comp : completions)
			this.defCompletions.add(comp instanceof Enumerable<?> ? ((Enumerable<?>) comp).getName() : String.valueOf(comp));
	}

	@Override
	public Collection<String> getCompletions(CommandEnvironment env, String last) {
		return this.defCompletions;
	}
}
