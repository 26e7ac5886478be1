/*
 * Stops MIDI playback for each listed player by sending a play-MIDI packet built with no
 * arguments. It then logs how many players received it.
 */
package server.command.commands;

import java.util.List;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.UserPolicy;
import server.network.Player;
import server.packet.SPacketPlayMidi;

public class CommandStop extends Command {
	
	public CommandStop() {
		super("stop");
		addPlayerList("players", true, UserPolicy.EVERYONE);
	}

	public void exec(CommandEnvironment env, Executor exec, List<Player> players) {
		// One packet instance is built once and sent to every listed player.
		SPacketPlayMidi packet = new SPacketPlayMidi();
		
		for (Player player : players)
			player.sendPacket(packet);
		
		exec.log("MIDI-Wiedergabe von %d Spielern gestoppt", players.size());
	}
}
