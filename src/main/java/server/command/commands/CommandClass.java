/*
 * Sets or clears the class of a player entity. The constructor builds the choice list with "none"
 * first, followed by the name of each class in RaceMap, so the completions always include a way to
 * remove the class. exec updates the player's node and resends the character to the connection.
 */
package server.command.commands;

import java.util.List;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.RunException;
import server.command.UserPolicy;
import server.entity.living.Living;
import server.init.RaceMap;
import server.living.LivingClass;

public class CommandClass extends Command
{
	public CommandClass()
	{
		super("class");
		List<LivingClass> cls = RaceMap.classes();
		// One extra slot is needed because index 0 holds "none" and the classes are shifted up by
		// one.
		String[] classes = new String[1 + cls.size()];
		classes[0] = "none";
		for (int z = 0; z < cls.size(); z++)
			classes[1 + z] = RaceMap.getName(cls.get(z));
		this.addString("class", false, classes);
		this.addPlayerEntity("player", true, UserPolicy.EVERYONE);
	}
	
	public void exec(CommandEnvironment env, Executor exec, String cls, Living player)
	{
		LivingClass clazz = null;
		// "none" is handled before lookup, so it leaves clazz null and clears the class without an
		// error.
		if (!cls.equals("none"))
		{
			clazz = RaceMap.classByName(cls);
			if (clazz == null) throw new RunException("Klasse '%s' existiert nicht", cls);
		}
		player.node.clazz = clazz;
		// Sends the changed character over the player's connection after the node has been
		// updated.
		player.connection.sendCurrentCharacter();
		// The format string is built first so the class-name placeholder exists only when a class
		// was set.
		exec.log("Klasse von %s " + (clazz == null ? "entfernt" : "auf %s gesetzt"),
				player.getRawName(), clazz == null ? null : clazz.display);
	}
}
