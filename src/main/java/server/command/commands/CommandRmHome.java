/*
 * Defines rmhome, which clears the spawn point stored in each player's node, logging the old
 * coordinates or that none was set.
 */
package server.command.commands;

import common.util.LocalPos;

import java.util.List;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.UserPolicy;
import server.entity.living.Living;

public class CommandRmHome extends Command {

	public CommandRmHome() {
		super("rmhome");
		addPlayerEntityList("players", 'p', true, UserPolicy.EVERYONE);
	}

	/*
	 * Löscht den Einstiegspunkt der Spieler
	 */
	public Object exec(CommandEnvironment env, Executor exec, List<Living> entities) {
		for (Living entity : entities) {
			// The old position is read before clearing so it can be logged.
			LocalPos pos = entity.node.getSpawnPoint();
			if (pos != null) {
				entity.node.setSpawnPoint(null);
				exec.log("Einstiegspunkt von %s entfernt (war %d, %d, %d)", entity.getRawName(), pos.getX(), pos.getY(), pos.getZ());
			} else
				exec.log("%s hatte keinen Einstiegspunkt gesetzt", entity.getRawName());
		}
		// Returns the list size, so players without a spawn point are counted too.
		return entities.size();
	}
	
}
