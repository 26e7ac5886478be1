/*
 * Parses a list of player entities: '*' takes the present entity of every policy-allowed player,
 * and any other input is split on commas with each token resolved by PlayerEntityParser.
 * Duplicates collapse through a HashSet, so the returned order need not follow the input.
 */
package server.command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import server.entity.Entity;
import server.entity.living.Living;
import server.network.Player;
import server.util.Strings;

public class PlayerEntityListParser extends PlayerEntityParser {
	
	public PlayerEntityListParser (String name, boolean useSender, UserPolicy policy) {
		super(name, useSender, policy);
	}
	
	public Object parse (CommandEnvironment env, String input) {
		if (input.equals("*")) {
			List<Entity> list = new ArrayList<Entity>();
			boolean found = false;
			
			for (Player plr: env.getServer().getPlayers()) {
				if (plr.getPresentEntity() != null) {
					// found is set for any player with a present entity, before the policy check,
					// to choose between the "none allowed" and "none" messages.
					found = true;
					
					if (policy.applies(env, env.getExecutor(), plr))
						list.add(plr.getPresentEntity());
				}
			}
			
			if (list.isEmpty())
				throw new RunException("Keine " + (found ? "erlaubten " : "") + "Spieler gefunden");
			
			return list;
		}
		
		Set<Living> set = new HashSet<Living>();
		
		// A token that fails to resolve aborts the whole list with its RunException.
		for (String tok: input.split(",", -1)) {
			Living ent = (Living)super.parse(env, tok);
			
			set.add(ent);
		}
		
		if (set.isEmpty())
			throw new RunException("Keine Spieler gefunden");
		
		return new ArrayList<Living>(set);
	}
	
	public Object getDefault (CommandEnvironment env) {
		Living entity = (Living)super.getDefault(env);
		// The single default player entity becomes a one-entity list, or null when there is none.
		return (entity == null) ? null : Strings.list(entity);
	}
	
	public Collection<String> getCompletions (CommandEnvironment env, String last) {
		// Copied into a new ArrayList so '*' can be added whatever collection the superclass
		// returns.
		Collection<String> comp = new ArrayList<String>(super.getCompletions(env, last));
		
		comp.add("*");
		
		return comp;
	}
	
	public Class<?> getTypeClass (boolean required) {
		return List.class;
	}
	
}
