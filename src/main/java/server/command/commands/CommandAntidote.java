/*
 * Removes status effects from a list of living entities: either a single effect type or all of
 * them. The effect list offered for the type argument is built once in the constructor. exec
 * counts the entities it changed and logs a summary only when more than one was affected.
 */
package server.command.commands;

import java.util.ArrayList;
import java.util.List;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.UserPolicy;
import server.effect.Effect;
import server.entity.living.Living;

public class CommandAntidote extends Command
{
	public CommandAntidote()
	{
		super("antidote");
		this.addLivingEntityList("entities", true, UserPolicy.EVERYONE);
		// Parameters declared after this call, type and the negative flag, may be left out; a
		// missing type arrives as null.
		this.setParamsOptional();
		List<Effect> potions = new ArrayList<>();
		for (Effect potion: Effect.VALUES)
		{
			// Instant effects are left out of the choices because they are never held as a lasting
			// effect to remove.
			if (!potion.isInstant()) potions.add(potion);
		}
		this.addEnum("type", Effect.class, potions);
		this.addFlag("negative", 'n');
	}
	
	public Object exec(CommandEnvironment env, Executor exec, List<Living> entities, Effect type, boolean negative)
	{
		int done = 0;
		for (Living entity: entities)
		{
			if (type != null && entity.hasEffect(type))
			{
				// The amplifier is read before removeEffect so the log can show the effect's full
				// display name.
				int amplifier = entity.getEffect(type).getAmplifier();
				entity.removeEffect(type);
				exec.log("%s von %s entfernt", type.getDisplay(amplifier), entity.getRawName());
				++done;
			}
			else if (type == null && !entity.getEffects().isEmpty())
			{
				// negative is passed straight to clearEffects; entities with no effects are
				// skipped and not counted.
				entity.clearEffects(negative);
				exec.log("Alle Effekte von %s entfernt", entity.getRawName());
				done++;
			}
		}
		// A single changed entity is already covered by its own log line, so the summary is logged
		// only for two or more.
		if (done > 1) exec.log(type == null ? "Alle Effekte von %d Objekten entfernt" : "%d Effekte entfernt", done);
		return done;
	}
}
