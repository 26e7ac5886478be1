/*
 * Places single liquid blocks into pockets inside the filler block. generate makes chance attempts
 * at random chunk positions with heights taken from the minHeight to maxHeight range.
 * generateLiquid fills a cell only if filler lies above and below it and exactly three of its four
 * horizontal neighbours are filler, with the fourth being air. init must run before generate,
 * because the filler block it stores is what every check compares against.
 */
package server.worldgen.feature;

import common.util.LocalPos;
import common.util.Random;

import server.block.Block;
import server.init.BlockMap;
import server.world.State;
import server.worldgen.IMutableArea;

public class FeatureLiquids implements FeatureGenerator
{
    private final State state;
    public final Block block;
    /**
     * Used as an attempt count: generate loops this many times.
     */
    public final int chance;
    public final int minHeight;
    public final int maxHeight;
    public final boolean lower;
    private Block fillerBlock;

    public FeatureLiquids(Block block, int chance, int minHeight, int maxHeight, boolean lower)
    {
        this.state = block.getState();
        this.block = block;
        this.chance = chance;
        this.lower = lower;

        // Bounds given in reverse order are swapped, and in lower mode the lower bound is raised
        // to at least 1; for example, min 10, max 0 with lower true gives minHeight 1 and
        // maxHeight 10.
        if (minHeight > maxHeight)
        {
            this.minHeight = lower && maxHeight < 1 ? 1 : maxHeight;
            this.maxHeight = minHeight;
        }
        else
        {
            this.minHeight = lower && minHeight < 1 ? 1 : minHeight;
            this.maxHeight = maxHeight;
        }
    }

    public void init(int seaLevel, State filler, State top, State surface)
    {
        this.fillerBlock = filler.getBlock();
    }

    public void generate(IMutableArea worldIn, Random rand, LocalPos position)
    {
        Block block = this.fillerBlock;

        for (int i = 0; i < this.chance; ++i)
        {
            if (this.lower)
            {
                // In lower mode the height bound is itself a nested range draw starting at
                // minHeight, and the final Y offset is drawn below that bound through rand.zrange.
                this.generateLiquid(worldIn, rand, position.add(rand.chOffset(), rand.zrange(rand.range(this.minHeight, rand.range(this.minHeight, this.maxHeight))), rand.chOffset()), block);
            }
            else
            {
                this.generateLiquid(worldIn, rand, position.add(rand.chOffset(), rand.range(this.minHeight, rand.range(this.minHeight, this.maxHeight)), rand.chOffset()), block);
            }
        }
    }

    private boolean generateLiquid(IMutableArea worldIn, Random rand, LocalPos position, Block replace)
    {
        if (worldIn.getState(position.up()).getBlock() != replace)
        {
            return false;
        }
        else if (worldIn.getState(position.down()).getBlock() != replace)
        {
            return false;
        }
        else if (worldIn.getState(position).getBlock() != BlockMap.air && worldIn.getState(position).getBlock() != replace)
        {
            return false;
        }
        else
        {
            // i counts filler neighbours and j counts air neighbours on the four horizontal sides.
            // Only i 3 with j 1 fills the cell, for example filler to the west, east and north
            // with air to the south.
            int i = 0;

            if (worldIn.getState(position.west()).getBlock() == replace)
            {
                ++i;
            }

            if (worldIn.getState(position.east()).getBlock() == replace)
            {
                ++i;
            }

            if (worldIn.getState(position.north()).getBlock() == replace)
            {
                ++i;
            }

            if (worldIn.getState(position.south()).getBlock() == replace)
            {
                ++i;
            }

            int j = 0;

            if (worldIn.getState(position.west()).getBlock() == BlockMap.air)
            {
                ++j;
            }

            if (worldIn.getState(position.east()).getBlock() == BlockMap.air)
            {
                ++j;
            }

            if (worldIn.getState(position.north()).getBlock() == BlockMap.air)
            {
                ++j;
            }

            if (worldIn.getState(position.south()).getBlock() == BlockMap.air)
            {
                ++j;
            }

            if (i == 3 && j == 1)
            {
                worldIn.setState(position, this.state);
            }

            // Returns true once the vertical and own-cell checks pass, whether or not the liquid
            // was placed.
            return true;
        }
    }
}
