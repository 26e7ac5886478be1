/*
 * Sets or removes a player entity's description and resends the character over the connection so
 * the change is sent to the client.
 */
package server.command.commands;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.UserPolicy;
import server.entity.living.Living;

public class CommandDescription extends Command
{
	public CommandDescription()
	{
		super("description");
		// The first boolean is true here, and 4096 is passed among the other limits.
		this.addString("description", true, null, 4096, null);
		this.addPlayerEntity("player", true, UserPolicy.EVERYONE);
	}
	
	public void exec(CommandEnvironment env, Executor exec, String description, Living player)
	{
		// An empty string is stored as null, so an empty argument removes the description instead
		// of storing blank text.
		player.node.setDescription(description.isEmpty() ? null : description);
		player.connection.sendCurrentCharacter();
		exec.log("Beschreibung von %s " + (description.isEmpty() ? "entfernt" : "geändert"), player.getRawName());
	}
}
