/*
 * Gives each listed player a stack of a named item, with optional tags, and counts how many items
 * each inventory actually accepted. It logs per player, adds a summary when several players
 * received items, and returns the total given.
 */
package server.command.commands;

import java.util.Collection;
import java.util.List;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.RunException;
import server.command.StringCompleter;
import server.command.UserPolicy;
import server.entity.living.Living;
import server.init.ItemMap;
import server.item.Item;
import server.item.ItemStack;
import server.tags.TagObject;

public class CommandItem extends Command {
	public CommandItem() {
		super("item");

		addString("item", false, new StringCompleter() {
			public Collection<String> complete(CommandEnvironment env, String last) {
				return ItemMap.getKeys();
			}
		});

		setParamsOptional();
		addInt("amount", 1, 10000, 1);
		addTag("tag", 't');

		setParamsRequired();
		addPlayerEntityList("players", 'p', true, UserPolicy.EVERYONE);
	}

	public Object exec(CommandEnvironment env, Executor exec, String item, int amount, TagObject tag,
			List<Living> players) {
		Item items = ItemMap.byName(item);

		if(items == null)
			throw new RunException("Gegenstand '%s' existiert nicht", item);

		// A single template stack is built, and tags are read into it once. Every player gets a
		// copy of it.
		ItemStack stack = new ItemStack(items);

		if(tag != null)
			stack.readTags(tag);

		int done = 0;
		int given = 0;

		for(Living player : players) {
			int added = amount;

			// addItemStackToInventory shrinks the copy by what fit, and the remainder is
			// subtracted. For example, with an amount of 64 and 10 left over, 54 are recorded. A
			// player who received nothing is neither logged nor counted.
			ItemStack st = stack.copy(added);
			player.addItemStackToInventory(st);
			added -= st.getSize();

			if(added <= 0)
				continue;

			exec.log("%d * %s zum Inventar von %s hinzugefügt", added, stack.getDisplayName(), player.getRawName());
			++done;
			given += added;
		}

		// The summary counts only players who received something, and it appears only when there
		// is more than one of them.
		if(done > 1)
			exec.log("%d * %s an %d Spieler verteilt", given, stack.getDisplayName(), done);

		return given;
	}
}
