/*
 * Defines rename, which sets or clears the custom name of a player's item and logs only when the
 * shown name actually changed.
 */
package server.command.commands;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.UserPolicy;
import server.item.ItemStack;

public class CommandRename extends Command {

	public CommandRename() {
		super("rename");
		// The name is optional and arrives as null when omitted, which clears the name;
		// setParamsRequired makes the following item argument required again.
		setParamsOptional();
		addString("name", false, 1, 30, null);
		setParamsRequired();
		addPlayerItem("player", 'p', true, UserPolicy.EVERYONE);
	}

	/*
	 * Benennt einen Gegenstand des Spielers um  
	 */
	public void exec(CommandEnvironment env, Executor exec, String name, ItemStack stack) {
		String prev = stack.getDisplayName();
		if (name == null)
			stack.clearName();
		else
			stack.setName(name);
		// Compares display names, so renaming to the text already shown logs nothing.
		if (!prev.equals(stack.getDisplayName()))
			exec.log("Gegenstand '%s' wurde zu '%s' umbenannt", prev, stack.getDisplayName());
	}

}
