/*
 * Registers blocks under names and, once every block is in, gives each saved block state a numeric
 * id and a name. map must run for all blocks before registerStates, which walks only the blocks
 * present at that moment. Until then, state lookups by name or id find nothing, and getId gives
 * -1. byName(String, State) also parses strings of the form "block,key=value,..." into a state,
 * falling back to the default when the block is unknown.
 */
package server.init;

import common.data.Property;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.block.Block;
import server.world.State;

public abstract class BlockMap {

	private static final Map<String, Block> BLOCK_MAP = new HashMap<String, Block>();
	private static final List<Block> BLOCKS = new ArrayList<Block>();
	
	private static final Map<Block, String> BLOCK_NAMES = new IdentityHashMap<Block, String>();
	
	private static final Map<String, State> STATE_MAP = new HashMap<String, State>();
	private static final List<State> STATES = new ArrayList<State>();
	
	private static final Map<State, String> STATE_NAMES = new HashMap<State, String>();
	private static final IdentityHashMap<State, Integer> STATE_IDS = new IdentityHashMap<State, Integer>(512);
	
	public static void map(String name, Block block) {
		BLOCKS.add(block);
		BLOCK_MAP.put(name, block);
		
		BLOCK_NAMES.put(block, name);
	}
	
	public static Set<String> getKeys() {
		return Collections.unmodifiableSet(BLOCK_MAP.keySet());
	}
	
	public static Block byName(String name) {
		return BLOCK_MAP.get(name);
	}
	
	public static String getName(Block block) {
		return BLOCK_NAMES.get(block);
	}
	
	public static List<Block> blocks() {
		return BLOCKS;
	}
	
	/**
	 * Tries an exact match against the registered state names first. Otherwise it takes the block
	 * name before the first comma, starts from that block's default state and applies each
	 * key=value pair. For example, "x,k=v" with no registered match looks up block "x" and then
	 * sets its saved property named k to the value whose name is v. A null name or an unknown
	 * block returns def.
	 */
	public static State byName(String name, State def) {
		if(name == null) return def;

		State state = STATE_MAP.get(name);
		if(state != null) return state;

		int idx = name.indexOf(',');

		Block block = byName(idx >= 0 ? name.substring(0, idx) : name);
		if(block == null) return def;

		state = block.getState();
		if(idx < 0) return state;

		for(String token : name.substring(idx + 1).split(",")) {
			idx = token.indexOf('=');
			// Tokens with no '=', an empty key ("=v") or an empty value ("k=") are skipped
			// silently.
			if(idx <= 0 || idx == token.length() - 1) continue;

			String key = token.substring(0, idx);
			String value = token.substring(idx + 1);

			// Only saved properties are searched. An unknown key or value leaves the state
			// unchanged, without an error.
			for(Property prop : block.getSavedProperties())
				if(prop.getName().equals(key))
					for(Object obj : prop.getStates())
						if(prop.getName((Comparable<?>) obj).equals(value))
							state = state.withProperty(prop, (Comparable) obj);
		}

		return state;
	}
	
	public static String getName(State state) {
		return STATE_NAMES.get(state);
	}
	
	/**
	 * Returns -1 for states that registerStates never covered.
	 */
	public static int getId(State state) {
		Integer id = STATE_IDS.get(state);
		return id == null ? -1 : id;
	}
	
	/**
	 * Ids are 0-based indexes into STATES. Anything out of range gives null.
	 */
	public static State byId(int id) {
		return id >= 0 && id < STATES.size() ? STATES.get(id) : null;
	}
	
	public static List<State> states() {
		return STATES;
	}
	
	/**
	 * Each saved state gets the next index in STATES as its id. Every valid state of the same
	 * block whose id string equals that saved state's id gets the same name and number. Valid
	 * states that differ only in ways their id string does not show therefore collapse onto one
	 * numeric id.
	 */
	public static void registerStates() {
		for(Block block : BLOCKS) {
			for(State state : block.getSavedStates()) {
				String name = state.getId();
				
				STATE_MAP.put(name, state);
				
				int id = STATES.size();
				STATES.add(state);
				
				for(State sub : block.getValidStates())
					if(sub.getId().equals(name)) {
						STATE_NAMES.put(sub, name);
						STATE_IDS.put(sub, id);
					}
			}
		}
	}
	
	/**
	 * Built when the class loads. It is not entered in the maps here unless it is passed to map.
	 */
	public static final Block air = new Block().setNoCube().setReplaceable().setNonBlocking().setDisplay("Luft");
	
}
