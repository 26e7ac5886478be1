/*
 * Parses a list of players: '*' selects every player from the server that the policy allows, and
 * other input is a comma-separated list resolved token by token by PlayerParser. Results are
 * deduplicated through a HashSet, so input order is not kept.
 */
package server.command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import server.network.Player;
import server.util.Strings;

public class PlayerListParser extends PlayerParser {
	
	public PlayerListParser (String name, boolean useSender, UserPolicy policy) {
		super(name, useSender, policy);
	}
	
	public Object parse (CommandEnvironment env, String input) {
		if (input.equals("*")) {
			// An empty server and a server where the policy denies everyone give different
			// messages; the emptiness check runs first.
			if (env.getServer().getPlayers().isEmpty())
				throw new RunException("Keine Spieler gefunden");
			
			List<Player> filtered = new ArrayList<Player>();
			
			for (Player player: env.getServer().getPlayers()) {
				if (policy.applies(env, env.getExecutor(), player))
					filtered.add(player);
			}
			
			if (filtered.isEmpty())
				throw new RunException("Keine erlaubten Spieler gefunden");
			
			return new ArrayList<Player>(filtered);
		}
		
		Set<Player> set = new HashSet<Player>();
		
		for (String tok: input.split(",", -1)) {
			Player ent = (Player)super.parse(env, tok);
			
			set.add(ent);
		}
		
		if (set.isEmpty())
			throw new RunException("Keine Spieler gefunden");
		
		return new ArrayList<Player>(set);
	}
	
	public Object getDefault (CommandEnvironment env) {
		Player net = (Player)super.getDefault(env);
		// The default player is wrapped in a list, or null when there is none.
		return (net == null) ? null : Strings.list(net);
	}
	
	public Collection<String> getCompletions (CommandEnvironment env, String last) {
		// Copied so '*' can be appended without changing the collection the superclass returned.
		Collection<String> comp = new ArrayList<String>(super.getCompletions(env, last));
		
		comp.add("*");
		
		return comp;
	}
	
	public Class<?> getTypeClass (boolean required) {
		return List.class;
	}
	
}
