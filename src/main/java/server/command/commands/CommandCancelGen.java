/*
 * Stops the server's world generation, failing with an error when no generation is running.
 */
package server.command.commands;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.RunException;

public class CommandCancelGen extends Command
{
	public CommandCancelGen()
	{
		super("cancelgen");
	}
	
	public void exec(CommandEnvironment env, Executor exec)
	{
		// Checked first so the command reports an error instead of cancelling nothing and still
		// logging success.
		if (!env.getServer().isGenerating()) throw new RunException("Welt wird nicht generiert");
		env.getServer().cancelGeneration();
		exec.log("Generation abgebrochen");
	}
}
