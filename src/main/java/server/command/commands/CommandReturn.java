/*
 * Defines return: for each player it reads the last teleport position stored on the connection and
 * teleports there, logging truncated coordinates.
 */
package server.command.commands;

import java.util.List;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.UserPolicy;
import server.entity.living.Living;
import server.world.Position;

public class CommandReturn extends Command {

	public CommandReturn() {
		super("return");
		addPlayerEntityList("players", 'p', true, UserPolicy.EVERYONE);
	}

	/*
	 * Teleportiert Spieler zum zuletzt gespeicherten Teleportpunkt
	 */
	public Object exec(CommandEnvironment env, Executor exec, List<Living> players) {
		int done = 0;
		for (Living player : players) {
			Position pos = player.connection.getLastTeleport();
			// Players with no stored position are skipped without a message and not counted.
			if (pos == null)
				continue;
			player.teleport(pos);
			exec.log("%s zum letzten Punkt (%d, %d, %d) teleportiert", player.getRawName(), (int) pos.x(), (int) pos.y(), (int) pos.z());
			done++;
		}
		// Counts only the players actually moved, which can be fewer than were listed.
		return done;
	}
	
}
