/*
 * Sets patches of fire on hellrock. generate picks surface columns, and generateAt tries 64 nearby
 * cells, lighting each that is air directly above hellrock.
 */
package server.worldgen.feature;

import common.util.LocalPos;
import common.util.Random;

import server.init.BlockMap;
import server.init.Blocks;
import server.worldgen.IMutableArea;

public class FeatureFire implements FeatureGenerator
{
	public final int max;
	
    public FeatureFire(int max)
    {
    	this.max = max;
    }
	
    public void generate(IMutableArea world, Random rand, LocalPos pos)
    {
        // The bound is drawn afresh on every loop check, so the number of patches is not fixed up
        // front; max 0 or less skips the loop.
        for (int j = 0; this.max > 0 && j < rand.zrange(rand.zrange(this.max) + 1) + 1; ++j)
        {
        	int offsetX = rand.chOffset();
        	int offsetZ = rand.chOffset();
        	LocalPos surfacePos = FeatureGenerator.getHeight(world, pos.add(offsetX, 0, offsetZ));
            this.generateAt(world, rand, surfacePos);
        }
    }

    public void generateAt(IMutableArea worldIn, Random rand, LocalPos position)
    {
        for (int i = 0; i < 64; ++i)
        {
        	// Offsets reach ±7 horizontally and ±3 vertically around the surface position.
        	LocalPos blockpos = position.add(rand.zrange(8) - rand.zrange(8), rand.zrange(4) - rand.zrange(4), rand.zrange(8) - rand.zrange(8));
            
            if (worldIn.getState(blockpos).getBlock() == BlockMap.air && worldIn.getState(blockpos.down()).getBlock() == Blocks.hellrock)
            {
                worldIn.setState(blockpos, Blocks.fire.getState());
            }
        }
    }
}
