/*
 * Stores one 16×16×16 section of block states as numeric ids in a 4096-entry char array indexed
 * y<<8 | z<<4 | x. It also keeps a count of non-air cells so emptiness can be tested without a
 * scan. set adjusts that count one cell at a time, while update recounts everything after the raw
 * array has been written directly through getData. A per-cell light array is created on the first
 * setLight and dropped by clearLight; while it is absent every cell reads as 0.
 */
package client.world;

import client.block.BlockClient;
import client.init.BlockMapping;

import java.util.Arrays;

public class BlockArrayClient
{
    /**
     * World Y of the section's lowest layer, e.g. 32 for blocks 32..47; ChunkClient always passes
     * a multiple of 16.
     */
    private final int yBase;
    /**
     * Number of non-air cells, which isEmpty relies on; any direct write into data must be
     * followed by update or this goes stale.
     */
    private int blocks;
    private char[] data;
    private int[] blocklight;

    public BlockArrayClient(int y, StateClient filler)
    {
        this.yBase = y;
        this.data = new char[4096];

        // A null or air filler leaves every entry 0 and the count 0; any other filler fills all
        // 4096 cells and sets the count to 4096.
        if (filler != null && filler.getBlock() != BlockMapping.air)
        {
            Arrays.fill(this.data, (char)BlockMapping.getId(filler));
            this.blocks = this.data.length;
        }
    }

    public StateClient get(int x, int y, int z)
    {
        // Index example: x=3, y=2, z=5 gives 512 | 80 | 3 = 595. An id that byId cannot resolve
        // reads back as air.
        StateClient state = BlockMapping.byId(this.data[y << 8 | z << 4 | x]);
        return state != null ? state : BlockMapping.air.getState();
    }

    public void set(int x, int y, int z, StateClient state)
    {
        // The old block is read before overwriting so the count moves correctly: air to stone is
        // +1, stone to air is -1, stone to dirt nets 0.
        StateClient ostate = this.get(x, y, z);
        BlockClient oblock = ostate.getBlock();
        BlockClient block = state.getBlock();

        if (oblock != BlockMapping.air)
        {
            --this.blocks;
        }

        if (block != BlockMapping.air)
        {
            ++this.blocks;
        }

        this.data[y << 8 | z << 4 | x] = (char)BlockMapping.getId(state);
    }

    public BlockClient getBlock(int x, int y, int z)
    {
        return this.get(x, y, z).getBlock();
    }

    public boolean isEmpty()
    {
        if (this.blocks == 0)
        {
            return true;
        }

        return false;
    }

    public int getY()
    {
        return this.yBase;
    }

    public void update()
    {
        this.blocks = 0;

        // Visits all 4096 cells through get, so ids that do not resolve count as air, the same way
        // set counts them.
        for (int i = 0; i < 16; ++i)
        {
            for (int j = 0; j < 16; ++j)
            {
                for (int k = 0; k < 16; ++k)
                {
                    StateClient state = this.get(i, j, k);
                    BlockClient block = state.getBlock();

                    if (block != BlockMapping.air)
                    {
                        ++this.blocks;
                    }
                }
            }
        }
    }

    public char[] getData()
    {
        return this.data;
    }

    /**
     * Hashes by section index (yBase / 16), so two arrays with equal yBase, which equals treats as
     * equal, always hash alike.
     */
    public int hashCode()
    {
        return this.yBase >> 4;
    }

    public boolean equals(Object other)
    {
        if (other instanceof BlockArrayClient && ((BlockArrayClient)other).yBase == this.yBase)
        {
            return true;
        }

        return false;
    }

    public void setLight(int x, int y, int z, int value)
    {
        if (this.blocklight == null)
        {
            // Allocated only on the first write, so sections that never receive light cost no
            // extra memory.
            this.blocklight = new int[4096];
        }

        this.blocklight[y << 8 | z << 4 | x] = value;
    }

    public int getLight(int x, int y, int z)
    {
        return this.blocklight == null ? 0 : this.blocklight[y << 8 | z << 4 | x];
    }

    public void clearLight()
    {
        this.blocklight = null;
    }
}
