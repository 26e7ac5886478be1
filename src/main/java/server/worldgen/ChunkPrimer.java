/*
 * Stores a 16-wide column of block ids in one char array at index y*256 + x*16 + z, sized for at
 * least 256 layers; ids with no known state read back as air.
 */
package server.worldgen;

import server.init.BlockMap;
import server.world.State;

public class ChunkPrimer
{
	public final int height;
	private final char[] data;
	
	public ChunkPrimer(int height)
	{
		data = new char[Math.max(height, 256) * 256];
		this.height = height;
	}
	
	public char[] getData()
	{
		return data;
	}
	
	public State get(int x, int y, int z)
	{
		State state = BlockMap.byId(data[x << 4 | z | y << 8]);
		return state != null ? state : BlockMap.air.getState();
	}
	
	public void set(int x, int y, int z, State state)
	{
		data[x << 4 | z | y << 8] = (char)BlockMap.getId(state);
	}
}
