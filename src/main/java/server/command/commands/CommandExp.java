/*
 * Shows, resets or adds experience for each listed player. With neither points nor reset it only
 * reports level, bar progress and total. Reset sets the experience to the given points, or to zero
 * when no points are given. Otherwise the points are added. A combined summary follows when more
 * than one player is affected.
 */
package server.command.commands;

import java.util.List;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.UserPolicy;
import server.entity.living.Living;

public class CommandExp extends Command {
	public CommandExp() {
		super("exp");

		setParamsOptional();
		addInt("points", 1, Integer.MAX_VALUE);
		addFlag("reset", 'r');

		setParamsRequired();
		addPlayerEntityList("players", 'p', true, UserPolicy.EVERYONE);
	}

	public void exec(CommandEnvironment env, Executor exec, Integer points, boolean reset, List<Living> players) {
		for(Living player : players) {
			// This is query mode. Bar progress is the cap times the fractional progress, truncated
			// to int: a cap of 40 at 0.5 shows 20/40.
			if(points == null && !reset) {
				exec.log("Erfahrung von %s: Level %d, %d/%d (%d Punkte)", player.getRawName(),
						player.experienceLevel, (int) (player.xpBarCap() * player.experience), player.xpBarCap(),
						player.experienceTotal);
				continue;
			}

			if(reset) {
				// The log reads experienceTotal and experienceLevel after setExperience, so it
				// reports the values the player ends up with.
				player.setExperience(points == null ? 0 : points);
				exec.log("Erfahrung von %s "
						+ (points == null ? "zurückgesetzt" : "auf %d Punkte gesetzt (Level %d)"),
						player.getRawName(), player.experienceTotal, player.experienceLevel);
				continue;
			}

			// The old level is kept so that the message mentions the new level only when adding
			// the points changed it.
			int level = player.experienceLevel;

			player.addExperience(points);

			exec.log("%d Erfahrungspunkte an %s gegeben"
					+ (player.experienceLevel != level ? ", ist jetzt Level %d" : ""), points,
					player.getRawName(), player.experienceLevel);
		}

		// The summary appears only for several players and never in query mode. For example, 50
		// points given to 3 players report 150 points in total.
		if(players.size() > 1) {
			if(reset)
				exec.log("Erfahrung von %d Spielern " + (points == null ? "zurückgesetzt" : "auf %d Punkte gesetzt"),
						players.size(), points);
			else if(points != null)
				exec.log("%d Erfahrungspunkte an %d Spieler gegeben", points * players.size(), players.size());
		}
	}
}
