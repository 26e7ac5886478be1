/*
 * Removes a named warp from the current world's warp map and logs where it was. The completer
 * lists the world's warp names, or nothing when there is no world.
 */
package server.command.commands;

import common.util.ExtMath;

import java.util.ArrayList;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.RunException;
import server.world.Position;

public class CommandDelwarp extends Command
{
	public CommandDelwarp()
	{
		super("delwarp");
		// Completion uses getWorldUnchecked and returns an empty list when it is null, while exec
		// calls getWorld.
		this.addString("warp", false, (env, last) -> env.getWorldUnchecked() == null ? new ArrayList<>() : env.getWorldUnchecked().getWarps().keySet());
	}
	
	public void exec(CommandEnvironment env, Executor exec, String warp)
	{
		// The key is checked first so a missing warp gives a clear error, not a failure on the
		// result of remove.
		if (!env.getWorld().getWarps().containsKey(warp)) throw new RunException("Warp '%s' existiert nicht", warp);
		Position pos = env.getWorld().getWarps().remove(warp);
		// Coordinates go through ExtMath.floord, not an int cast, before logging.
		exec.log("Warp %s bei %d, %d, %d entfernt", warp, ExtMath.floord(pos.x), ExtMath.floord(pos.y), ExtMath.floord(pos.z));
	}
}
