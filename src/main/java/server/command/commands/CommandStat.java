/*
 * Shows or sets one character stat of a player entity. Without a value, it logs the total, base
 * and modifier. With a value (0 to 1,000,000), it sets the base and limits a few stats, trims
 * current health or mana to the new maximum, and logs the new values with the previous base.
 */
package server.command.commands;

import common.data.CharacterStat;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.UserPolicy;
import server.entity.living.Living;

public class CommandStat extends Command {
	
	public CommandStat() {
		super("stat");
		addPlayerEntity("player", true, UserPolicy.EVERYONE);
		addEnum("stat", CharacterStat.class, CharacterStat.values());
		setParamsOptional();
		addInt("value", 0, 1000000);
	}

	public void exec(CommandEnvironment env, Executor exec, Living player, CharacterStat stat, Integer value) {
		if (value == null) {
			exec.log("%s: %d (%d Basis, %d Modifikatoren)", stat.getDisplay(), player.getStatTotal(stat), player.getStatBase(stat), player.getStatModifier(stat));
		} else {
			int prev = player.getStatBase(stat);

			// Maximum health is kept at 1 or more, and move speed at 1000 or less, so a move speed
			// of 5000 becomes 1000.
			if (stat == CharacterStat.MAXIMUM_HEALTH)
				value = Math.max(value, 1);
			else if (stat == CharacterStat.MOVE_SPEED)
				value = Math.min(value, 1000);

			player.setStatBase(stat, value);

			// Lowering maximum health or mana capacity can leave current points above the new cap,
			// so they are cut down to it.
			if (stat == CharacterStat.MAXIMUM_HEALTH && player.getHealth() > player.getMaxHealth())
				player.setHealth(player.getMaxHealth());
			else if (stat == CharacterStat.MANA_CAPACITY && player.getManaPoints() > player.getMaxMana())
				player.setManaPoints(player.getMaxMana());

			exec.log("%s: %d (%d Basis, %d Modifikatoren, von Basis %d)", stat.getDisplay(), player.getStatTotal(stat), player.getStatBase(stat), player.getStatModifier(stat), prev);
		}
	}
	
}
