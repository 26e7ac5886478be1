/*
 * Wipes out the players and replaces the world. If the current world is not generating, each
 * player gets an exterminate packet, 30 explosion sounds scattered around them, and 5000 damage. A
 * fresh Dimension is then built from the DESTROYED preset and handed to the server with a
 * callback. The executor and all players are told right away that generation has started, and the
 * callback tells them again when it is done.
 */
package server.command.commands;

import common.data.Color;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.dimension.Dimension;
import server.entity.DamageSource;
import server.entity.living.Living;
import server.init.Presets;
import server.init.SoundsAll;
import server.network.Player;
import server.packet.SPacketExterminate;
import server.packet.SPacketSoundEffect;
import server.world.World;

public class CommandExterminatus extends Command {
	public CommandExterminatus() {
		super("exterminatus");
	}

	public void exec(CommandEnvironment env, Executor exec) {
		World world = env.requireNotGenerating();

		// If requireNotGenerating yields null, the player effects are skipped, but a new world is
		// still generated below.
		if(world != null) {
			/* send exterminatus packet */

			for(Living player : world.players) {
				player.connection.sendPacket(new SPacketExterminate());

				double x = player.posX;
				// The sounds are spread ±128 blocks horizontally around the player and ±4 blocks
				// around a height of sea level plus 4.
				double y = world.dimension.getSeaLevel() + 4;
				double z = player.posZ;

				for(int n = 0; n < 30; ++n)
					player.connection.sendPacket(new SPacketSoundEffect(SoundsAll.EXPLODE, (float) (x + world.rand
							.range(-128, 128)), (float) (y + world.rand.range(-4, 4)), (float) (z + world.rand
									.range(-128, 128)), 30f));

				player.attackEntityFrom(DamageSource.causeExterminatusDamage(null), 5000);
			}
		}

		/* generate new damned world */

		Dimension dim = new Dimension();
		// The preset is copied into an empty Dimension, and initCreated runs before the dimension
		// is passed to setDimension.
		Presets.DESTROYED.copy(dim);
		dim.initCreated();

		env.getServer().setDimension(dim, false, () -> {
			for(Player player : env.getServer().getPlayers())
				player.addHotbar(Color.RED + "Die Welt wurde generiert");

			// The callback runs later, so a player executor is looked up again through the server
			// by its user. If that lookup gives null, no completion message is logged.
			Executor log = exec.isPlayer() ? env.getServer().getPlayer(((Player) exec).getUser()) : exec;

			if(log != null)
				log.log(Color.CRIMSON + "Die Welt wurde vernichtet >:)-");
		});

		/* don't wait for callback to log to user */

		for(Player player : env.getServer().getPlayers())
			player.addHotbar(Color.RED + "Es wird eine neue Welt generiert ...");

		// This runs right after setDimension returns, independent of the callback.
		exec.log(Color.CRIMSON + "Die Welt wird im Hintergrund vernichtet >:)-");
	}
}
