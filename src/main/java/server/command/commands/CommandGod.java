/*
 * Turns god mode on or off for the listed players. Each player gets a feed message unless the
 * quiet flag is set, and the executor gets per-player and summary logs.
 */
package server.command.commands;

import common.data.Color;

import java.util.List;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.UserPolicy;
import server.effect.Effect;
import server.entity.living.Living;

public class CommandGod extends Command {
	public CommandGod() {
		super("god");

		addPlayerEntityList("players", true, UserPolicy.EVERYONE);

		setParamsOptional();
		addFlag("remove", 'r');
		addFlag("quiet", 'q');
	}

	public void exec(CommandEnvironment env, Executor exec, List<Living> players, boolean remove, boolean quiet) {
		// Without -r, an executor who targets only themselves toggles: removal is chosen if they
		// already have PUNCHING at amplifier 255. Because ?: binds more loosely than &&, any other
		// case leaves remove as given, so remove stays false.
		remove = remove || (!remove && exec.isPlayer() && players.size() == 1
				&& players.get(0).connection == exec ? players.get(0).hasEffect(Effect.PUNCHING)
						&& players.get(0).getEffect(Effect.PUNCHING).getAmplifier() == 255 : remove);

		for(Living player : players) {
			player.setGodMode(!remove);

			if(!quiet)
				player.connection.addFeed(
						!remove ? Color.GREEN + "Statuseffekte wurden hinzugefügt" : Color.RED + "Statuseffekte wurden"
								+ " entfernt");

			// The executor gets a per-player log when quiet is set or the target is someone else.
			// A player targeting themselves without quiet therefore sees only the feed message.
			if(quiet || player.connection != exec)
				exec.log("Statuseffekte " + (!remove ? "an %s gegeben" : "von %s entfernt"), player.getRawName());
		}

		if(players.size() > 1)
			exec.log("Statuseffekte " + (!remove ? "an %d Spieler gegeben" : "von %d Spielern entfernt"),
					players.size());
	}
}
