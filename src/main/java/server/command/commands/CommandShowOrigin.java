/*
 * Logs the current world's origin X and Z coordinates. It takes no arguments and returns nothing.
 */
package server.command.commands;

import common.util.LocalPos;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;

public class CommandShowOrigin extends Command {
	public CommandShowOrigin() {
		super("showorigin");
	}

	public void exec(CommandEnvironment env, Executor exec) {
		LocalPos pos = env.getWorld().getOrigin();
		exec.log("Ursprungspunkt ist %d, %d", pos.getX(), pos.getZ());
	}
}
