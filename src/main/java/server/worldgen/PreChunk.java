/*
 * Turns a flat id column into 16-high BlockArray sections that are created only when needed, and
 * records the lowest and highest y ever written. Each section is kept in a fixed slot array for
 * lookup by section index, and also in a list in creation order, which getStorage returns. Section
 * indices must fall between -96 and 95. Where no section exists, reads below y 0 give the filler
 * state and reads at y 0 or above give air.
 */
package server.worldgen;

import common.util.LocalPos;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.block.Block;
import server.init.BlockMap;
import server.world.BlockArray;
import server.world.State;

public class PreChunk
{
	private static final int OFFSET = 96;
	private static final int STRIDE = 192;
	private final int xPos, zPos;
	private final State filler;
	
	/**
	 * Slot is OFFSET + (y >> 4); for example y = -1 is section -1 in slot 95, and y = 100 is
	 * section 6 in slot 102.
	 */
	private final BlockArray[] blocks = new BlockArray[STRIDE];
	private final List<BlockArray> list = new ArrayList<BlockArray>();
	
	/**
	 * These start at the extremes so the first write sets both; they stay there if nothing is ever
	 * written.
	 */
	private int lowest = Integer.MAX_VALUE;
	private int highest = Integer.MIN_VALUE;
	
	public PreChunk(State filler, int x, int z)
	{
		this.xPos = x;
		this.zPos = z;
		this.filler = filler;
	}
	
	/**
	 * Copies every known non-air id from the first height layers of data, using ChunkPrimer's
	 * index layout; air cells create no section.
	 */
	public void setData(char[] data, int height)
	{
		for(int x = 0; x < 16; x++)
		{
			for(int z = 0; z < 16; z++)
			{
				for(int y = 0; y < height; y++)
				{
					State state = BlockMap.byId(data[x << 4 | z | y << 8]);
					if(state != null && state.getBlock() != BlockMap.air)
					{
						int yPos = y >> 4;
						BlockArray arr = getArray(yPos);
						if(arr == null)
						{
							// The section base is the section index times 16, and no filler is
							// passed.
							arr = new BlockArray(yPos << 4, null);
							setArray(arr);
						}
						
						arr.set(x, y & 15, z, state);
						lowest = Math.min(lowest, y);
						highest = Math.max(highest, y);
					}
				}
			}
		}
	}
	
	private BlockArray getArray(int y)
	{
		return blocks[OFFSET + y];
	}
	
	private void setArray(BlockArray array)
	{
		// The slot comes from the section's own base y, so a section must be built with a multiple
		// of 16 as its base.
		int y = array.getY() >> 4;
		blocks[OFFSET + y] = array;
		list.add(array);
	}
	
	public State getState(LocalPos pos)
	{
		BlockArray stor = getArray(pos.getY() >> 4);
		return stor != null ? stor.get(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15) : pos.getY() < 0 ? filler : BlockMap.air.getState();
	}
	
	public void setState(LocalPos pos, State state)
	{
		int y = pos.getY();
		Block block = state.getBlock();
		
		BlockArray stor = getArray(y >> 4);
		if(stor == null)
		{
			// A missing section is created only if the write changes what getState would report:
			// any non-air block, or any block below 0 when the filler there is not air.
			if(block != BlockMap.air || (y < 0 && filler.getBlock() != BlockMap.air))
			{
				// y >> 4 << 4 rounds down to a multiple of 16, so y = -5 gives -16; the filler is
				// passed only for sections below zero.
				stor = new BlockArray(y >> 4 << 4, y < 0 ? filler : null);
				setArray(stor);
			}
			else return;
		}
		
		stor.set(pos.getX() & 15, y & 15, pos.getZ() & 15, state);
		
		// The bounds widen on every stored write, including writes of air.
		lowest = Math.min(lowest, y);
		highest = Math.max(highest, y);
	}
	
	public List<BlockArray> getStorage()
	{
		return list;
	}
	
	/**
	 * Empties both the slot array and the list, but leaves lowest and highest as they are.
	 */
	public void discard()
	{
		Arrays.fill(blocks, null);
		list.clear();
	}
	
	public int getX()
	{
		return xPos;
	}
	
	public int getZ()
	{
		return zPos;
	}
	
	public int getLowest()
	{
		return lowest;
	}
	
	public int getHighest()
	{
		return highest;
	}
}
