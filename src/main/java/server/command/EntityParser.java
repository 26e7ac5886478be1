/*
 * Resolves one entity argument, either by '#' plus a numeric world id or, for any other input,
 * through PlayerEntityParser as a player's present entity, then enforces the living-only
 * restriction. Completions put the executor's pointed entity as '#id' ahead of the inherited ones.
 */
package server.command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import server.entity.Entity;
import server.entity.living.Living;
import server.util.Strings;
import server.world.World;

public class EntityParser extends PlayerEntityParser {
	
	protected final boolean livingOnly;
	
	public EntityParser (String name, boolean useSender, boolean livingOnly, UserPolicy policy) {
		super(name, useSender, policy);
		
		this.livingOnly = livingOnly;
	}
	
	public Object parse (CommandEnvironment env, String input) {
		Entity entity = null;
		
		if (input.startsWith("#")) {
			// -1 doubles as "not parsed", so a malformed number, and also "#-1", leaves entity
			// null and ends in the not-found error.
			int id = -1;
			
			try {
				id = Integer.parseInt(input.substring(1));
			} catch (NumberFormatException e) {}
			
			if (id != -1) {
				World world = env.getWorld();
				entity = world.getEntityByID(id);
			}
			
			// Only player-controlled living entities are checked against the policy; the deny
			// message comes from the policy itself.
			if ((entity instanceof Living npc) && npc.isPlayer() && !policy.applies(env, env.getExecutor(), npc.connection))
				throw new RunException(policy.getDenyMessage(npc.connection));
		} else {
			entity = (Entity)super.parse(env, input);
		}
		
		if (entity == null)
			throw new RunException("Objekt '%s' wurde nicht gefunden", input);
		
		if (livingOnly && !(entity instanceof Living))
			throw new RunException("Objekt '%s' muss lebendig sein", input);
		
		return entity;
	}
	
	public Collection<String> getCompletions (CommandEnvironment env, String last) {
		Entity target = env.getExecutor().getPointedEntity();
		// The pointed entity is suggested only if parse would accept it: living when that is
		// required, and allowed by the policy if it is a player.
		List<String> comp = ((target != null) && (!livingOnly || (target instanceof Living)) && (!(target instanceof Living net) || !net.isPlayer() || policy.applies(env, env.getExecutor(), net.connection))) ? Strings.list("#" + target.getId()) : new ArrayList<String>();
		
		comp.addAll(super.getCompletions(env, last));
		
		return comp;
	}
	
	public Class<?> getTypeClass (boolean required) {
		return livingOnly ? Living.class : Entity.class;
	}
	
}
