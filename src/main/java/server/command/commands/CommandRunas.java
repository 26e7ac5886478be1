/*
 * Defines the ~ command, which runs a command string as another player while that player's forced
 * executor points at the caller.
 */
package server.command.commands;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.UserPolicy;
import server.network.Player;

public class CommandRunas extends Command {

	public CommandRunas() {
		super("~");
		addPlayer("player", false, UserPolicy.NOT_SELF);
		addString("command", false);
	}
	
	/*
	 * Führt Befehl als Spieler aus
	 */
	public void exec(CommandEnvironment env, Executor exec, Player player, String command) {
		try {
			// The finally block clears the forced executor whether or not the command throws.
			player.setForcedExec(exec);
			env.execute(command, player);
		} finally {
			player.setForcedExec(null);
		}
	}
	
}
