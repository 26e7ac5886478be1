/*
 * Sets the alignment of a player entity and logs the change using the alignment's display text.
 */
package server.command.commands;

import common.data.Alignment;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.UserPolicy;
import server.entity.living.Living;

public class CommandAlign extends Command
{
	public CommandAlign()
	{
		super("align");
		this.addEnum("alignment", Alignment.class, Alignment.values());
		// The boolean true is passed here as in the other commands with a player argument, and
		// EVERYONE puts no restriction on the target.
		this.addPlayerEntity("player", true, UserPolicy.EVERYONE);
	}
	
	public void exec(CommandEnvironment env, Executor exec, Alignment alignment, Living player)
	{
		player.setAlignment(alignment);
		exec.log("Ausrichtung von %s auf %s gesetzt", player.getRawName(), alignment.display);
	}
}
