/*
 * Teleports a list of entities to the current position of a target entity and returns how many
 * were moved.
 */
package server.command.commands;

import java.util.List;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.UserPolicy;
import server.entity.Entity;
import server.world.Position;

public class CommandTp extends Command
{
	public CommandTp()
	{
		super("tp");
		this.addEntity("target", false, UserPolicy.NOT_SELF);
		this.addEntityList("entities", true, UserPolicy.EVERYONE);
	}

	public Object exec(CommandEnvironment env, Executor exec, Entity target, List<Entity> entities)
	{
        //get target position
        Position pos = target.getPos();

        //teleport entities
		for (Entity entity : entities)
		{
            entity.teleport(pos);
			// Coordinates are cast to int, which truncates toward zero, so -0.5 is shown as 0.
			exec.log("%s nach %d, %d, %d teleportiert", entity.getRawName(), (int) pos.x(), (int) pos.y(), (int) pos.z());
		}

        return entities.size();
	}
}
