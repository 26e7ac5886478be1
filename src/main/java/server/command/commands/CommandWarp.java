/*
 * Teleports entities to a named warp of the executor's world and returns how many were moved.
 */
package server.command.commands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.RunException;
import server.command.StringCompleter;
import server.command.UserPolicy;
import server.entity.Entity;
import server.world.Position;

public class CommandWarp extends Command
{
	public CommandWarp()
	{
		super("warp");
		this.addString("warp", true, new StringCompleter()
		{
			public Collection<String> complete(CommandEnvironment env, String last)
			{
				// Completion uses getWorldUnchecked and offers an empty list when no world is
				// available, so it still returns a collection in that case.
				return (env.getWorldUnchecked() == null) ? new ArrayList<String>() : env.getWorldUnchecked().getWarps().keySet();
			}
		});
		this.addEntityList("entities", 'e', true, UserPolicy.EVERYONE);
	}

	public Object exec(CommandEnvironment env, Executor exec, String warp, List<Entity> entities)
	{
        //get warp by name
        Position pos = env.getWorld().getWarps().get(warp);
		// An unknown warp name fails before any entity is moved.
		if (pos == null) throw new RunException("Warp \'%s\' existiert nicht", warp);

        // warp all entities
		for (Entity entity : entities)
		{
			entity.teleport(pos);
			exec.log("%s nach %d, %d, %d teleportiert", entity.getRawName(), (int)pos.x(), (int)pos.y(), (int)pos.z());
		}

		return entities.size();
	}
}
