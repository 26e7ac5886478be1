/*
 * Clears the server's current dimension and tells every online player in the hotbar that the world
 * was deleted.
 */
package server.command.commands;

import common.data.Color;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.network.Player;

public class CommandDestroy extends Command
{
	public CommandDestroy()
	{
		super("destroy");
	}
	
	public void exec(CommandEnvironment env, Executor exec)
	{
		// The result is discarded; the checked accessor is called before the server's dimension is
		// cleared.
		env.getWorld();
		// Null dimension with false and a no-op callback; nothing has to run when the switch
		// completes.
		env.getServer().setDimension(null, false, () -> {});
		for (Player player: env.getServer().getPlayers())
		{
			player.addHotbar(Color.DARK_RED + "Die Welt wurde gelöscht");
		}
		exec.log("Welt wurde gelöscht");
	}
}
