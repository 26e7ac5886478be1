/*
 * Logs the executor's world age as the world time times 50000, formatted by Log.str_time.
 */
package server.command.commands;

import common.log.Log;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;

public class CommandWorldAge extends Command
{
	public CommandWorldAge()
	{
		super("worldage");
	}

	public void exec(CommandEnvironment env, Executor exec)
	{
		// The time is cast to long before the multiply, so large world times do not overflow int.
		exec.log("Alter der Welt: %s", Log.str_time((long)env.getWorld().getTime() * 50000L));
	}
}
