/*
 * Places single liquid blocks into pockets under hellrock. generate tries a number of random
 * columns, each at a height below twice the surface height. generateAt fills a cell only if
 * hellrock lies above it and its sides are enclosed by hellrock as the requireAll rule demands.
 * Unlike FeatureLiquids, the block to match is fixed to hellrock, and the cell below counts as one
 * of the five checked sides.
 */
package server.worldgen.feature;

import common.util.LocalPos;
import common.util.Random;

import server.block.Block;
import server.init.BlockMap;
import server.init.Blocks;
import server.worldgen.IMutableArea;

public class FeatureLava implements FeatureGenerator
{
    public final Block liquid;
    public final int tries;
    /**
     * When true, only cells with hellrock on all five counted sides are filled; when false,
     * exactly one air side out of those five is also allowed.
     */
    public final boolean requireAll;

    public FeatureLava(Block liquid, int tries, boolean requireAll)
    {
        this.liquid = liquid;
        this.tries = tries;
        this.requireAll = requireAll;
    }

    public void generate(IMutableArea world, Random rand, LocalPos pos)
    {
        for (int j = 0; j < this.tries; ++j)
        {
            int offsetX = rand.chOffset();
            int offsetZ = rand.chOffset();
            int maxY = FeatureGenerator.getHeight(world, pos.add(offsetX, 0, offsetZ)).getY() * 2;

            if (maxY > 0)
            {
                int y = rand.zrange(maxY);
                this.generateAt(world, rand, pos.add(offsetX, y, offsetZ));
            }
        }
    }

    public void generateAt(IMutableArea worldIn, Random rand, LocalPos position)
    {
        // The cell above must be hellrock, so the liquid always sits under a hellrock ceiling.
        if (worldIn.getState(position.up()).getBlock() != Blocks.hellrock)
        {
            return;
        }

        // The cell itself must be air or hellrock; any other block leaves the area unchanged.
        if (worldIn.getState(position).getBlock() != BlockMap.air && worldIn.getState(position).getBlock() != Blocks.hellrock)
        {
            return;
        }
        else
        {
            // hellrockSides counts hellrock on the four horizontal sides and below, and airSides counts air on the
            // same five sides. The cell above is already known to be hellrock.
            int hellrockSides = 0;

            if (worldIn.getState(position.west()).getBlock() == Blocks.hellrock)
            {
                ++hellrockSides;
            }

            if (worldIn.getState(position.east()).getBlock() == Blocks.hellrock)
            {
                ++hellrockSides;
            }

            if (worldIn.getState(position.north()).getBlock() == Blocks.hellrock)
            {
                ++hellrockSides;
            }

            if (worldIn.getState(position.south()).getBlock() == Blocks.hellrock)
            {
                ++hellrockSides;
            }

            if (worldIn.getState(position.down()).getBlock() == Blocks.hellrock)
            {
                ++hellrockSides;
            }

            int airSides = 0;

            if (worldIn.getState(position.west()).getBlock() == BlockMap.air)
            {
                ++airSides;
            }

            if (worldIn.getState(position.east()).getBlock() == BlockMap.air)
            {
                ++airSides;
            }

            if (worldIn.getState(position.north()).getBlock() == BlockMap.air)
            {
                ++airSides;
            }

            if (worldIn.getState(position.south()).getBlock() == BlockMap.air)
            {
                ++airSides;
            }

            if (worldIn.getState(position.down()).getBlock() == BlockMap.air)
            {
                ++airSides;
            }

            // By precedence this reads (!requireAll && hellrockSides == 4 && airSides == 1) || hellrockSides == 5. A fully
            // enclosed cell is always filled. With requireAll false, a cell with exactly one open
            // air side is filled too.
            if (!this.requireAll && hellrockSides == 4 && airSides == 1 || hellrockSides == 5)
            {
                // For example, hellrock to the west, east, north and below with air to the south
                // gives hellrockSides 4 and airSides 1, so the cell becomes liquid only when
                // requireAll is false.
                worldIn.setState(position, this.liquid.getState());
            }

            return;
        }
    }
}
