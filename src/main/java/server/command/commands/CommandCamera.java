/*
 * Sets a player's camera through the player's connection from a position, yaw and pitch plus
 * options for radius, speed, camera type and a fixed flag. The trailing player flag is made
 * required again after the options, so the target is always resolved.
 */
package server.command.commands;

import common.data.CameraType;
import common.util.Vec3;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.UserPolicy;
import server.entity.living.Living;

public class CommandCamera extends Command
{
	public CommandCamera()
	{
		super("camera");
		this.addVector("position", true, true);
		this.addYaw("yaw", true);
		this.addPitch("pitch", true);
		this.setParamsOptional();
		// Radius bounded to 0 to 1024 with 256 as default; speed below is bounded to 0.1 to 10.0
		// with 1.0 as default.
		this.addInt("radius", 'r', 0, 1024, 256);
		this.addDouble("speed", 's', 0.1, 10.0, 1.0);
		this.addEnum("type", 't', CameraType.FREE, CameraType.class, CameraType.values());
		this.addFlag("fixed", 'f');
		// Restores required mode so the -p player parameter declared after the optional ones is
		// not optional.
		this.setParamsRequired();
		this.addPlayerEntity("player", 'p', true, UserPolicy.EVERYONE);
	}
	
	public void exec(CommandEnvironment env, Executor exec, Vec3 position, double yaw, double pitch, int radius, double speed, CameraType type, boolean fixed, Living player)
	{
		// Yaw, pitch and speed are parsed as doubles and narrowed to float here for the connection
		// call.
		player.connection.setCamera(position.x, position.y, position.z, (float)yaw, (float)pitch, radius, (float)speed, type, fixed);
	}
}
