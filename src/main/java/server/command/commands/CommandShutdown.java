/*
 * Shuts the server down with an optional message, which defaults to "Server beendet". While a
 * world is being generated, it refuses unless the force flag is given.
 */
package server.command.commands;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.RunException;

public class CommandShutdown extends Command {

	public CommandShutdown() {
		super("shutdown");
		setParamsOptional();
		addString("message", "Server beendet", false);
		addFlag("force", 'f');
	}

	public void exec(CommandEnvironment env, Executor exec, String message, boolean force) {
		if (!force && env.getServer().isGenerating())
			throw new RunException("Es wird gerade eine Welt generiert");

		env.getServer().shutdown(message);
	}

}
