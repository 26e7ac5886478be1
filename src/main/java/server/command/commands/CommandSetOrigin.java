/*
 * Moves the world's origin to a given X/Z position. It logs the new origin and the previous one,
 * which is read before the update so the message can show it.
 */
package server.command.commands;

import common.util.LocalPos;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;

public class CommandSetOrigin extends Command {
	public CommandSetOrigin() {
		super("setorigin");
		addLocalPosXZ("position", true);
	}

	public void exec(CommandEnvironment env, Executor exec, LocalPos position) {
		LocalPos pos = env.getWorld().getOrigin();
		env.getWorld().setOrigin(position);
		exec.log("Ursprungspunkt auf %d, %d gesetzt (von %d, %d)", position.getX(), position.getZ(), pos.getX(), pos.getZ());
	}
}
