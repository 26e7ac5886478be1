/*
 * Defines offlinetp, which looks up the stored position of an offline user by name and teleports
 * each given entity there, logging the coordinates.
 */
package server.command.commands;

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

public class CommandOfflinetp extends Command {

	public CommandOfflinetp() {
		super("offlinetp");
		// Completion offers the server's list of offline names.
		addString("user", false, new StringCompleter() {

			@Override
			public Collection<String> complete(CommandEnvironment env, String last) {
				return env.getServer().getOfflineNames();
			}
			
		});
		addEntityList("entities", 'e', true, UserPolicy.EVERYONE);
	}

	public Object exec(CommandEnvironment env, Executor exec, String user, List<Entity> entities) {
		Position pos = env.getServer().getOfflinePosition(user);
		// An unknown name aborts before any entity is moved.
		if (pos == null)
			throw new RunException("Offline-Spieler '%s' konnte nicht gefunden werden", user);
		for (Entity entity : entities) {
			entity.teleport(pos);
			// The casts truncate toward zero, e.g. -3.7 is logged as -3.
			exec.log("%s nach %d, %d, %d teleportiert", entity.getRawName(), (int) pos.x(), (int) pos.y(), (int) pos.z());
		}
		// Returns how many entities were teleported.
		return entities.size();
	}
	
}
