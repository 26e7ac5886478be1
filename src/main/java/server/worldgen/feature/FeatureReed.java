/*
 * Plants reed columns next to cold liquid. For each of reedsPerChunk rounds, generate picks a
 * random column at a height below twice the surface height. generateAt then makes 20 attempts on
 * that same Y level, growing a short reed stack wherever an air cell sits above a block that
 * borders cold liquid.
 */
package server.worldgen.feature;

import common.util.LocalPos;
import common.util.Random;

import server.init.BlockMap;
import server.init.Blocks;
import server.worldgen.IMutableArea;

public class FeatureReed implements FeatureGenerator
{
    public final int reedsPerChunk;

    public FeatureReed(int reedsPerChunk)
    {
        this.reedsPerChunk = reedsPerChunk;
    }

    public void generate(IMutableArea world, Random rand, LocalPos pos)
    {
        for (int i = 0; i < this.reedsPerChunk; ++i)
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
        for (int i = 0; i < 20; ++i)
        {
            LocalPos blockpos = position.add(rand.zrange(4) - rand.zrange(4), 0, rand.zrange(4) - rand.zrange(4));

            if (worldIn.getState(blockpos).getBlock() == BlockMap.air)
            {
                LocalPos below = blockpos.down();

                // The cold liquid must border the block under the reed horizontally, not the reed
                // cell itself.
                if (worldIn.getState(below.west()).getBlock().isColdLiquid() || worldIn.getState(below.east()).getBlock().isColdLiquid() || worldIn.getState(below.north()).getBlock().isColdLiquid() || worldIn.getState(below.south()).getBlock().isColdLiquid())
                {
                    // The height is 2 plus a nested draw, whose bound rand.zrange(3) + 1 is drawn
                    // first.
                    int height = 2 + rand.zrange(rand.zrange(3) + 1);

                    // Levels are checked one by one without stopping, so a blocked level is
                    // skipped while higher ones may still get reeds.
                    for (int k = 0; k < height; ++k)
                    {
                        // Every level must be air where a reed can stay, as in FeatureCactus.
                        if (worldIn.getState(blockpos.up(k)).getBlock() == BlockMap.air && Blocks.reeds.canBlockStay(worldIn, blockpos.up(k)))
                        {
                            worldIn.setState(blockpos.up(k), Blocks.reeds.getState());
                        }
                    }
                }
            }
        }
    }
}
