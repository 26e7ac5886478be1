package server.worldgen.feature;

import common.util.LocalPos;
import common.util.Random;

import server.block.Block;
import server.init.Blocks;
import server.worldgen.IMutableArea;

/**
 * Lays discs of a block into the ground under shallow water, like sand or gravel banks.
 */
public class FeatureSand implements FeatureGenerator
{
    public final Block block;
    public final int radius;
    public final int sandPerChunk;

    public FeatureSand(Block block, int radius, int sandPerChunk)
    {
        this.block = block;
        this.radius = radius;
        this.sandPerChunk = sandPerChunk;
    }

    public void generate(IMutableArea world, Random rand, LocalPos pos)
    {
        // Each try picks its own column and starts at its surface height.
        for (int i = 0; i < this.sandPerChunk; ++i)
        {
            this.generateAt(world, rand, FeatureGenerator.getHeight(world, pos.add(rand.chOffset(), 0, rand.chOffset())));
        }
    }

    public boolean generateAt(IMutableArea worldIn, Random rand, LocalPos position)
    {
        // getHeight returns the cell above the highest opaque block, so this cell is water only
        // when the column ends in a water bed.
        if (!worldIn.getState(position).getBlock().isColdLiquid())
        {
            return false;
        }

        // The disc radius lies in 2..radius-1, so radius must be at least 3. The disc reaches 2
        // blocks above and below the start height.
        int r = rand.range(2, this.radius - 1);
        int depth = 2;

        for (int x = position.getX() - r; x <= position.getX() + r; ++x)
        {
            for (int z = position.getZ() - r; z <= position.getZ() + r; ++z)
            {
                int dx = x - position.getX();
                int dz = z - position.getZ();

                if (dx * dx + dz * dz <= r * r)
                {
                    for (int y = position.getY() - depth; y <= position.getY() + depth; ++y)
                    {
                        LocalPos blockpos = new LocalPos(x, y, z);
                        Block block = worldIn.getState(blockpos).getBlock();

                        // Only soil is replaced, so stone and the water itself stay.
                        if (block == Blocks.dirt || block == Blocks.grass)
                        {
                            worldIn.setState(blockpos, this.block.getState());
                        }
                    }
                }
            }
        }

        return true;
    }
}
