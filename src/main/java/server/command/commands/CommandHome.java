/*
 * Teleports each listed entity to the spawn point of one player and returns the number of entities
 * moved.
 */
package server.command.commands;

import common.util.LocalPos;

import java.util.List;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.RunException;
import server.command.UserPolicy;
import server.entity.Entity;
import server.entity.living.Living;

public class CommandHome extends Command {
	public CommandHome() {
		super("home");

		addPlayerEntity("player", 'p', true, UserPolicy.EVERYONE);
		addEntityList("entities", 'e', true, UserPolicy.EVERYONE);
	}

	public Object exec(CommandEnvironment env, Executor exec, Living player, List<Entity> entities) {
		/* get spawn position of player */

		LocalPos pos = player.node.getSpawnPoint();

		// This check runs before the loop, so no entity moves when the player has no spawn point.
		if(pos == null)
			throw new RunException("%s hat keinen Einstiegspunkt gesetzt", player.getRawName());

		// Each entity lands at the center of the spawn block (x and z plus 0.5) with both rotation
		// angles set to 0, and each move is logged.
		for(Entity entity : entities) {
			/* teleport */

			entity.teleport(pos.getX() + 0.5d, pos.getY(), pos.getZ() + 0.5d, 0, 0);
			exec.log("%s zum Einstiegspunkt von %s (%d, %d, %d) teleportiert", entity.getRawName(), player.getRawName(),
					pos.getX(), pos.getY(), pos.getZ());
		}

		return entities.size();
	}
}
