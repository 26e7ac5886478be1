/*
 * Scatters mushrooms or a similar bush. In each of mushroomsPerChunk rounds that passes the chance
 * draw, generate places a cluster either at a random height below twice the surface (height true)
 * or at the surface cell itself (height false), and generateAt makes 64 attempts around that
 * point. The filler block stored by init counts as valid ground alongside grass, dirt and soil
 * types, so init must run first.
 */
package server.worldgen.feature;

import common.util.LocalPos;
import common.util.Random;

import server.block.Block;
import server.block.foliage.BlockBush;
import server.block.foliage.BlockGrass;
import server.block.foliage.BlockSoil;
import server.block.natural.BlockDirt;
import server.block.natural.BlockPlantSoil;
import server.init.BlockMap;
import server.world.State;
import server.worldgen.IMutableArea;

public class FeatureMushroom implements FeatureGenerator
{
    public final BlockBush block;
    public final int mushroomsPerChunk;
    /**
     * Selects the placement mode in generate: true draws a random Y below twice the surface height
     * behind rand.chance(8), while false uses the surface cell behind rand.chance(4).
     */
    public final boolean height;
    private Block fillerBlock;

    public FeatureMushroom(BlockBush block, int mushroomsPerChunk, boolean height)
    {
        this.block = block;
        this.mushroomsPerChunk = mushroomsPerChunk;
        this.height = height;
    }

    public void init(int seaLevel, State filler, State top, State surface)
    {
        this.fillerBlock = filler.getBlock();
    }

    public void generate(IMutableArea world, Random rand, LocalPos pos)
    {
        for (int i = 0; i < this.mushroomsPerChunk; ++i)
        {
            if (this.height)
            {
                if (rand.chance(8))
                {
                    int offsetX = rand.chOffset();
                    int offsetZ = rand.chOffset();
                    int maxY = FeatureGenerator.getHeight(world, pos.add(offsetX, 0, offsetZ)).getY() * 2;

                    if (maxY > 0)
                    {
                        int y = rand.zrange(maxY);
                        LocalPos blockpos = pos.add(offsetX, y, offsetZ);
                        this.generateAt(world, rand, blockpos);
                    }
                }
            }
            else if (rand.chance(4))
            {
                int offsetX = rand.chOffset();
                int offsetZ = rand.chOffset();
                LocalPos surfacePos = FeatureGenerator.getHeight(world, pos.add(offsetX, 0, offsetZ));
                this.generateAt(world, rand, surfacePos);
            }
        }
    }

    public void generateAt(IMutableArea worldIn, Random rand, LocalPos position)
    {
        for (int i = 0; i < 64; ++i)
        {
            LocalPos blockpos = position.add(rand.zrange(8) - rand.zrange(8), rand.zrange(4) - rand.zrange(4), rand.zrange(8) - rand.zrange(8));
            Block block = worldIn.getState(blockpos.down()).getBlock();

            // A spot is filled only when the block below is grass, dirt, plant soil, soil or the
            // filler, the spot itself is air, and the bush's canBlockStay accepts it.
            if ((block instanceof BlockGrass || block instanceof BlockDirt || block instanceof BlockPlantSoil || block instanceof BlockSoil || block == this.fillerBlock) && worldIn.getState(blockpos).getBlock() == BlockMap.air && this.block.canBlockStay(worldIn, blockpos, this.block.getState()))
            {
                worldIn.setState(blockpos, this.block.getState());
            }
        }
    }
}
