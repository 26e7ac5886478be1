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
            int k = rand.chOffset();
            int l = rand.chOffset();
            // The y draw reaches up to twice the surface height.
            int i1 = FeatureGenerator.getHeight(world, pos.add(k, 0, l)).getY() * 2;

            if (i1 > 0)
            {
                int j1 = rand.zrange(i1);
                this.generateAt(world, rand, pos.add(k, j1, l));
            }
        }
    }

    public void generateAt(IMutableArea worldIn, Random rand, LocalPos position)
    {
        // The cell directly above must be hellrock, so lava only forms under a ceiling.
        if (worldIn.getState(position.up()).getBlock() != Blocks.hellrock)
        {
            return;
        }

        // The target cell may be air or hellrock. Any other block aborts the attempt.
        if (worldIn.getState(position).getBlock() != BlockMap.air && worldIn.getState(position).getBlock() != Blocks.hellrock)
        {
            return;
        }
        else
        {
            // i counts hellrock on the four horizontal sides and below, and j counts air on the
            // same five sides. The cell above is already known to be hellrock.
            int i = 0;

            if (worldIn.getState(position.west()).getBlock() == Blocks.hellrock)
            {
                ++i;
            }

            if (worldIn.getState(position.east()).getBlock() == Blocks.hellrock)
            {
                ++i;
            }

            if (worldIn.getState(position.north()).getBlock() == Blocks.hellrock)
            {
                ++i;
            }

            if (worldIn.getState(position.south()).getBlock() == Blocks.hellrock)
            {
                ++i;
            }

            if (worldIn.getState(position.down()).getBlock() == Blocks.hellrock)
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

            if (worldIn.getState(position.down()).getBlock() == BlockMap.air)
            {
                ++j;
            }

            // By precedence this reads (!requireAll && i == 4 && j == 1) || i == 5. A fully
            // enclosed cell is always filled. With requireAll false, a cell with exactly one open
            // air side is filled too.
            if (!this.requireAll && i == 4 && j == 1 || i == 5)
            {
                worldIn.setState(position, this.liquid.getState());
            }

            return;
        }
    }
}
