/*
 * Logs the spawn point of each listed player entity, or a note that none is set when the point is
 * null. Returns the number of entities examined.
 */
package server.command.commands;

import common.util.LocalPos;

import java.util.List;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.UserPolicy;
import server.entity.living.Living;

public class CommandShowHome extends Command {
	public CommandShowHome() {
		super("showhome");
		addPlayerEntityList("players", 'p', true, UserPolicy.EVERYONE);
	}

	public Object exec(CommandEnvironment env, Executor exec, List<Living> entities) {
		for (Living entity : entities) {
			LocalPos pos = entity.node.getSpawnPoint();

			// A null spawn point means none was ever set, as opposed to one at the coordinate
			// origin.
			if (pos != null)
				exec.log("Einstiegspunkt von %s ist %d, %d, %d", entity.getRawName(), pos.getX(), pos.getY(), pos.getZ());
			else
				exec.log("%s hat keinen Einstiegspunkt gesetzt", entity.getRawName());
		}

		return entities.size();
	}
}
