/*
 * Defines players, which logs how many players are online and one line per player with the user
 * name, the present entity's name or a placeholder, and, with -c, the entity's coordinates.
 */
package server.command.commands;

import common.data.Color;
import common.util.ExtMath;

import java.util.List;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.entity.living.Living;
import server.network.Player;

public class CommandPlayers extends Command {

	public CommandPlayers() {
		super("players");
		setParamsOptional();
		addFlag("coords", 'c');
	}

	public void exec(CommandEnvironment env, Executor exec, boolean coords) {
		List<Player> players = env.getServer().getPlayers();
		// An empty server gets a single message and no count.
		if (players.isEmpty()) {
			exec.log(Color.DARK_GRAY + "Es sind keine Spieler online");
			return;
		}
		// Picks the singular verb for exactly one player.
		exec.log(Color.GREEN + "Es " + (players.size() == 1 ? "ist" : "sind") + " " + Color.YELLOW + "%d" + Color.GREEN + " Spieler online", players.size());
		for (Player player : players) {
			Living entity = player.getPresentEntity();
			// The coordinate part enters the format only when -c is set and an entity exists;
			// otherwise the three trailing arguments are left unused by the format.
			exec.log(Color.NEON + "%s" + Color.GRAY + ": '%s" + Color.GRAY + "'" + (coords && entity != null ? " [" + Color.ORANGE + "%d, %d, %d" + Color.GRAY + "]" : ""), player.getUser(), entity == null ? Color.DARK_GRAY + "<->" : Color.ACID + entity.getRawName(), entity == null ? null : ExtMath.floord(entity.posX), entity == null ? null : ExtMath.floord(entity.posY), entity == null ? null : ExtMath.floord(entity.posZ));
		}
	}
	
}
