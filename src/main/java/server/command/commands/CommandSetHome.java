/*
 * Sets the spawn point of each listed player entity to one position. It logs the new point and any
 * previous one, and returns how many entities were updated.
 */
package server.command.commands;

import common.util.LocalPos;

import java.util.List;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.UserPolicy;
import server.entity.living.Living;

public class CommandSetHome extends Command {
	public CommandSetHome() {
		super("sethome");
		addLocalPos("position", true);
		addPlayerEntityList("players", 'p', true, UserPolicy.EVERYONE);
	}

	public Object exec(CommandEnvironment env, Executor exec, LocalPos position, List<Living> entities) {
		for (Living entity : entities) {
			// The previous point is read before it is overwritten, so it can be logged. When it is
			// null, the format has no placeholders for the three trailing zero arguments.
			LocalPos pos = entity.node.getSpawnPoint();
			entity.node.setSpawnPoint(position);
			exec.log("Einstiegspunkt von %s auf %d, %d, %d gesetzt" + (pos == null ? "" : " (von %d, %d, %d)"), entity.getRawName(), position.getX(), position.getY(), position.getZ(), pos == null ? 0 : pos.getX(), pos == null ? 0 : pos.getY(), pos == null ? 0 : pos.getZ());
		}

		return entities.size();
	}
}
