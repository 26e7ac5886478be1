/*
 * Defines origin, which teleports each given entity above the world origin's column and returns
 * how many were moved.
 */
package server.command.commands;

import common.util.LocalPos;

import java.util.List;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.UserPolicy;
import server.entity.Entity;
import server.world.World;

public class CommandOrigin extends Command {

	public CommandOrigin() {
		super("origin");
		addEntityList("entities", 'e', true, UserPolicy.EVERYONE);
	}

	public Object exec(CommandEnvironment env, Executor exec, List<Entity> entities) {
		World world = env.getWorld();
		LocalPos origin = world.getOrigin();
		// Y is passed as 0 so only the origin's X and Z matter; the highest free position in that
		// column gives the landing height.
		LocalPos pos = world.getHighestFreePos(new LocalPos(origin.getX(), 0, origin.getZ()));
		for (Entity entity : entities) {
			// Adding 0.5 centers the entity on the block, e.g. block 10 gives 10.5; yaw and pitch
			// are reset to 0.
			entity.teleport(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0, 0);
			exec.log("%s zum Ursprungspunkt (%d, %d) teleportiert", entity.getRawName(), origin.getX(), origin.getZ());
		}
		return entities.size();
	}
	
}
