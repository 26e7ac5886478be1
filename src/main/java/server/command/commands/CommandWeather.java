/*
 * Sets the weather of the executor's world to the given type and logs its display name.
 */
package server.command.commands;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.init.Weather;
import server.world.World;

public class CommandWeather extends Command
{
	public CommandWeather()
	{
		super("weather");
		this.addEnum("weather", Weather.class, Weather.values());
		this.setParamsOptional();
		this.addFlag("transition", 't');
	}

	public void exec(CommandEnvironment env, Executor exec, Weather weather, boolean transition)
	{
		World world = env.getWorld();
        world.setWeather(weather);
        // Without the transition flag, resetWeather is called right after setWeather; with the
        // flag that call is skipped.
        if (transition == false) world.resetWeather();
		exec.log("Wetter zu %s geändert", weather.getDisplay());
	}
}
