/*
 * Writes a player entity's appearance as one text line: name, a list of its parts with their
 * colours and offsets, alignment and height. Each part contributes its texture, one hex colour per
 * colour slot, and a position value for each axis it can move on.
 */
package server.command.commands;

import common.assets.PartInfo;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.UserPolicy;
import server.entity.living.Living;

public class CommandDumpChar extends Command
{
	public CommandDumpChar()
	{
		super("dumpchar");
		this.addPlayerEntity("player", true, UserPolicy.EVERYONE);
	}
	
	public void exec(CommandEnvironment env, Executor exec, Living player)
	{
		StringBuilder parts = new StringBuilder();
		for (PartInfo part: player.parts.values())
		{
			// The separator is added before every part except the first, so there is no trailing
			// comma.
			if (!parts.isEmpty()) parts.append(", ");
			parts.append("Parts." + part.part.texture);
			for (int z = 0; z < part.part.colors; z++)
			{
				// Slots with an alpha mask print 8 hex digits (alpha included), others 6; for
				// example colour 0xff00 prints as 0x00ff00.
				parts.append(String.format(", 0x%0" + (part.part.alphaMask[z] ? 8 : 6) + "x", part.colors[z]));
			}
			if (part.part.moveableX) parts.append(", " + part.xPos);
			if (part.part.moveableY) parts.append(", " + part.yPos);
			if (part.part.moveableZ) parts.append(", " + part.zPos);
		}
		// Height is multiplied by 100 and rounded by adding 0.5 before truncation: 1.756 gives
		// 176.1, logged as 176.
		exec.log("\"%s\", list(%s), Alignment.%s, %d", player.getRawName(), parts.toString(),
				player.getAlignment().name(), (int)(player.getHeight() * 100f + 0.5f));
	}
}
