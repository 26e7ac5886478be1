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
            int j = rand.chOffset();
            int k = rand.chOffset();
            int l = FeatureGenerator.getHeight(world, pos.add(j, 0, k)).getY() * 2;

            if (l > 0)
            {
                int i1 = rand.zrange(l);
                this.generateAt(world, rand, pos.add(j, i1, k));
            }
        }
    }

    public void generateAt(IMutableArea worldIn, Random rand, LocalPos position)
    {
        for (int i = 0; i < 20; ++i)
        {
            // Scatter is horizontal only, so every try stays at the drawn y.
            LocalPos blockpos = position.add(rand.zrange(4) - rand.zrange(4), 0, rand.zrange(4) - rand.zrange(4));

            if (worldIn.getState(blockpos).getBlock() == BlockMap.air)
            {
                LocalPos blockpos1 = blockpos.down();

                // The cell must be air, and cold liquid must lie beside the block under it, so
                // reeds grow at the water's edge.
                if (worldIn.getState(blockpos1.west()).getBlock().isColdLiquid() || worldIn.getState(blockpos1.east()).getBlock().isColdLiquid() || worldIn.getState(blockpos1.north()).getBlock().isColdLiquid() || worldIn.getState(blockpos1.south()).getBlock().isColdLiquid())
                {
                    // Stacks are at least 2 tall, and the nested draw makes taller stacks rarer.
                    int j = 2 + rand.zrange(rand.zrange(3) + 1);

                    for (int k = 0; k < j; ++k)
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
