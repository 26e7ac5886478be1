/*
 * Raises item stacks to at least a target size, default 100 and allowed from 2 to 10000. It works
 * on either the held item or, with the all flag, slots 0 to 255, and logs per player plus a
 * summary for several players.
 */
package server.command.commands;

import java.util.List;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.UserPolicy;
import server.entity.living.Living;
import server.item.ItemStack;

public class CommandMore extends Command {
	public CommandMore() {
		super("more");

		setParamsOptional();
		addFlag("all", 'a');
		addInt("amount", 'n', 2, 10000, 100);

		setParamsRequired();
		addPlayerEntityList("players", 'p', true, UserPolicy.EVERYONE);
	}

	/**
	 * Never shrinks a stack and returns how much was added. A stack of 30 with a target of 100
	 * becomes 100 and returns 70; a stack of 150 stays as it is and returns 0.
	 */
	private int addItems(ItemStack stack, int amount) {
		if(stack.getSize() >= amount)
			return 0;

		int diff = amount - stack.getSize();

		stack.setSize(amount);

		return diff;
	}

	public void exec(CommandEnvironment env, Executor exec, boolean all, int amount, List<Living> players) {
		int done = 0;
		int added = 0;

		for(Living player : players) {
			int add = 0;

			if(all) {
				// Slot indices 0 to 255 are scanned, and empty (null) slots are skipped.
				for(int z = 0; z < 256; ++z) {
					ItemStack item = player.getStackInSlot(z);

					if(item != null)
						add += addItems(item, amount);
				}
			} else if(player.getHeldItem() != null)
				add += addItems(player.getHeldItem(), amount);

			if(add > 0) {
				// The wording switches between singular and plural on whether exactly one item was
				// added.
				exec.log("%d " + (add == 1 ? "Gegenstand" : "Gegenstände") + " wurde" + (add == 1 ? "" : "n")
						+ " dem Inventar von %s hinzugefügt", add, player.getRawName());

				++done;
			}

			added += add;
		}

		// The summary counts only players whose stacks grew, and it appears only when there is
		// more than one of them.
		if(done > 1)
			exec.log("%d Gegenstände wurden dem Inventar von %d Spielern hinzugefügt", added, done);
	}
}
