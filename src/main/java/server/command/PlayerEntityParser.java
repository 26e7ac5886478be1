/*
 * Resolves a player argument through PlayerParser and returns that player's present living entity
 * instead of the player.
 */
package server.command;

import server.entity.living.Living;
import server.network.Player;

public class PlayerEntityParser extends PlayerParser {
	
	public PlayerEntityParser (String name, boolean useSender, UserPolicy policy) {
		super(name, useSender, policy);
	}
	
	public Object parse (CommandEnvironment env, String input) {
		Player net = (Player)super.parse(env, input);
		Living entity = net.getPresentEntity();
		
		// A known player without a present entity is an error, not a null result.
		if (entity == null)
			throw new RunException("Spieler-Objekt von '%s' wurde nicht gefunden", input);
		
		return entity;
	}
	
	public Object getDefault (CommandEnvironment env) {
		Player net = (Player)super.getDefault(env);
		// Null when there is no default player or it has no present entity.
		return (net == null) ? null : net.getPresentEntity();
	}
	
	public Class<?> getTypeClass (boolean required) {
		return Living.class;
	}
	
}
