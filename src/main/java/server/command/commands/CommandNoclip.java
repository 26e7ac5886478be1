/*
 * Defines the noclip command, which turns NoClip on for the given players, or off with -r, tells
 * each changed player through a feed message unless -q is set, and logs per player and a total
 * when more than one changed.
 */
package server.command.commands;

import common.data.Color;

import java.util.List;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.UserPolicy;
import server.entity.living.Living;

public class CommandNoclip extends Command {

	public CommandNoclip() {
		super("noclip");
		addPlayerEntityList("players", true, UserPolicy.EVERYONE);
		setParamsOptional();
		addFlag("remove", 'r');
		addFlag("quiet", 'q');
	}

	public void exec(CommandEnvironment env, Executor exec, List<Living> players, boolean remove, boolean quiet) {
		int done = 0;
		// Ohne -r schaltet ein Spieler, der nur sich selbst angibt, NoClip um
		remove = !remove && exec.isPlayer() && players.size() == 1 && players.get(0).connection == exec ? players.get(0).noclip : remove;
		for (Living player : players) {
			// Players already in the target state are skipped and not counted.
			if (player.noclip == !remove)
				continue;
			player.setNoclip(!remove);
			if (!quiet)
				player.connection.addFeed((!remove ? Color.GREEN : Color.RED) + "NoClip wurde " + (!remove ? "eingeschaltet" : "ausgeschaltet"));
			// The executor gets a per-player log only when the feed was suppressed or the player
			// is someone else, so he is not told twice.
			if (quiet || player.connection != exec)
				exec.log("NoClip f\u00fcr %s " + (!remove ? "eingeschaltet" : "ausgeschaltet"), player.getRawName());
			done++;
		}
		if (done > 1)
			exec.log("NoClip von %d Spielern " + (!remove ? "eingeschaltet" : "ausgeschaltet"), done);
	}
	
}
