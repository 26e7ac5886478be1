/*
 * Stores a named warp point, with position, yaw and pitch, in the current world's warp map. An
 * existing name is rejected unless the replace flag is set; in that case the old position is
 * logged and then overwritten.
 */
package server.command.commands;

import common.util.ExtMath;
import common.util.Vec3;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.RunException;
import server.world.Position;

public class CommandSetwarp extends Command {

	public CommandSetwarp() {
		super("setwarp");
		addString("warp", false);
		addVector("position", true, false);
		setParamsOptional();
		addYaw("yaw", true);
		addPitch("pitch", true);
		addFlag("replace", 'r');
	}

	public void exec(CommandEnvironment env, Executor exec, String warp, Vec3 position, Double yaw, Double pitch,
			boolean replace) {
		if (env.getWorld().getWarps().containsKey(warp)) {
			if (replace) {
				Position pos = env.getWorld().getWarps().get(warp);
				exec.log("Alte Position %d, %d, %d entfernt", ExtMath.floord(pos.x), ExtMath.floord(pos.y),
						ExtMath.floord(pos.z));
			} else
				throw new RunException("Warp '%s' existiert bereits", warp);
		}

		// A missing yaw or pitch is stored as 0. Putting under the same key replaces any earlier
		// entry, and the logged coordinates are passed through ExtMath.floord.
		env.getWorld().getWarps().put(warp, new Position(position.x, position.y, position.z,
				yaw == null ? 0.0f : yaw.floatValue(), pitch == null ? 0.0f : pitch.floatValue()));
		exec.log("Warp '%s' auf %d, %d, %d gesetzt", warp, ExtMath.floord(position.x), ExtMath.floord(position.y),
				ExtMath.floord(position.z));

	}

}
