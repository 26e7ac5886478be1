/*
 * Defines the nocam command: it takes one player entity and clears that player's camera by calling
 * unsetCamera on the entity's connection.
 */
package server.command.commands;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.UserPolicy;
import server.entity.living.Living;

public class CommandNocam extends Command {

	public CommandNocam() {
		super("nocam");
		addPlayerEntity("player", true, UserPolicy.EVERYONE);
	}

	public void exec(CommandEnvironment env, Executor exec, Living player) {
		player.connection.unsetCamera();
	}
	
}
