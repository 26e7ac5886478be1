/*
 * Toggles a freeze of world activity. If the server already holds a variable override under
 * "freeze", unsetVariableOverride removes it and the world thaws. Otherwise an override is
 * registered that stops random and weather ticks, lightning, spawning, time flow, mob ticks,
 * liquid physics, block gravity and fire.
 */
package server.command.commands;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.vars.SVars;
import server.vars.Vars;

public class CommandFreeze extends Command {
	public CommandFreeze() {
		super("freeze");
	}

	public void exec(CommandEnvironment env, Executor exec) {
		if(env.getServer().unsetVariableOverride("freeze")) {
			exec.log("Die Welt ist jetzt nicht mehr eingefroren");
			return;
		}

		// The lambda is stored under the key "freeze", so the next call finds it and removes it.
		env.getServer().setVariableOverride("freeze", () -> {
			SVars.randomTick = 0;
			SVars.boltChance = 0;
			SVars.weatherTick = 0;
			SVars.weatherChance = 0;
			SVars.tickSpawn = false;
			Vars.timeFlow = 0;

			Vars.mobTick = false;
			Vars.liquidPhysics = false;
			Vars.blockGravity = false;
			Vars.fire = false;
		});

		exec.log("Welt wurde eingefroren");
	}
}
