/*
 * Callback that supplies argument completions for the partial input in last.
 */
package server.command;

import java.util.Collection;

public interface StringCompleter
{
	Collection<String> complete(CommandEnvironment env, String last);
}
