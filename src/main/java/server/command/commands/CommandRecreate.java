/*
 * Defines recreate, which replaces the world with a new dimension copied from a named preset and
 * given a new seed. The seed comes from the -s text, parsed as a number or else hashed, or is
 * random when -s is absent. Generation runs in the background, and all players and the executor
 * are told when it starts and when it finishes.
 */
package server.command.commands;

import common.data.Color;
import common.util.Pair;
import common.util.Random;

import java.util.List;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.RunException;
import server.dimension.Dimension;
import server.init.Presets;
import server.network.Player;

public class CommandRecreate extends Command {

	public CommandRecreate() {
		super("recreate");
		List<Pair<String, Dimension>> presets = Presets.getPresets();
		String[] names = new String[presets.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = presets.get(i).first().replace(' ', '_').replace('\'', '_').toLowerCase();
		addString("preset", false, names);
		setParamsOptional();
		addString("seed", 's', false);
	}

	public void exec(CommandEnvironment env, Executor exec, String preset, String seed) {
		env.requireNotGenerating();
		Dimension prs = null;
		String display = null;
		for (Pair<String, Dimension> pr : Presets.getPresets()) {
			// Matching uses the same substitution but ignores case, so any spelling of a
			// completion name finds its preset.
			if (preset.equalsIgnoreCase(pr.first().replace(' ', '_').replace('\'', '_'))) {
				prs = pr.second();
				display = pr.first();
				break;
			}
		}
		if (prs == null)
			throw new RunException("Unbekannte Vorlage '%s'", preset);
		Dimension dim = new Dimension();
		// The preset's settings are copied into a new Dimension, which then gets its own seed.
		prs.copy(dim);
		if (seed != null) {
			long nseed = 0L;
			try {
				// A numeric seed such as 12345 is used as is; any other text is hashed, mixed with
				// a fixed constant and fed to Random, whose first long becomes the seed.
				nseed = Long.parseLong(seed);
			} catch (NumberFormatException e) {
				Random rand = new Random();
				rand.setSeed(seed.hashCode() ^ 0x5C85B920CB18EB78L);
				nseed = rand.longv();
			}
			dim.setSeed(nseed);
		} else
			dim.setSeed(new Random().longv());
		dim.initCreated();
		// The callback runs after generation; a player executor is looked up again by user name,
		// and nothing is logged if getPlayer returns null.
		env.getServer().setDimension(dim, true, () -> {
			for (Player player : env.getServer().getPlayers())
				player.addHotbar(Color.YELLOW + "Die Welt wurde generiert");
			Executor log = exec.isPlayer() ? env.getServer().getPlayer(((Player) exec).getUser()) : exec;
			if (log != null)
				log.log("Welt wurde generiert");
		});
		// This notice goes out right after setDimension returns, before generation has finished.
		for (Player player : env.getServer().getPlayers())
			player.addHotbar(Color.YELLOW + "Es wird eine neue Welt generiert ...");
		exec.log("Welt wurde in Vorlage '%s' ge\u00e4ndert, generiere ...", display);
	}

}
