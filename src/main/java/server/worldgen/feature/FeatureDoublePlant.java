/*
 * Places two-block plants of one type. generate makes count attempts, each at a column and a
 * height drawn below that column's surface height plus 32. generateAt tries 64 nearby cells and,
 * where a cell is air and the type's canPlace allows, writes the lower half there and the upper
 * half above it.
 */
package server.worldgen.feature;

import common.util.LocalPos;
import common.util.Random;

import server.block.foliage.BlockDoublePlant;
import server.init.BlockMap;
import server.worldgen.IMutableArea;

public class FeatureDoublePlant implements FeatureGenerator
{
	public final BlockDoublePlant type;
	public final int rarity;
	
    public FeatureDoublePlant(BlockDoublePlant type, int rarity)
    {
        this.type = type;
        this.rarity = rarity;
    }

    public void generate(IMutableArea world, Random rand, LocalPos pos)
    {
    	// A negative rarity switches to rand.chance(0, 1, -rarity); otherwise rarity is the
    	// attempt count itself.
    	int count = rarity < 0 ? rand.chance(0, 1, -rarity) : rarity;
    	
        for(int attempt = 0; attempt < count; ++attempt)
        {
        	int offsetX = rand.chOffset();
        	int offsetZ = rand.chOffset();
            int offsetY = rand.zrange(FeatureGenerator.getHeight(world, pos.add(offsetX, 0, offsetZ)).getY() + 32);
            this.generateAt(world, rand, pos.add(offsetX, offsetY, offsetZ));
        }
    }
    
    private void placeAt(IMutableArea worldIn, LocalPos lowerPos)
    {
        worldIn.setState(lowerPos, this.type.getState().withProperty(BlockDoublePlant.HALF, BlockDoublePlant.PlantHalf.LOWER));
        worldIn.setState(lowerPos.up(), this.type.getState().withProperty(BlockDoublePlant.HALF, BlockDoublePlant.PlantHalf.UPPER));
    }

    public void generateAt(IMutableArea worldIn, Random rand, LocalPos position)
    {
        for(int i = 0; i < 64; ++i)
        {
            // Offsets reach ±7 horizontally and ±3 vertically, clustering near the start.
            LocalPos blockpos = position.add(rand.zrange(8) - rand.zrange(8), rand.zrange(4) - rand.zrange(4), rand.zrange(8) - rand.zrange(8));

            if (worldIn.getState(blockpos).getBlock() == BlockMap.air && this.type.canPlace(worldIn, blockpos))
            {
                this.placeAt(worldIn, blockpos);
            }
        }
    }
}
