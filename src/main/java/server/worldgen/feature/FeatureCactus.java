/*
 * Scatters cactus clumps. For each of cactiPerChunk attempts, generate picks a column and a height
 * below twice its surface height. generateAt then tries 10 nearby air cells, stacking 1 to 3
 * cactus blocks where each cell is air and canBlockStay allows.
 */
package server.worldgen.feature;

import common.util.LocalPos;
import common.util.Random;

import server.init.BlockMap;
import server.init.Blocks;
import server.worldgen.IMutableArea;

public class FeatureCactus implements FeatureGenerator
{
	public final int cactiPerChunk;
	
    public FeatureCactus(int cactiPerChunk)
    {
    	this.cactiPerChunk = cactiPerChunk;
    }

    public void generate(IMutableArea world, Random rand, LocalPos pos)
    {
        for (int attempt = 0; attempt < cactiPerChunk; ++attempt)
        {
        	int offsetX = rand.chOffset();
        	int offsetZ = rand.chOffset();
        	int maxHeight = FeatureGenerator.getHeight(world, pos.add(offsetX, 0, offsetZ)).getY() * 2;
        	
        	// Columns whose doubled height is 0 or less get no attempt.
        	if (maxHeight > 0)
        	{
	            int height = rand.zrange(maxHeight);
	            this.generateAt(world, rand, pos.add(offsetX, height, offsetZ));
        	}
        }
    }

    public void generateAt(IMutableArea worldIn, Random rand, LocalPos position)
    {
        for (int i = 0; i < 10; ++i)
        {
        	// Offsets are differences of two draws, up to ±7 horizontally and ±3 vertically,
        	// clustering near the start.
        	LocalPos blockpos = position.add(rand.zrange(8) - rand.zrange(8), rand.zrange(4) - rand.zrange(4), rand.zrange(8) - rand.zrange(8));

            if (worldIn.getState(blockpos).getBlock() == BlockMap.air)
            {
                // The inner draw gives a bound of 1..3, so stacks are 1 to 3 blocks tall and favor
                // short ones.
                int j = 1 + rand.zrange(rand.zrange(3) + 1);

                for (int k = 0; k < j; ++k)
                {
                    if (worldIn.getState(blockpos.up(k)).getBlock() == BlockMap.air && Blocks.cactus.canBlockStay(worldIn, blockpos.up(k)))
                    {
                        worldIn.setState(blockpos.up(k), Blocks.cactus.getState());
                    }
                }
            }
        }
    }
}
