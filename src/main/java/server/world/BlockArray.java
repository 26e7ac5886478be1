package server.world;

import java.util.Arrays;

import server.block.Block;
import server.init.BlockMap;

/**
 * One 16x16x16 section of block ids, stored as chars at index y << 8 | z << 4 | x, with a count of
 * the non-air blocks in it and a count of the cells that differ from the section's default (the
 * filler it was created with, or air).
 */
public class BlockArray
{
    private final int yBase;
    private final char fill;
    private int blocks;
    private int changed;
    private char[] data;

    public BlockArray(int y, State filler)
    {
        this.yBase = y;
        this.data = new char[4096];
        this.fill = (char)BlockMap.getId(filler != null ? filler : BlockMap.air.getState());

        // A non-air filler fills every cell, so all 4096 cells count as blocks but none as changed.
        if (filler != null && filler.getBlock() != BlockMap.air)
        {
            Arrays.fill(this.data, this.fill);
            this.blocks = this.data.length;
        }
        else if (this.fill != 0)
        {
            Arrays.fill(this.data, this.fill);
        }
    }

    public State get(int x, int y, int z)
    {
        // An id with no mapping reads as air.
        State state = BlockMap.byId(this.data[y << 8 | z << 4 | x]);
        return state != null ? state : BlockMap.air.getState();
    }

    public void set(int x, int y, int z, State state)
    {
        int idx = y << 8 | z << 4 | x;
        Block oblock = this.get(x, y, z).getBlock();
        char old = this.data[idx];
        char id = (char)BlockMap.getId(state);

        if (oblock != BlockMap.air)
        {
            --this.blocks;
        }

        if (state.getBlock() != BlockMap.air)
        {
            ++this.blocks;
        }

        if (old != this.fill)
        {
            --this.changed;
        }

        if (id != this.fill)
        {
            ++this.changed;
        }

        this.data[idx] = id;
    }

    public Block getBlock(int x, int y, int z)
    {
        return this.get(x, y, z).getBlock();
    }

    public boolean isEmpty()
    {
        return this.blocks == 0;
    }

    /**
     * True when the section holds something other than its default, so a receiver that fills a
     * missing section with the same default would read it differently.
     */
    public boolean hasData()
    {
        return this.changed != 0;
    }

    public int getY()
    {
        return this.yBase;
    }

    /**
     * Recounts the non-air and changed cells from scratch. Needed after getData's array has been
     * written directly.
     */
    public void update()
    {
        this.blocks = 0;
        this.changed = 0;

        for (int idx = 0; idx < this.data.length; ++idx)
        {
            State state = BlockMap.byId(this.data[idx]);

            if (state != null && state.getBlock() != BlockMap.air)
            {
                ++this.blocks;
            }

            if (this.data[idx] != this.fill)
            {
                ++this.changed;
            }
        }
    }

    public char[] getData()
    {
        return this.data;
    }

    public int hashCode()
    {
        return this.yBase >> 4;
    }

    public boolean equals(Object other)
    {
        return other instanceof BlockArray && ((BlockArray)other).yBase == this.yBase;
    }
}
