/*
 * Teleports entities to a given vector, optionally setting their rotation, and offers a static
 * helper that moves a block position to a free spot. exec keeps each entity's own yaw or pitch
 * when that argument is omitted and returns how many entities were moved.
 */
package server.command.commands;

import common.util.ExtMath;
import common.util.LocalPos;
import common.util.Vec3;

import java.util.List;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.UserPolicy;
import server.entity.Entity;
import server.world.World;

public class CommandTele extends Command
{
	public CommandTele()
	{
		super("tele");
		this.addVector("position", false, true);
		// Yaw and pitch are registered between setParamsOptional and setParamsRequired, so exec
		// receives them as nullable Double.
		this.setParamsOptional();
		this.addYaw("yaw", false);
		this.addPitch("pitch", false);
		this.setParamsRequired();
		this.addEntityList("entities", 'e', true, UserPolicy.EVERYONE);
	}

	public Object exec(CommandEnvironment env, Executor exec, Vec3 position, Double yaw, Double pitch, List<Entity> entities)
	{
		for (Entity entity : entities)
		{
			entity.teleport(position.x, position.y, position.z, (yaw == null) ? entity.rotYaw : yaw.floatValue(), (pitch == null) ? entity.rotPitch : pitch.floatValue());
			exec.log("%s nach %d, %d, %d teleportiert", entity.getRawName(), ExtMath.floord(position.x), ExtMath.floord(position.y), ExtMath.floord(position.z));
		}

		return entities.size();
	}

	/**
	 * Clamps a negative y to 0. Then it climbs out of blocking or liquid blocks up to y 511, or
	 * else descends to the first such block and steps one up. For example, free air at y 70 over
	 * solid ground at 64 yields 65, and with nothing below the result is y 1.
	 */
	public static LocalPos adjust(World world, LocalPos pos)
	{
		pos = (pos.getY() < 0) ? new LocalPos(pos.getX(), 0, pos.getZ()) : pos;

		if (world.getState(pos).getBlock().isBlocking() || world.getState(pos).getBlock().isLiquid())
		{
            while ((world.getState(pos).getBlock().isBlocking() || world.getState(pos).getBlock().isLiquid()) && pos.getY() < 511)
                pos = pos.up();
		}
        else
		{
            while (!world.getState(pos).getBlock().isBlocking() && !world.getState(pos).getBlock().isLiquid() && pos.getY() > 0)
                pos = pos.down();
            pos = pos.up();
		}

		return pos;
	}
}
