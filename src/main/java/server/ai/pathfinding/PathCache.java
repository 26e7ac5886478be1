/*
 * Takes a snapshot of the grid of chunks between two positions, so pathfinding lookups can pick a
 * chunk by array offset instead of asking the world. The constructor fills the grid once. getState
 * turns a position into a grid cell and returns air when the position is outside the height range
 * or the grid, or when that cell holds null.
 */
package server.ai.pathfinding;

import common.util.LocalPos;

import server.init.BlockMap;
import server.world.Chunk;
import server.world.IBlockArea;
import server.world.State;
import server.world.World;

/*******************************************************************************************************************
 * PathCache
 *<p>
 * Holds references to the chunks covering the area between two positions for block lookups during pathfinding.
 * Positions outside the cached area or height range read as air.
 *
 * @see Chunk
 *
 *******************************************************************************************************************/
public class PathCache implements IBlockArea
{
    protected final int chunkX;
    protected final int chunkZ;
    protected final Chunk[][] data;

    public PathCache(World world, LocalPos pos1, LocalPos pos2)
    {
        // Shifting right by 4 is floor division by 16, so x = -1 maps to chunk -1. pos1 must be
        // the lower corner on both axes, or the array size below turns negative and allocation
        // throws.
        chunkX = pos1.getX() >> 4;
        chunkZ = pos1.getZ() >> 4;
        int cx2 = pos2.getX() >> 4;
        int cz2 = pos2.getZ() >> 4;

        // Example: x from 0 to 40 covers chunks 0 to 2, which gives 3 columns.
        data = new Chunk[cx2 - chunkX + 1][cz2 - chunkZ + 1];

        for(int x = chunkX; x <= cx2; ++x)
        {
            for(int z = chunkZ; z <= cz2; ++z)
            {
                data[x - chunkX][z - chunkZ] = world.getChunk(x, z);
            }
        }
    }

    public State getState(LocalPos pos)
    {
        // Heights outside the range from -1536 up to but not including 1536 read as air without
        // touching any chunk.
        if(pos.getY() < -1536 || pos.getY() >= 1536) return BlockMap.air.getState();

        int i = (pos.getX() >> 4) - chunkX;
        int j = (pos.getZ() >> 4) - chunkZ;

        // This bounds check lets positions beside the cached area read as air instead of throwing.
        if(i >= 0 && i < data.length && j >= 0 && j < data[i].length)
        {
            Chunk chunk = data[i][j];
            if(chunk != null) return chunk.getState(pos);
        }

        return BlockMap.air.getState();
    }
}
