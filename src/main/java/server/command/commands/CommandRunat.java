/*
 * Defines the @ command, which runs a command once at each living entity's position, using the
 * caller as executor with its exec position set only for that run.
 */
package server.command.commands;

import java.util.List;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.UserPolicy;
import server.entity.Entity;

public class CommandRunat extends Command {

	public CommandRunat() {
		super("@");
		addEntityList("entities", false, UserPolicy.NOT_SELF);
		addString("command", false);
	}

	public Object exec(CommandEnvironment env, Executor exec, List<Entity> entities, String command) {
		int done = 0;
		for (Entity entity : entities) {
			// Dead entities are skipped and not counted.
			if (!entity.isEntityAlive())
				continue;
			try {
				// The position is cleared in finally, even when the command throws.
				exec.setExecPos(entity.getPos());
				env.execute(command, exec);
			} finally {
				exec.setExecPos(null);
			}
			done++;
		}
		if (done > 1)
			exec.log("Befehl bei %d Objekten ausgef\u00fchrt", done);
		return done;
	}
	
}
