/*
 * Scatters tall grass. For each of grassPerChunk rounds, generate picks a random column, a height
 * below twice that column's surface height, and a grass type from the chance draw. generateAt then
 * sinks that point through air and leaves and makes 128 placement attempts around it.
 */
package server.worldgen.feature;

import common.util.LocalPos;
import common.util.Random;

import server.block.Block;
import server.block.foliage.BlockBush;
import server.init.BlockMap;
import server.worldgen.IMutableArea;

public class FeatureGrass implements FeatureGenerator
{
    public final BlockBush tallGrass1;
    public final BlockBush tallGrass2;
    public final int chance;
    public final int grassPerChunk;

    public FeatureGrass(BlockBush tallGrass1, BlockBush tallGrass2, int chance, int grassPerChunk)
    {
        this.tallGrass1 = tallGrass1;
        this.tallGrass2 = tallGrass2;
        this.chance = chance;
        this.grassPerChunk = grassPerChunk;
    }

    public void generate(IMutableArea world, Random rand, LocalPos pos)
    {
        for (int i = 0; i < this.grassPerChunk; ++i)
        {
            int offsetX = rand.chOffset();
            int offsetZ = rand.chOffset();
            int maxY = FeatureGenerator.getHeight(world, pos.add(offsetX, 0, offsetZ)).getY() * 2;

            if (maxY > 0)
            {
                int y = rand.zrange(maxY);
                this.generateAt(world, rand, pos.add(offsetX, y, offsetZ), rand.chance(this.chance) ? this.tallGrass2 : this.tallGrass1);
            }
        }
    }

    public void generateAt(IMutableArea worldIn, Random rand, LocalPos position, BlockBush tallGrass)
    {
        Block block;

        // Walks down until it reaches a block other than air or leaves, or Y 0, so tree canopies
        // and empty space above the ground do not hold the patch centre.
        while (((block = worldIn.getState(position).getBlock()) == BlockMap.air || block.isLeaves()) && position.getY() > 0)
        {
            position = position.down();
        }

        for (int i = 0; i < 128; ++i)
        {
            LocalPos spot = position.add(rand.zrange(8) - rand.zrange(8), rand.zrange(4) - rand.zrange(4), rand.zrange(8) - rand.zrange(8));

            // A spot is filled only if it is air and the chosen bush's canBlockStay accepts its
            // default state.
            if (worldIn.getState(spot).getBlock() == BlockMap.air && tallGrass.canBlockStay(worldIn, spot, tallGrass.getState()))
            {
                worldIn.setState(spot, tallGrass.getState());
            }
        }
    }
}
