/*
 * Looks up a named warp in the current world and logs its coordinates with two decimals, plus yaw
 * and pitch with one. It fails when the name is unknown.
 */
package server.command.commands;

import java.util.ArrayList;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.RunException;
import server.world.Position;

public class CommandShowwarp extends Command {
	public CommandShowwarp() {
		super("showwarp");
		// Completion offers the current world's warp names, or an empty list when
		// getWorldUnchecked gives no world.
		addString("warp", false, (env, last) -> env.getWorldUnchecked() == null ? new ArrayList<>()
				: env.getWorldUnchecked().getWarps().keySet());
	}

	public void exec(CommandEnvironment env, Executor exec, String warp) {
		if (!env.getWorld().getWarps().containsKey(warp))
			throw new RunException("Warp '%s' existiert nicht", warp);

		Position pos = env.getWorld().getWarps().get(warp);
		exec.log("Warp %s ist bei %.2f, %.2f, %.2f [%.1f, %.1f]", warp, pos.x, pos.y, pos.z, pos.yaw(),
				pos.pitch());
	}
}
