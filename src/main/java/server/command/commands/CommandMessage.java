/*
 * Sends a text message to the clients through the server's sendPacket, with a console type that
 * defaults to CHAT. The executor gets no log.
 */
package server.command.commands;

import common.data.ConsoleType;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.packet.SPacketMessage;

public class CommandMessage extends Command {
	public CommandMessage() {
		super("message");

		addString("message", false);

		setParamsOptional();
		addEnum("type", 't', ConsoleType.CHAT, ConsoleType.class, ConsoleType.values());
	}

	public void exec(CommandEnvironment env, Executor exec, String message, ConsoleType type) {
		env.getServer().sendPacket(new SPacketMessage(message, type));
	}
}
