/*
 * Reports the current world's dimension seed to the caller and returns it as the command's result
 * value.
 */
package server.command.commands;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.world.World;

public class CommandSeed extends Command {
	public CommandSeed() {
		super("seed");
	}

	public Object exec(CommandEnvironment env, Executor exec) {
		World world = env.getWorld();
		exec.log("Startwert: %d", world.dimension.getSeed());
		return world.dimension.getSeed();
	}
}
