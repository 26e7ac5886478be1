/*
 * Defines remove, which removes each given entity that is still alive, or kills it with -k, and
 * returns how many were affected.
 */
package server.command.commands;

import java.util.List;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.UserPolicy;
import server.entity.Entity;

public class CommandRemove extends Command {

	public CommandRemove() {
		super("remove");
		addEntityList("entities", true, UserPolicy.EVERYONE);
		setParamsOptional();
		addFlag("kill", 'k');
	}

	public Object exec(CommandEnvironment env, Executor exec, List<Entity> entities, boolean kill) {
		int done = 0;
		for (Entity entity : entities) {
			// Entities already dead are skipped and not counted.
			if (!entity.isEntityAlive())
				continue;
			// Players are always killed rather than just marked dead, even without -k.
			if (kill || entity.isPlayer())
				entity.kill();
			else
				entity.setDead();
			exec.log(kill ? "%s get\u00f6tet" : "%s entfernt", entity.getRawName());
			done++;
		}
		// A total is logged only when more than one entity was affected.
		if (done > 1)
			exec.log(kill ? "%d Objekte get\u00f6tet" : "%d Objekte entfernt", done);
		return done;
	}

}
