/*
 * Defines reset, which regenerates the current world from a copy of its own dimension settings and
 * notifies all players before and after.
 */
package server.command.commands;

import common.data.Color;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.dimension.Dimension;
import server.network.Player;
import server.world.World;

public class CommandReset extends Command {

	public CommandReset() {
		super("reset");
	}

	public void exec(CommandEnvironment env, Executor exec) {
		World world = env.getWorld();
		Dimension dim = new Dimension();
		world.dimension.copy(dim);
		dim.initCreated();
		// Generation runs in the background; in the callback a player executor is looked up again
		// by user name and gets the message only if found, while any other executor is used
		// directly.
		env.getServer().setDimension(dim, true, () -> {
			for (Player player : env.getServer().getPlayers())
				player.addHotbar(Color.ORANGE + "Die Welt wurde zur\u00fcckgesetzt");
			Executor log = exec.isPlayer() ? env.getServer().getPlayer(((Player) exec).getUser()) : exec;
			if (log != null)
				log.log("Welt wurde zur\u00fcckgesetzt");
		});
		// Sent right after setDimension returns, before the reset completes.
		for (Player player : env.getServer().getPlayers())
			player.addHotbar(Color.ORANGE + "Die Welt wird zur\u00fcckgesetzt ...");
		exec.log("Welt wird im Hintergrund zur\u00fcckgesetzt ...");
	}
	
}
