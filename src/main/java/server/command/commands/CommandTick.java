/*
 * Sets or reports the server's target tick rate, which is registered with bounds 2 and 10000. With
 * a target it stores the value, sends clients a tick rate packet and logs the old and new values.
 * Without one it logs the target, the measured rate and the average tick time.
 */
package server.command.commands;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.packet.SPacketTickRate;

public class CommandTick extends Command
{
	public CommandTick()
	{
		super("tick");
		this.setParamsOptional();
		this.addDouble("target", 2.0D, 10000.0D);
	}

	public void exec(CommandEnvironment env, Executor exec, Double target)
	{
		if (target != null)
		{
			float last = env.getServer().getTpsTarget();
			env.getServer().setTpsTarget(target.floatValue());
            // Clients receive the target capped at 120, so a target of 500 is sent as 120.
            env.getServer().sendPacket(new SPacketTickRate(Math.min(env.getServer().getTpsTarget(), 120.0F)));
			exec.log("Soll-Tick-Geschwindigkeit von %.1f T/s auf %.1f T/s gesetzt", last, env.getServer().getTpsTarget());
		}
		else
		{
			float avg = env.getServer().getAverageTps();
			// The potential rate is 1000 divided by the average milliseconds, so 25 ms gives 40
			// T/s; an average of zero or less is shown as infinity.
			exec.log("Aktuelle Soll-Tick-Geschwindigkeit beträgt %.1f T/s, es werden %.2f T/s bei durchschnittlich %.2f ms erreicht (potenziell %.2f T/s)", env.getServer().getTpsTarget(), env.getServer().getTpsRate(), avg, (avg > 0.0F ? 1000.0F / avg : Float.POSITIVE_INFINITY));
		}
	}
}
