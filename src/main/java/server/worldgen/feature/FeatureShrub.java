/*
 * Scatters shrubs. For each of shrubPerChunk rounds, generate picks a random column at a height
 * below twice the surface height. generateAt sinks that point through air and leaves, then makes 4
 * placement attempts around it, where FeatureGrass makes 128.
 */
package server.worldgen.feature;

import common.util.LocalPos;
import common.util.Random;

import server.block.Block;
import server.init.BlockMap;
import server.init.Blocks;
import server.worldgen.IMutableArea;

public class FeatureShrub implements FeatureGenerator
{
    public final int shrubPerChunk;

    public FeatureShrub(int shrubPerChunk)
    {
        this.shrubPerChunk = shrubPerChunk;
    }

    public void generate(IMutableArea world, Random rand, LocalPos pos)
    {
        for (int i = 0; i < this.shrubPerChunk; ++i)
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
        Block block;

        // Stops at the first block that is neither air nor leaves, or at Y 0, so the patch centres
        // on the ground under any canopy.
        while (((block = worldIn.getState(position).getBlock()) == BlockMap.air || block.isLeaves()) && position.getY() > 0)
        {
            position = position.down();
        }

        for (int i = 0; i < 4; ++i)
        {
            LocalPos blockpos = position.add(rand.zrange(8) - rand.zrange(8), rand.zrange(4) - rand.zrange(4), rand.zrange(8) - rand.zrange(8));

            // A cell is filled only if it is air and the shrub's canBlockStay accepts its default
            // state.
            if (worldIn.getState(blockpos).getBlock() == BlockMap.air && Blocks.shrub.canBlockStay(worldIn, blockpos, Blocks.shrub.getState()))
            {
                worldIn.setState(blockpos, Blocks.shrub.getState());
            }
        }
    }
}
