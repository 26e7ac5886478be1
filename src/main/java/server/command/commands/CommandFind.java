/*
 * Reports the block position of each living entity in the list, together with a clickable "tp #id"
 * command, and returns how many were reported.
 */
package server.command.commands;

import common.util.LocalPos;

import java.util.List;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.UserPolicy;
import server.entity.Entity;

public class CommandFind extends Command {
	public CommandFind() {
		super("find");

		addEntityList("entities", false, UserPolicy.EVERYONE);
	}

	public Object exec(CommandEnvironment env, Executor exec, List<Entity> entities) {
		int done = 0;

		for(Entity entity : entities) {
			// Dead entities are neither logged nor counted.
			if(entity.isEntityAlive()) {
				LocalPos pos = entity.getPosition();
				exec.log("%s bei %d, %d, %d gefunden %s", entity.getRawName(), pos.getX(), pos.getY(), pos.getZ(),
						asCommand(null, "tp #%d", entity.getId()));
				done++;
			}
		}

		// A summary line appears only when more than one entity was found. The count is returned
		// even when it is zero.
		if(done > 1)
			exec.log("%d Objekte gefunden", done);

		return done;
	}
}
