/*
 * Holds static lookup tables between block names, blocks, their states and numeric state ids. map
 * registers each block under a name; registerStates must then run over the mapped blocks to number
 * their saved states, and clear wipes every table before a new registry. Also defines the air
 * block and a dummy block that collides as a full cube.
 */
package client.init;

import client.block.BlockClient;
import client.world.IBlockAreaClient;
import client.world.StateClient;

import common.data.Property;
import common.util.BoundingBox;
import common.util.LocalPos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public abstract class BlockMapping
{
	private static final Map<String, BlockClient> BLOCK_MAP = new HashMap<>();
	private static final List<BlockClient> BLOCKS = new ArrayList<>();
	private static final Map<BlockClient, String> BLOCK_NAMES = new IdentityHashMap<>();
	private static final Map<String, StateClient> STATE_MAP = new HashMap<>();
	private static final List<StateClient> STATES = new ArrayList<>();
	private static final Map<StateClient, String> STATE_NAMES = new HashMap<>();
	private static final IdentityHashMap<StateClient, Integer> STATE_IDS = new IdentityHashMap<>(512);
	public static final BlockClient air = new BlockClient(new Property[0]);
	
	static
	{
		air.setNoCube();
		air.setBlocking(false);
		air.setDisplay("Luft");
	}

	public static void map(String name, BlockClient block)
	{
		BLOCKS.add(block);
		BLOCK_MAP.put(name, block);
		BLOCK_NAMES.put(block, name);
	}
	
	public static BlockClient byName(String name)
	{
		return BLOCK_MAP.get(name);
	}
	
	public static String getName(BlockClient block)
	{
		return BLOCK_NAMES.get(block);
	}
	
	public static List<BlockClient> blocks()
	{
		return BLOCKS;
	}

	public static String getName(StateClient state)
	{
		return STATE_NAMES.get(state);
	}
	
	public static int getId(StateClient state)
	{
		Integer id = STATE_IDS.get(state);
		// Unknown states give -1, and byId gives null outside 0 to size minus one.
		return id == null ? -1 : id.intValue();
	}
	
	public static StateClient byId(int id)
	{
		return id >= 0 && id < STATES.size() ? STATES.get(id) : null;
	}

	public static void registerStates()
	{
		for(BlockClient block : BLOCKS)
		{
			for(StateClient state : block.getSavedStates())
			{
				String name = state.getId();
				STATE_MAP.put(name, state);
				// Each saved state's id is its position in STATES, so ids follow block mapping
				// order and then each block's saved-state order.
				int id = STATES.size();
				STATES.add(state);
				
				for(StateClient sub : block.getValidStates())
				{
					// Every valid state whose id string matches the saved one shares its name and
					// number, so several variants can map to one id.
					if(sub.getId().equals(name))
					{
						STATE_NAMES.put(sub, name);
						STATE_IDS.put(sub, id);
					}
				}
			}
		}
	}
	
	public static void clear()
	{
		BLOCKS.clear();
		BLOCK_MAP.clear();
		BLOCK_NAMES.clear();
		STATE_MAP.clear();
		STATES.clear();
		STATE_NAMES.clear();
		STATE_IDS.clear();
	}

	public static final BlockClient dummy = new BlockClient(new Property[0])
	{
		private static final BoundingBox BB = new BoundingBox(0.0D, 0.0D, 0.0D, 1.0D, 1.0D, 1.0D);
		
		public void getCollision(IBlockAreaClient world, LocalPos pos, StateClient state, BoundingBox mask, List<BoundingBox> list)
		{
			// Shifts the unit cube to the block: pos (3, 64, -2) gives x 3 to 4, y 64 to 65 and z
			// -2 to -1.
			BoundingBox obb = BB.offset(pos.getX(), pos.getY(), pos.getZ());
			
			if(mask.intersectsWith(obb))
			{
				list.add(obb);
			}
		}
	};
}
