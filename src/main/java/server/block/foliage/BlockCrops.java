/*
 * Implements a crop with eight growth stages (AGE 0 to 7) that advances on random ticks, can jump
 * several stages at once through grow, and gives a carrot plus extra seeds once mature. tick
 * scales its odds with getGrowthChance, which rewards plant soil under and around the crop and
 * penalises dense planting of the same block. The model is picked per stage by appending the age
 * to the block name and is built by crop as four crossing planes.
 */
package server.block.foliage;

import common.assets.Model;
import common.data.PropertyInteger;
import common.util.LocalPos;
import common.util.Random;

import server.block.Block;
import server.block.natural.BlockPlantSoil;
import server.entity.living.Living;
import server.init.Items;
import server.item.Item;
import server.item.ItemStack;
import server.vars.Vars;
import server.world.IBlockArea;
import server.world.State;
import server.world.World;

public class BlockCrops extends BlockBush
{
    public static final PropertyInteger AGE = PropertyInteger.create("age", 0, 7);

    public BlockCrops()
    {
        super(AGE);
        this.setDefaultState(this.getBaseState().withProperty(AGE, 0));
        this.setTicked();
        float f = 0.5F;
        // Full 1x1 footprint but only a quarter block tall at every stage.
        this.setBlockBounds(0.5F - f, 0.0F, 0.5F - f, 0.5F + f, 0.25F, 0.5F + f);
        this.setTab(null);
        this.setForceReplaceable();
    }

    public void tick(World worldIn, LocalPos pos, State state, Random rand)
    {
        super.tick(worldIn, pos, state, rand);

        // Zero or less switches natural growth off; grow still works.
        if (Vars.cropGrowth > 0)
        {
            int i = (Integer)state.getValue(AGE);

            if (i < 7)
            {
                float f = getGrowthChance(this, worldIn, pos);

                // The argument to rand.chance falls as the growth factor rises: cropGrowth 26 with
                // f 9 gives (int)(25 / 9) + 1 = 3, with f 1 it gives 26. The + 1 keeps it at least
                // 1 when cropGrowth is 1.
                if (rand.chance((int)((float)(Vars.cropGrowth - 1) / f) + 1))
                {
                    worldIn.setState(pos, state.withProperty(AGE, i + 1), false);
                }
            }
        }
    }

    /**
     * Instantly advances this plant to a later stage of its lifecycle
     */
    public void grow(World worldIn, LocalPos pos, State state)
    {
        // Adds a random amount from rand.range(2, 5) and clamps at 7, so age 5 plus 4 ends on 7,
        // not 9.
        int i = ((Integer)state.getValue(AGE)).intValue() + worldIn.rand.range(2, 5);

        if (i > 7)
        {
            i = 7;
        }

        worldIn.setState(pos, state.withProperty(AGE, i), false);
    }

    /**
     * Starts at 1; plant soil directly below adds 2 and each of the eight soil blocks around it
     * adds 0.5, for at most 7. The total is halved once if the same block sits beside the crop on
     * both the X and Z axes or, failing that, on any diagonal; neighbours on one axis only keep
     * the full value, so single rows grow faster than filled squares.
     */
    protected static float getGrowthChance(Block blockIn, World worldIn, LocalPos pos)
    {
        float growth = 1.0F;
        LocalPos soil = pos.down();

        for (int i = -1; i <= 1; ++i)
        {
            for (int j = -1; j <= 1; ++j)
            {
                float bonus = 0.0F;
                State state = worldIn.getState(soil.add(i, 0, j));

                if (state.getBlock() instanceof BlockPlantSoil)
                {
                    bonus = 2.0F;
                }

                if (i != 0 || j != 0)
                {
                    bonus /= 4.0F;
                }

                growth += bonus;
            }
        }

        LocalPos north = pos.north();
        LocalPos south = pos.south();
        LocalPos west = pos.west();
        LocalPos east = pos.east();
        boolean alongX = blockIn == worldIn.getState(west).getBlock() || blockIn == worldIn.getState(east).getBlock();
        boolean alongZ = blockIn == worldIn.getState(north).getBlock() || blockIn == worldIn.getState(south).getBlock();

        if (alongX && alongZ)
        {
            growth /= 2.0F;
        }
        else
        {
            boolean diagonal = blockIn == worldIn.getState(west.north()).getBlock() || blockIn == worldIn.getState(east.north()).getBlock() || blockIn == worldIn.getState(east.south()).getBlock() || blockIn == worldIn.getState(west.south()).getBlock();

            if (diagonal)
            {
                growth /= 2.0F;
            }
        }

        return growth;
    }

    public boolean canBlockStay(IBlockArea worldIn, LocalPos pos, State state)
    {
        return this.canPlaceBlockOn(worldIn.getState(pos.down()).getBlock());
    }

    public void drop(World worldIn, LocalPos pos, State state, int fortune, Living harvester)
    {
        super.drop(worldIn, pos, state, fortune, harvester);
        int age = ((Integer)state.getValue(AGE)).intValue();

        // Only mature crops make 3 + fortune seed rolls, each succeeding when zrange(15) is at
        // most the age.
        if (age >= 7)
        {
            int j = 3 + fortune;

            for (int k = 0; k < j; ++k)
            {
                if (worldIn.rand.zrange(15) <= age)
                {
                    this.dropItem(worldIn, pos, new ItemStack(Items.seed), harvester);
                }
            }
        }
    }

    public Item getDrop(State state, Random rand, int fortune)
    {
        return ((Integer)state.getValue(AGE)).intValue() == 7 ? Items.carrot : super.getDrop(state, rand, fortune);
    }

    @Override
    public Model getModel(String name, State state)
    {
        return crop(name + "_" + state.getValue(AGE));
    }

    /**
     * Four full-width vertical planes at 4 and 12 on X and Z, sunk one unit below the block,
     * textured on both faces with no shading or culling.
     */
    public static Model crop(String crop)
    {
        return new Model(crop)
                .add(4, -1, 0, 4, 15, 16).noShade()
                    .w().uv(0, 0, 16, 16).noCull()
                    .e().uv(0, 0, 16, 16).noCull()
                .add(12, -1, 0, 12, 15, 16).noShade()
                    .w().uv(0, 0, 16, 16).noCull()
                    .e().uv(0, 0, 16, 16).noCull()
                .add(0, -1, 4, 16, 15, 4).noShade()
                    .n().uv(0, 0, 16, 16).noCull()
                    .s().uv(0, 0, 16, 16).noCull()
                .add(0, -1, 12, 16, 15, 12).noShade()
                    .n().uv(0, 0, 16, 16).noCull()
                    .s().uv(0, 0, 16, 16).noCull();
    }

    public boolean hasRegisteredItem()
    {
        return false;
    }
}
