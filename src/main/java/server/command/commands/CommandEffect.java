/*
 * Sends one particle packet of the chosen type at a position to each player in a list; nothing is
 * logged.
 */
package server.command.commands;

import common.data.ParticleType;
import common.util.Vec3;

import java.util.List;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.UserPolicy;
import server.network.Player;
import server.packet.SPacketParticles;

public class CommandEffect extends Command
{
	public CommandEffect()
	{
		super("effect");
		this.addPlayerList("players", false, UserPolicy.EVERYONE);
		this.addEnum("particle", ParticleType.class, ParticleType.VALUES);
		this.addVector("position", true, false);
	}
	
	public void exec(CommandEnvironment env, Executor exec, List<Player> players, ParticleType type, Vec3 pos)
	{
		for (Player player: players)
		{
			// The position is narrowed to float for the packet; the last argument is always 0.
			player.sendPacket(new SPacketParticles(type, (float)pos.x, (float)pos.y, (float)pos.z, 0));
		}
	}
}
