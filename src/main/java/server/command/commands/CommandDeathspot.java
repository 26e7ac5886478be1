/*
 * Teleports a list of entities to the last death position of a player, as stored in that player's
 * connection. Fails when the player has none; otherwise returns the number of entities moved.
 */
package server.command.commands;

import java.util.List;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.RunException;
import server.command.UserPolicy;
import server.entity.Entity;
import server.entity.living.Living;
import server.world.Position;

public class CommandDeathspot extends Command
{
	public CommandDeathspot()
	{
		super("deathspot");
		this.addPlayerEntity("player", true, UserPolicy.EVERYONE);
		this.addEntityList("entities", 'e', true, UserPolicy.EVERYONE);
	}
	
	public Object exec(CommandEnvironment env, Executor exec, Living player, List<Entity> entities)
	{
		Position pos = player.connection.getLastDeath();
		// Checked before the loop so nothing is teleported when no death position is recorded.
		if (pos == null) throw new RunException("%s hat keinen letzten Todespunkt", player.getRawName());
		for (Entity entity: entities)
		{
			entity.teleport(pos);
			// Coordinates are cast to int, which truncates toward zero: -0.7 is logged as 0.
			exec.log("%s zum Todespunkt von %s (%d, %d, %d) teleportiert",
					entity.getRawName(), player.getRawName(), (int)pos.x(), (int)pos.y(), (int)pos.z());
		}
		// Every entity in the list is counted, since each is teleported without a check.
		return entities.size();
	}
}
