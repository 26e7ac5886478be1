/*
 * Defines potion, which applies an effect to each living entity that accepts it: instant effects
 * act once, others are added as a timed status effect, and the number of entities affected is
 * returned.
 */
package server.command.commands;

import java.util.List;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.UserPolicy;
import server.effect.Effect;
import server.effect.StatusEffect;
import server.entity.living.Living;

public class CommandPotion extends Command {

	public CommandPotion() {
		super("potion");
		addLivingEntityList("entities", true, UserPolicy.EVERYONE);
		addEnum("type", Effect.class, Effect.VALUES);
		setParamsOptional();
		addInt("duration", 0, 1000000, 1000000);
		addInt("strength", 1, 256, 1);
		addFlag("keep", 'k');
	}

	public Object exec(CommandEnvironment env, Executor exec, List<Living> entities, Effect type, int duration, int strength, boolean keep) {
		int done = 0;
		for (Living entity : entities) {
			// Strength is 1-based for the user but passed 0-based, e.g. strength 2 gives amplifier
			// 1.
			if (!entity.isPotionApplicable(type, strength - 1))
				continue;
			if (type.isInstant())
				type.onImpact(null, null, entity, strength - 1, 1.0D);
			else {
				// Duration is given in seconds and multiplied by 20, e.g. 30 gives 600; 0 means
				// Integer.MAX_VALUE, and the maximum 1000000 gives 20000000, still within int.
				StatusEffect effect = new StatusEffect(type, duration == 0 ? Integer.MAX_VALUE : duration * 20, strength - 1);
				// Without -k an existing effect of the same type is removed first, so the new
				// duration and strength replace it.
				if (!keep && entity.hasEffect(type))
					entity.removeEffect(type);
				entity.addEffect(effect);
			}
			if (type.isInstant() || duration == 0)
				exec.log("%s an %s gegeben", type.getDisplay(strength - 1), entity.getRawName());
			else
				exec.log("%s f\u00fcr %d Sekunden an %s gegeben", type.getDisplay(strength - 1), duration, entity.getRawName());
			done++;
		}
		// A total is logged only when more than one entity was affected.
		if (done > 1)
			exec.log("%d Effekte vergeben", done);
		return done;
	}
	
}
