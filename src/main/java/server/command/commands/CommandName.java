/*
 * Sets a player's display name, which is limited to 32 characters matching Constants.VALID_STRING.
 * The log shows the raw name read before the change and the raw name read back after it.
 */
package server.command.commands;

import common.data.Constants;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.UserPolicy;
import server.entity.living.Living;

public class CommandName extends Command {
	public CommandName() {
		super("name");

		addString("name", false, null, 32, Constants.VALID_STRING);
		addPlayerEntity("player", true, UserPolicy.EVERYONE);
	}

	public void exec(CommandEnvironment env, Executor exec, String name, Living player) {
		String old = player.getRawName();

		player.setDisplayName(name);

		exec.log("Name von %s auf %s gesetzt", old, player.getRawName());
	}
}
