/*
 * Sets the world's orbit position, which drives its season. The target is either the start of a
 * named season, an "@" offset within the orbit, or a count of ticks or rotation days. By default
 * it moves forward from the current orbit; the absolute flag counts from orbit zero instead. The
 * result is wrapped into one orbital period, stored, and returned, and the weather is reset.
 */
package server.command.commands;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.RunException;
import server.dimension.Dimension;
import server.world.World;

public class CommandSeason extends Command {
	public CommandSeason() {
		super("season");
		addString("season", false, "spring", "summer", "autumn", "winter", "1d", "10d", "20d", "50d");
		setParamsOptional();
		addFlag("absolute", 'a');
	}
	
	/**
	 * Maps season names to quarter steps of the orbital period: a period of 400 gives spring 0,
	 * summer 100, autumn 200 and winter 300. An "@" prefix parses an explicit offset with period
	 * minus one as the limit. Any other text yields -1, which makes exec fall back to parseTime.
	 */
	private long parseOrbitTime(Dimension dim, String arg) {
		if (arg.equalsIgnoreCase("spring"))
			return 0L;
		else if (arg.equalsIgnoreCase("summer"))
			return dim.getOrbitalPeriod() / 4L;
		else if (arg.equalsIgnoreCase("autumn"))
			return dim.getOrbitalPeriod() / 2L;
		else if (arg.equalsIgnoreCase("winter"))
			return dim.getOrbitalPeriod() * 3L / 4L;
		else if (arg.startsWith("@"))
			return CommandEpoch.parseInt(arg.substring(1), (long) dim.getOrbitalPeriod() - 1L);
		else
			return -1L;
	}
	
	/**
	 * A trailing "d" multiplies the number by the rotational period, so "10d" with a period of
	 * 24000 gives 240000. Without it, the factor becomes 1 and the number counts raw ticks.
	 */
	private long parseTime(Dimension dim, String arg) {
		long t;
		if (arg.toLowerCase().endsWith("d")) {
			t = (long) dim.getRotationalPeriod();
		} else {
			t = -1L;
		}

		arg = (t == -1L ? arg : arg.substring(0, arg.length() - 1));
		// Turns the -1 "no suffix" marker into 1, and also lifts a rotational period below 1 to 1.
		t = t < 1L ? 1L : t;

		return t * CommandEpoch.parseInt(arg, Long.MAX_VALUE);
	}

	public Object exec(CommandEnvironment env, Executor exec, String timeStr, boolean absolute) {
		World world = env.getWorld();
		if (!world.dimension.hasOrbitRotation())
			throw new RunException("Welt hat keine Jahreszeiten");
		
		long time = absolute ? 0L : world.getOrbit();
		long fwd = parseOrbitTime(world.dimension, timeStr);
		
		if (fwd >= 0L) {
			if (absolute) {
				time += fwd;
			} else {
				// Relative season jump: snap back to the start of the current orbit, add the
				// season offset, and add one more period unless the target is strictly later. With
				// period 400, orbit 650 and summer: 650-250=400, then +100=500, and since 500 ≤
				// 650 it becomes 900.
				time -= world.getOrbit() % world.dimension.getOrbitalPeriod();
				time += fwd;
				time += time <= world.getOrbit() ? world.dimension.getOrbitalPeriod() : 0L;
			}
		} else {
			time += parseTime(world.dimension, timeStr);
		}
		
		// Reduces the target modulo the period, so 900 with period 400 is stored as 100.
		time %= world.dimension.getOrbitalPeriod();
		
		world.setOrbit(time);
		world.resetWeather();
		exec.log("Jahreszeit auf %s (%d / %d) gesetzt", world.getLeavesType().getDisplay(), world.getOrbit(), world.dimension.getOrbitalPeriod());

		return time;
	}
}
