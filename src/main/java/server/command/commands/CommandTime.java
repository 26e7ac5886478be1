/*
 * Sets the time of day of the executor's world dimension, and first rejects dimensions without
 * orbit rotation. exec tries parseDayTime for named times or "@" offsets. If that yields -1 it
 * falls back to parseTime and adds a plain amount. The result is wrapped into one rotational
 * period and stored, and the weather is reset.
 */
package server.command.commands;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.RunException;
import server.dimension.Dimension;
import server.world.World;

public class CommandTime extends Command
{
	public CommandTime()
	{
		super("time");
		this.addString("time", false, "day", "night", "noon", "midnight", "sunrise", "sunset", "1h", "10h", "20h", "50h");
		this.setParamsOptional();
		this.addFlag("absolute", 'a');
	}

	/**
	 * Named times are fractions of the rotational period. With a period of 24000, sunrise is 4000,
	 * day 5000, noon 12000, sunset 20000, night 21000 and midnight 0. Unknown text gives -1.
	 */
	private long parseDayTime(Dimension dim, String arg)
	{
        //load predefined times
		if (arg.equalsIgnoreCase("sunrise"))
            return dim.getRotationalPeriod() / 6L;
		else if (arg.equalsIgnoreCase("day"))
            return dim.getRotationalPeriod() * 5L / 24L;
		else if (arg.equalsIgnoreCase("noon"))
            return dim.getRotationalPeriod() / 2L;
		else if (arg.equalsIgnoreCase("sunset"))
            return dim.getRotationalPeriod() * 5L / 6L;
		else if (arg.equalsIgnoreCase("night"))
            return dim.getRotationalPeriod() * 21L / 24L;
		else if (arg.equalsIgnoreCase("midnight"))
            return 0L;

		//parse offset
		else if (arg.startsWith("@"))
            return CommandEpoch.parseInt(arg.substring(1), dim.getRotationalPeriod() - 1L);
		else
			return -1L;
	}

    /**
     * A trailing "h" in any case is stripped and multiplies the number by 1000, so "10h" gives
     * 10000 and "250" gives 250.
     */
    private long parseTime(Dimension dim, String arg)
    {
        long t = arg.toLowerCase().endsWith("h") ? 1000L : -1L;
        arg = t == -1L ? arg : arg.substring(0, arg.length() - 1);
        t = t < 1L ? 1L : t;

        return t * CommandEpoch.parseInt(arg, Long.MAX_VALUE);
    }

	public Object exec(CommandEnvironment env, Executor exec, String timeStr, boolean absolute)
	{
		World world = env.getWorld();

        //parse time
		if (!world.dimension.hasOrbitRotation()) throw new RunException("Welt hat keine Tageszeit");
		long time = absolute ? 0 : world.dimension.getRotation(), fwd = this.parseDayTime(world.dimension, timeStr);

        //parse daytime time
		if (fwd >= 0L)
		{
            //absolute / next day
			if (absolute)
				time += fwd;
			else
			{
                // Relative mode jumps to the next occurrence. With period 24000, rotation 30000
                // and "noon", this gives 30000 - 6000 + 12000 = 36000, which is kept because it is
                // past 30000 and is then wrapped to 12000.
                time -= world.dimension.getRotation() % world.dimension.getRotationalPeriod();
				time += fwd;
                time += time <= world.dimension.getRotation() ? world.dimension.getRotationalPeriod() : 0L;
			}
		} else
			//add time
			time += this.parseTime(world.dimension, timeStr);

        time = time % world.dimension.getRotationalPeriod();
        world.dimension.setRotation(time);

        world.resetWeather();
		// Logs the rotation as thousands and remainder, so 12000 prints as 012.000.
		exec.log("Tageszeit auf %03d.%03d (%d / %d) gesetzt", world.dimension.getRotation() / 1000L, world.dimension.getRotation() % 1000L, world.dimension.getRotation(), world.dimension.getRotationalPeriod());
        return time;
	}
}
