/*
 * Turns a command argument into a list of world entities. "**" takes every entity in the world and
 * "*" every present player entity; any other input is a comma-separated mix of '%' selectors
 * (entity class, species, entity type, '%player', '%living') and single-entity references, each of
 * which may be negated with a leading '!'. Tokens are first sorted into positive and negated sets,
 * then one world scan collects the entities the positive sets choose and the negated sets do not
 * exclude. Player entities the policy denies are dropped, and an empty result raises a
 * RunException.
 */
package server.command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import server.entity.Entity;
import server.entity.EntityType;
import server.entity.living.Living;
import server.init.Objects;
import server.init.RaceMap;
import server.living.Species;
import server.network.Player;
import server.util.Strings;
import server.world.World;

public class EntityListParser extends EntityParser {
	
	public EntityListParser (String name, boolean useSender, boolean livingOnly, UserPolicy policy) {
		super(name, useSender, livingOnly, policy);
	}
	
	public Object parse (CommandEnvironment env, String input) {
		if (input.equals("**")) {
			List<Entity> list = new ArrayList<Entity>();
			// found is set once a candidate passes the living filter, before the policy check, so
			// the error can tell "none allowed" apart from "none at all".
			boolean found = false;
			World world = env.getWorld();
			
			for (Entity eman: world.getEntities()) {
				if (livingOnly && !(eman instanceof Living))
					continue;
				
				found = true;
				
				// Only entities whose isPlayer() is true go through the policy; all other entities
				// are kept.
				if (eman instanceof Living npc && npc.isPlayer() && !policy.applies(env, env.getExecutor(), npc.connection))
					continue;
				
				list.add(eman);
			}
			
			if (list.isEmpty())
				throw new RunException(livingOnly ? ("Keine " + (found ? "erlaubten" : "lebendigen") + " Objekte gefunden") : ("Keine " + (found ? "erlaubten " : "") + "Objekte gefunden"));
			
			return list;
		} else if (input.equals("*")) {
			List<Entity> list = new ArrayList<Entity>();
			boolean found = false;
			
			for (Player plr: env.getServer().getPlayers()) {
				// Players without a present entity are skipped and do not count as found.
				if (plr.getPresentEntity() != null) {
					found = true;
					
					if (policy.applies(env, env.getExecutor(), plr))
						list.add(plr.getPresentEntity());
				}
			}
			
			if (list.isEmpty())
				throw new RunException("Keine " + (found ? "erlaubten " : "") + "Spieler gefunden");
			
			return list;
		}
		
		Set<String> classes = new HashSet<String>(), nclasses = new HashSet<String>();
		Set<EntityType> types = new HashSet<EntityType>(), ntypes = new HashSet<EntityType>();
		Set<Entity> entities = new HashSet<Entity>(), nentities = new HashSet<Entity>();
		// Null means the selector was not given; true or false record whether it was given plainly
		// or negated.
		Boolean living = null, player = null;
		
		// The -1 limit keeps empty tokens, so "a,,b" passes an empty token on to the single-entity
		// parser.
		for (String tok: input.split(",", -1)) {
			boolean negate = tok.startsWith("!");
			
			tok = negate ? tok.substring(1) : tok;
			
			// A '%' name is looked up as an entity class first and only then as a species; both
			// share the classes sets by name, so one name given twice, plain or negated, is
			// rejected.
			Class<? extends Entity> clazz = tok.startsWith("%") ? Objects.byName(tok.substring(1)) : null;
			Species species = (clazz == null && tok.startsWith("%")) ? RaceMap.byName(tok.substring(1)) : null;
			
			if ((clazz != null) || (species != null)) {
				String id = (clazz != null) ? Objects.getName(clazz) : RaceMap.getName(species);
				
				if (classes.contains(id) || nclasses.contains(id))
					throw new RunException("Objekttyp %s mehrfach angegeben", id);
				
				// In living-only mode any entity class is refused; only species names get past
				// this check.
				if (livingOnly && (clazz != null))
					throw new RunException("Objekttyp %s ist nicht lebendig", id);
				
				(negate ? nclasses : classes).add(id);
			} else {
				if (tok.equals("%player")) {
					if (player != null)
						throw new RunException("'%player' mehrfach angegeben");
					
					player = !negate;
				} else if (tok.equals("%living")) {
					if (living != null)
						throw new RunException("'%living' mehrfach angegeben");
					
					if (livingOnly)
						throw new RunException("Kann nicht '%living' als Objekttypen angeben");
					
					living = !negate;
				} else {
					EntityType type = tok.startsWith("%") ? EntityType.getByName(tok.substring(1)) : null;
					
					if (type != null) {
						if (types.contains(type) || ntypes.contains(type))
							throw new RunException("Objekttyp %s mehrfach angegeben", type.getDisplay());
						
						(negate ? ntypes : types).add(type);
					} else {
						// Tokens without '%', and '%' names that match no class, species or type,
						// are resolved by EntityParser, which throws if nothing is found and
						// applies the policy to '#id' references.
						Entity ent = (Entity)super.parse(env, tok);
						
						if (entities.contains(ent) || nentities.contains(ent))
							throw new RunException("Objekt '%s' mehrfach angegeben", tok);
						
						(negate ? nentities : entities).add(ent);
					}
				}
			}
		}
		
		// Explicitly named entities are added up front, the world scan only adds further matches
		List<Entity> filtered = new ArrayList<Entity>(entities);
		// With only negated tokens every entity is a candidate and the negations just subtract;
		// for example "!#3" selects every entity except the one with id 3.
		boolean negateOnly = ((living == null) && (player == null) && types.isEmpty() && classes.isEmpty() && entities.isEmpty());
		boolean found = false;
		World world = env.getWorld();
		
		for (Entity ent: world.getEntities()) {
			if (livingOnly && !(ent instanceof Living))
				continue;
			
			// '%living' and '%player' select on their own only when no type or class is given;
			// otherwise they act purely as filters in the next test. Living entities are matched
			// by species name, all others by class name.
			if (negateOnly || ((living != null) && types.isEmpty() && classes.isEmpty() && (living == ent instanceof Living)) || ((player != null) && types.isEmpty() && classes.isEmpty() && (player == ent.isPlayer())) || types.contains(ent.getType()) || classes.contains((ent instanceof Living npc) ? RaceMap.getName(npc.getSpecies()) : Objects.getName(ent.getClass()))) {
				// A candidate must agree with any given '%living' or '%player' flag and hit no
				// negated type, class or entity; explicitly named entities are skipped because
				// they were added before the scan. For example "%player,!#5" selects every player
				// entity and then drops entity 5.
				if (((living != null) && (living != (ent instanceof Living))) || ((player != null) && (player != ent.isPlayer())) || ntypes.contains(ent.getType()) || nclasses.contains((ent instanceof Living npc) ? RaceMap.getName(npc.getSpecies()) : Objects.getName(ent.getClass())) || nentities.contains(ent) || entities.contains(ent))
					continue;
				
				found = true;
				
				if (ent instanceof Living net && net.isPlayer() && !policy.applies(env, env.getExecutor(), net.connection))
					continue;
				
				filtered.add((Entity)ent);
			}
		}
		
		if (filtered.isEmpty())
			throw new RunException("Keine " + (found ? "erlaubten " : "") + "Objekte gefunden");
		
		return filtered;
	}
	
	/**
	 * Wraps the single default entity from EntityParser in a list, or returns null when there is
	 * none.
	 */
	public Object getDefault (CommandEnvironment env) {
		Entity entity = (Entity)super.getDefault(env);
		return (entity == null) ? null : Strings.list(entity);
	}
	
	public Collection<String> getCompletions (CommandEnvironment env, String last) {
		Collection<String> comp = super.getCompletions(env, last);
		
		// '*' and '%player' are offered unless the policy is NO_PLAYERS.
		if (policy != UserPolicy.NO_PLAYERS)
			comp.add("*");
		
		// Entity class names are left out in living-only mode, matching the refusal in parse.
		if (!livingOnly) {
			for (Class<? extends Entity> clazz: Objects.classes())
				comp.add("%" + Objects.getName(clazz));
		}
		
		for (Species clazz: RaceMap.species())
			comp.add("%" + RaceMap.getName(clazz));
		
		for (EntityType type: EntityType.values())
			comp.add("%" + type.getName());
		
		if (policy != UserPolicy.NO_PLAYERS)
			comp.add("%player");
		
		Collections.addAll(comp, "%living", "**");
		
		return comp;
	}
	
	/**
	 * The parsed value is a List whatever 'required' is.
	 */
	public Class<?> getTypeClass (boolean required) {
		return List.class;
	}
	
}
