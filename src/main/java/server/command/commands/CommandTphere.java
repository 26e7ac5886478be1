/*
 * Teleports the listed entities to the executor's own position and returns how many were moved.
 */
package server.command.commands;

import java.util.List;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.RunException;
import server.command.UserPolicy;
import server.entity.Entity;
import server.world.Position;

public class CommandTphere extends Command
{
	public CommandTphere()
	{
		super("tphere");
		this.addEntityList("entities", false, UserPolicy.NOT_SELF);
	}

	public Object exec(CommandEnvironment env, Executor exec, List<Entity> entities)
	{
        //get executing
        Position pos = exec.getExecPos();
		// An executor that reports no position cannot use this command; the error is raised before
		// any entity is moved.
		if (pos == null) throw new RunException("Keine Position zum Teleportieren vorhanden");

        //teleport
    	for (Entity entity : entities)
		{
            entity.teleport(pos);
			// Logged coordinates are truncated by an int cast rather than floored.
			exec.log("%s nach %d, %d, %d teleportiert", entity.getRawName(), (int) pos.x(), (int) pos.y(), (int) pos.z());
		}

        return entities.size();
	}
}
