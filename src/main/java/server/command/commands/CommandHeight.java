/*
 * Sets a player's height from centimeters in the range 20 to 1000, scaled to a factor by 0.01, so
 * 180 becomes 1.8, and logs the value in centimeters.
 */
package server.command.commands;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.UserPolicy;
import server.entity.living.Living;

public class CommandHeight extends Command {
	public CommandHeight() {
		super("height");

		addInt("height", 20, 1000);

		addPlayerEntity("player", true, UserPolicy.EVERYONE);
	}

	public void exec(CommandEnvironment env, Executor exec, int height, Living player) {
		player.setHeight(height * 0.01f);

		exec.log("Größe von %s auf %d cm gesetzt", player.getRawName(), height);
	}
}
