/*
 * Saves all server data on demand and logs progress to the caller. When the message flag is set,
 * it also sends a red warning message packet through the server before the save and a green
 * confirmation after it.
 */
package server.command.commands;

import common.data.Color;
import common.data.ConsoleType;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.packet.SPacketMessage;

public class CommandSave extends Command {
	public CommandSave() {
		super("save");
		setParamsOptional();
		addFlag("message", 'm');
	}

	public void exec(CommandEnvironment env, Executor exec, boolean message) {
		if (message)
			env.getServer().sendPacket(new SPacketMessage(Color.RED + "Speichere Serverdaten, der Server könnte kurz einfrieren", ConsoleType.FEED));
		
		exec.log(Color.ORANGE + "Speichere Welt und Daten ...");
		// The optional packets surround this call, so clients see the warning before any pause the
		// save causes.
		env.getServer().save();
		exec.log(Color.DARK_GREEN + "Alle Serverdaten wurden gespeichert");
		
		if (message)
			env.getServer().sendPacket(new SPacketMessage(Color.GREEN + "Die Serverdaten wurden gespeichert", ConsoleType.FEED));
	}
}
