/*
 * Callback that adds completion candidates for one argument to a list.
 */
package server.command;

import java.util.List;

public interface Completer {
	public void complete(List<String> list, CommandEnvironment env, ArgumentSplitter args, Argument arg);
}
