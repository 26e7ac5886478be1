/*
 * Lists the warps of the executor's world with their floored coordinates.
 */
package server.command.commands;

import common.data.Color;
import common.util.ExtMath;

import java.util.Map;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.world.Position;

public class CommandWarps extends Command
{
	public CommandWarps()
	{
		super("warps");
		this.setParamsOptional();
	}

	public void exec(CommandEnvironment env, Executor exec)
	{
        //get world warps
		Map<String, Position> warps = env.getWorld().getWarps();
		// With no warps a single notice is logged and the method returns before the header.
		if (warps.isEmpty())
		{
			exec.log(Color.DARK_GRAY + "Es sind keine Warps definiert");
			return;
		}

        //display warps
		exec.log(Color.GREEN + "Es " + (warps.size() == 1 ? "ist" : "sind") + " " + Color.YELLOW + "%d" + Color.GREEN + " Warp" + (warps.size() == 1 ? "" : "s") + " vorhanden", warps.size());
		for (Map.Entry<String, Position> warp : warps.entrySet())
		{
			Position pos = warp.getValue();
			// Each name goes through asCommand with the text "warp <name>", followed by
			// coordinates floored with ExtMath.floord.
			exec.log("%s %d, %d, %d", asCommand(Color.ORANGE, "warp %s", warp.getKey()), ExtMath.floord(pos.x), ExtMath.floord(pos.y), ExtMath.floord(pos.z));
		}
	}
}
