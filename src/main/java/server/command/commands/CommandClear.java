/*
 * Clears the inventory of each entity in a list, logs each one, and returns how many were
 * processed.
 */
package server.command.commands;

import java.util.List;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.UserPolicy;
import server.entity.living.Living;

public class CommandClear extends Command
{
	public CommandClear()
	{
		super("clear");
		this.addLivingEntityList("entities", true, UserPolicy.EVERYONE);
	}
	
	public Object exec(CommandEnvironment env, Executor exec, List<Living> entities)
	{
		int done = 0;
		for (Living entity: entities)
		{
			entity.clear();
			// Players only get clear(); other living entities also have their held item cleared.
			if (!entity.isPlayer()) entity.clearHeldItem();
			exec.log("Inventar von %s gelöscht", entity.getRawName());
			done++;
		}
		// The total is logged only for more than one entity, since single entities already have
		// their own line.
		if (done > 1) exec.log("Inventar von %d Objekten gelöscht", done);
		return done;
	}
}
