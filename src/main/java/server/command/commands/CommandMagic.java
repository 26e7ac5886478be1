/*
 * Removes or applies an enchantment on a player's item, with three paths. Remove fails if the
 * enchantment is absent. Force replaces the enchantment at any level without checks. The default
 * path checks the level cap, whether the enchantment fits the item and conflicts with present
 * enchantments before replacing it. If no level is given, the enchantment's maximum is used.
 */
package server.command.commands;

import java.util.Map;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.RunException;
import server.command.UserPolicy;
import server.enchantment.Enchantment;
import server.enchantment.EnchantmentHelper;
import server.item.ItemStack;

public class CommandMagic extends Command {
	public CommandMagic() {
		super("magic");

		addEnum("enchantment", Enchantment.class, Enchantment.VALUES);

		setParamsOptional();
		addInt("level", 1, 32767);

		addFlag("remove", 'r');
		addFlag("force", 'f');

		setParamsRequired();
		addPlayerItem("player", 'p', true, UserPolicy.EVERYONE);
	}

	public void exec(CommandEnvironment env, Executor exec, Enchantment ench, Integer level, boolean remove,
			boolean force, ItemStack stack) {
		if(remove) {
			// A level of 0 means the item lacks the enchantment, and that is reported as an error.
			int current = EnchantmentHelper.getEnchantmentLevel(ench, stack);

			if(current == 0)
				throw new RunException("%s hat die Verzauberung %s nicht", stack.getDisplayName(), ench.getDisplay());

			stack.removeEnchantment(ench);

			exec.log("Verzauberung %s wurde von %s entfernt", ench.getFormattedName(current), stack.getDisplayName());

			return;
		}

		level = (level == null) ? ench.getMaxLevel() : level;

		// Force skips the level cap, the item check and the conflict check. The existing entry is
		// removed first so that the new level replaces it.
		if(force) {
			stack.removeEnchantment(ench);
			stack.addEnchantment(ench, level);

			exec.log("Verzauberung %s wurde zu %s hinzugefügt", ench.getFormattedName(level), stack.getDisplayName());

			return;
		}

		/* check for conflict */

		if(level > ench.getMaxLevel())
			throw new RunException("Level %d ist zu hoch für %s, maximal %d erlaubt", level, ench.getDisplay(),
					ench.getMaxLevel());

		// Together with the level cap above, these checks run before any change, so a failure
		// leaves the item untouched.
		if(!ench.canApply(stack))
			throw new RunException("Verzauberung %s kann nicht auf %s verwendet werden", ench.getDisplay(),
					stack.getDisplayName());

		// The enchantment being applied is skipped here, so raising or lowering its own level does
		// not count as a conflict.
		for(Map.Entry<Enchantment, Integer> id : EnchantmentHelper.getEnchantments(stack).entrySet())
			if(id.getKey() != ench && !ench.canApplyTogether(id.getKey()))
				throw new RunException("Verzauberung %s kann nicht zusammen mit %s verwendet werden", ench
						.getDisplay(), id.getKey().getFormattedName(id.getValue()));

		// Removing before adding replaces the level: an item with level 3 that gets level 1 ends
		// up at 1.
		stack.removeEnchantment(ench);
		stack.addEnchantment(ench, level);

		exec.log("Verzauberung %s wurde zu %s hinzugefügt", ench.getFormattedName(level), stack.getDisplayName());
	}
}
