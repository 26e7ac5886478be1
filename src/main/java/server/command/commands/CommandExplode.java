/*
 * Triggers an explosion at a given position with a radius of 1 to 1024 blocks, defaulting to 4. It
 * uses either the world's ticked explosion, which takes only position and radius, or the immediate
 * explosion with options for fire, block breaking and an alternate sound. The executor then gets
 * the position as block coordinates.
 */
package server.command.commands;

import common.util.ExtMath;
import common.util.Vec3;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.RunException;

public class CommandExplode extends Command {
	public CommandExplode() {
		super("explode");

		addVector("position", true, false);

		setParamsOptional();
		addInt("radius", 'r', 1, 1024, 4);
		addFlag("ticked", 't');
		addFlag("fire", 'f');
		addFlag("noblocks", 'n');
		addFlag("altsound", 'a');
	}

	public void exec(CommandEnvironment env, Executor exec, Vec3 pos, int radius, boolean ticked, boolean fire,
			boolean noblocks, boolean altsound) {
		// This is checked before anything happens, so a ticked explosion combined with any other
		// flag causes no effect at all.
		if(ticked && (fire || noblocks || altsound))
			throw new RunException("Bei Verwendung einer getickten Explosion können nur Position und Radius angegeben "
					+ "werden");

		if(ticked)
			env.getWorld().explodeTicked(null, pos.x, pos.y, pos.z, radius);
		else
			env.getWorld().explode(null, null, pos.x, pos.y, pos.z, radius, fire, !noblocks, altsound);

		// The coordinates are floored for the message, so -0.5 shows as -1.
		exec.log("Explosion bei %d, %d, %d erzeugt", ExtMath.floord(pos.x), ExtMath.floord(pos.y),
				ExtMath.floord(pos.z));
	}
}
