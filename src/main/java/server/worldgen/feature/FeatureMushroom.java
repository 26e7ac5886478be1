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
    public final boolean height;
    private Block fillerBlock;

    public FeatureMushroom(BlockBush block, int mushroomsPerChunk, boolean height)
    {
        this.block = block;
        this.mushroomsPerChunk = mushroomsPerChunk;
        this.height = height;
    }

    /**
     * This stores the filler block that generateAt accepts as ground in addition to the soil
     * types.
     */
    public void init(int seaLevel, State filler, State top, State surface)
    {
        this.fillerBlock = filler.getBlock();
    }

    public void generate(IMutableArea world, Random rand, LocalPos pos)
    {
        for (int i = 0; i < this.mushroomsPerChunk; ++i)
        {
            // In height mode, each iteration passes the rand.chance(8) gate and then picks a y
            // anywhere up to twice the surface height. That lets patches start below ground.
            if (this.height)
            {
                if (rand.chance(8))
                {
                    int j = rand.chOffset();
                    int k = rand.chOffset();
                    int l = FeatureGenerator.getHeight(world, pos.add(j, 0, k)).getY() * 2;

                    if (l > 0)
                    {
                        int i1 = rand.zrange(l);
                        LocalPos blockpos = pos.add(j, i1, k);
                        this.generateAt(world, rand, blockpos);
                    }
                }
            }
            else if (rand.chance(4))
            {
                int j1 = rand.chOffset();
                int k1 = rand.chOffset();
                // Without height mode, the patch is centred directly on the surface after the
                // rand.chance(4) gate.
                LocalPos blockpos1 = FeatureGenerator.getHeight(world, pos.add(j1, 0, k1));
                this.generateAt(world, rand, blockpos1);
            }
        }
    }

    public void generateAt(IMutableArea worldIn, Random rand, LocalPos position)
    {
        // There are 64 attempts, centred on position with small offsets most likely.
        for (int i = 0; i < 64; ++i)
        {
            LocalPos blockpos = position.add(rand.zrange(8) - rand.zrange(8), rand.zrange(4) - rand.zrange(4), rand.zrange(8) - rand.zrange(8));
            Block block = worldIn.getState(blockpos.down()).getBlock();

            // Ground must be grass, dirt, plant soil, soil or the filler block. The cell must be
            // air and pass canBlockStay, so patches started below the surface can settle on bare
            // filler.
            if ((block instanceof BlockGrass || block instanceof BlockDirt || block instanceof BlockPlantSoil || block instanceof BlockSoil || block == this.fillerBlock) && worldIn.getState(blockpos).getBlock() == BlockMap.air && this.block.canBlockStay(worldIn, blockpos, this.block.getState()))
            {
                worldIn.setState(blockpos, this.block.getState());
            }
        }
    }
}
