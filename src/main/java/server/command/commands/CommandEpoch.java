/*
 * Moves the current dimension's epoch (its world time) forward by a given span, or sets it to that
 * span outright when the absolute flag is given. The span is a number with an optional unit
 * suffix. parseTime turns the suffix into a multiplier taken from the dimension's orbital and
 * rotational periods, and parseInt checks the number. exec then stores the new epoch, resets the
 * weather, logs the formatted epoch and returns the raw value.
 */
package server.command.commands;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.RunException;
import server.dimension.Dimension;
import server.world.World;

public class CommandEpoch extends Command {
	public CommandEpoch() {
		super("epoch");

		// Each listed value pairs a count with one of the suffixes parseTime understands.
		addString("epoch", false, "1h", "10h", "20h", "50h", "1d", "10d", "20d", "50d", "1y", "10y", "20y", "50y",
				"1m", "10m", "20m", "50m");

		setParamsOptional();

		addFlag("absolute", 'a');
	}

	/**
	 * Parses the text as a long and rejects negative values and values above max with a
	 * RunException, so the result always lies in 0..max.
	 */
	public static long parseInt(String input, long max) {
		long num;

		try {
			num = Long.parseLong(input);
		} catch(NumberFormatException e) {
			throw new RunException("'%s' ist keine gültige Zahl", input);
		}

		if(num < 0)
			throw new RunException("Die Zeit muss mindestens 0 betragen");
		if(num > max)
			throw new RunException("Die Zeit darf höchstens %d betragen", max);

		return num;
	}

	private long parseTime(Dimension dim, String arg) {
		long t;

		// The suffix is matched case-insensitively: m is 1000 orbital periods, y is one orbital
		// period, d is one rotational period and h is 1000. No suffix leaves the marker -1, which
		// means the whole text is the number.
		if(arg.toLowerCase().endsWith("m"))
			t = dim.hasOrbitRotation() ? 1000 * dim.getOrbitalPeriod() : 0;
		else if(arg.toLowerCase().endsWith("y"))
			t = dim.hasOrbitRotation() ? dim.getOrbitalPeriod() : 0;
		else if(arg.toLowerCase().endsWith("d"))
			t = dim.hasOrbitRotation() ? dim.getRotationalPeriod() : 0;
		else if(arg.toLowerCase().endsWith("h"))
			t = 1000;
		else
			t = -1;

		arg = (t == -1) ? arg : arg.substring(0, arg.length() - 1);
		// Marker and zero multipliers become 1. With a rotational period of 24000, "10d" gives 10
		// * 24000 = 240000. If the dimension has no orbit rotation, "10d" gives 10, and the plain
		// text "500" gives 500.
		t = (t < 1) ? 1 : t;

		return t * parseInt(arg, Long.MAX_VALUE);
	}

	public Object exec(CommandEnvironment env, Executor exec, String timeStr, boolean absolute) {
		World world = env.getWorld();

		// In relative mode the span is added on top of the current epoch; in absolute mode it
		// starts from zero.
		long time = absolute ? 0 : world.dimension.getEpoch();

		time += parseTime(world.dimension, timeStr);

		world.dimension.setEpoch(time);
		world.resetWeather();

		exec.log("Zeit auf %s gesetzt", Dimension.formatEpoch(world.dimension, true));

		return time;
	}
}
