/*
 * Implements a two-block-tall plant stored as a LOWER and an UPPER half of the same block, with
 * one instance per PlantType put into PLANTS by its constructor. onPlace adds the upper half above
 * a new lower one, while checkAndDropBlock, preBroken and postGen remove halves whose partner is
 * gone so the pair stays together. In hot spots with plantDry set, tick clears the pair and may
 * leave the dried block in the lower position. Only the lower half produces drops: grass sometimes
 * a seed, ferns nothing.
 */
package server.block.foliage;

import common.assets.GuiPosition;
import common.assets.Model;
import common.data.CheatTab;
import common.data.ItemWeight;
import common.data.PropertyEnum;
import common.util.Enumerable;
import common.util.LocalPos;
import common.util.Random;

import server.block.Block;
import server.entity.living.Living;
import server.init.BlockMap;
import server.init.Items;
import server.init.LeavesType;
import server.item.Item;
import server.vars.Vars;
import server.world.IBlockArea;
import server.world.State;
import server.world.World;
import server.worldgen.IMutableArea;

public class BlockDoublePlant extends BlockBush
{
    public static final PropertyEnum<BlockDoublePlant.PlantHalf> HALF = PropertyEnum.create("half", BlockDoublePlant.PlantHalf.class, BlockDoublePlant.PlantHalf.values());
    /**
     * Filled by the constructor at the type's ordinal; getByType returns null for a type not yet
     * constructed, and a second instance of a type replaces the first.
     */
    public static final BlockDoublePlant[] PLANTS = new BlockDoublePlant[BlockDoublePlant.PlantType.values().length];

    private final BlockDoublePlant.PlantType type;
    private final Block dried;

    public static BlockDoublePlant getByType(BlockDoublePlant.PlantType type)
    {
        return PLANTS[type.ordinal()];
    }

    public static enum PlantType
    {
        GRASS("large_tallgrass", "Hohes Gras"),
        FERN("large_fern", "Großer Farn");

        private final String name;
        private final String display;

        private PlantType(String name, String display)
        {
            this.name = name;
            this.display = display;
        }

        public String toString()
        {
            return this.name;
        }

        public String getName()
        {
            return this.name;
        }

        public String getDisplay()
        {
            return this.display;
        }
    }

    public BlockDoublePlant(BlockDoublePlant.PlantType type, Block died)
    {
        super(HALF);
        this.type = type;
        this.dried = died;
        this.setDefaultState(this.getBaseState().withProperty(HALF, BlockDoublePlant.PlantHalf.LOWER));
        // The item form shows the upper half.
        this.setItemState(this.getState().withProperty(HALF, BlockDoublePlant.PlantHalf.UPPER));
        this.setFlammable(60, 100);
        this.setItemPosition(GuiPosition.CROSS);
        this.setReplaceable();
        this.setTab(CheatTab.DM_BLOCKS);
        PLANTS[type.ordinal()] = this;
    }

    public BlockDoublePlant.PlantType getType()
    {
        return this.type;
    }

    public void tick(World worldIn, LocalPos pos, State state, Random rand)
    {
        // Drying needs the plantDry switch and at least 50 degrees Celsius here; otherwise the
        // parent tick runs.
        if (Vars.plantDry && worldIn.getTemperatureC(pos) >= 50F)
        {
            boolean upper = (state.getValue(HALF) == BlockDoublePlant.PlantHalf.UPPER);

            if (!upper)
            {
                // From the lower half, step up first so both cases clear the top before the
                // bottom.
                pos = pos.up();
            }

            if (upper || worldIn.getState(pos).getBlock() == this)
            {
                worldIn.setState(pos, BlockMap.air.getState());
            }

            // pos is now the lower position whichever half ticked; it is replaced unconditionally
            // when the lower half ticked, but only if still present when the upper half ticked.
            pos = pos.down();

            if (!upper || worldIn.getState(pos).getBlock() == this)
            {
                // Grass always becomes air; ferns become the dried block unless rand.chance(20)
                // succeeds.
                worldIn.setState(pos, type == BlockDoublePlant.PlantType.GRASS || worldIn.rand.chance(20) ? BlockMap.air.getState() : dried.getState());
            }
        }
        else
        {
            super.tick(worldIn, pos, state, rand);
        }
    }

    public void setBlockBounds(State state)
    {
        this.setBlockBounds(0F, 0F, 0F, 1F, 1F, 1F);
    }

    public boolean canPlace(IBlockArea worldIn, LocalPos pos)
    {
        // The space above must be air to hold the upper half that onPlace creates.
        return super.canPlace(worldIn, pos) && worldIn.getState(pos.up()).getBlock() == BlockMap.air;
    }

    public boolean canReplace(World worldIn, LocalPos pos)
    {
        State state = worldIn.getState(pos);

        // With the two declared types every path returns true.
        if (state.getBlock() != this) return true;

        if (type == BlockDoublePlant.PlantType.FERN || type == BlockDoublePlant.PlantType.GRASS)
        {
            return true;
        }

        return false;
    }

    protected void checkAndDropBlock(World worldIn, LocalPos pos, State state)
    {
        if (!this.canBlockStay(worldIn, pos, state))
        {
            // Derives both positions from whichever half was checked and clears each only if it
            // still holds this block.
            boolean upper = (state.getValue(HALF) == BlockDoublePlant.PlantHalf.UPPER);
            LocalPos upperPos = upper ? pos : pos.up();
            LocalPos lowerPos = upper ? pos.down() : pos;
            Block upperBlock = upper ? this : worldIn.getState(upperPos).getBlock();
            Block lowerBlock = upper ? worldIn.getState(lowerPos).getBlock() : this;

            if (upperBlock == this)
            {
                worldIn.setState(upperPos, BlockMap.air.getState(), false);
            }

            if (lowerBlock == this)
            {
                worldIn.setState(lowerPos, BlockMap.air.getState(), true);

                // Drops happen only when the lower half was checked; the upper half has no drop
                // anyway.
                if (!upper)
                {
                    this.drop(worldIn, lowerPos, state, 0, null);
                }
            }
        }
    }

    public boolean canBlockStay(IBlockArea worldIn, LocalPos pos, State state)
    {
        if (state.getValue(HALF) == BlockDoublePlant.PlantHalf.UPPER)
        {
            return worldIn.getState(pos.down()).getBlock() == this;
        }
        else
        {
            State upperState = worldIn.getState(pos.up());
            // A lower half needs its upper half above and must pass the parent ground check, which
            // is given the upper half's state.
            return upperState.getBlock() == this && super.canBlockStay(worldIn, pos, upperState);
        }
    }

    public Item getDrop(State state, Random rand, int fortune)
    {
        if (state.getValue(HALF) == BlockDoublePlant.PlantHalf.UPPER)
        {
            // Upper halves never drop, so a broken pair drops once.
            return null;
        }
        else
        {
            // Grass yields a seed when rand.chance(8) succeeds.
            return (type == BlockDoublePlant.PlantType.FERN ? null : (type == BlockDoublePlant.PlantType.GRASS ? (rand.chance(8) ? Items.seed : null) : super.getDrop(state, rand, fortune)));
        }
    }

    public void onPlace(World worldIn, LocalPos pos, State state, Living placer)
    {
        // Writes the upper half without checking, relying on canPlace having found air there.
        worldIn.setState(pos.up(), this.getState().withProperty(HALF, BlockDoublePlant.PlantHalf.UPPER), false);
    }

    public void preBroken(World worldIn, LocalPos pos, State state, Living player)
    {
        if (state.getValue(HALF) == BlockDoublePlant.PlantHalf.UPPER)
        {
            // Breaking the top also destroys the bottom, the half that produces the drop.
            if (worldIn.getState(pos.down()).getBlock() == this)
            {
                worldIn.destroyBlock(pos.down(), true, false);
            }
        }

        super.preBroken(worldIn, pos, state, player);
    }

    public boolean hasDmItem()
    {
        return true;
    }

    public boolean canSilkHarvest()
    {
        return false;
    }

    public Model getModel(String name, State state)
    {
        return makeCrossModel(new Model(type.getName() + "_" + (state.getValue(HALF) == PlantHalf.UPPER ? "top" : "bottom")));
    }

    public ItemWeight getWeight()
    {
        return ItemWeight.L;
    }

    public boolean postGen(IMutableArea world, LocalPos pos, State state, float degC, LeavesType leaves)
    {
        // During generation a half whose neighbour is not the matching opposite half is replaced
        // with air; the result tells whether anything changed.
        if (state.getValue(HALF) == PlantHalf.UPPER && world.getState(pos.down()) != state.withProperty(HALF, PlantHalf.LOWER))
        {
            world.setState(pos, BlockMap.air.getState());
            return true;
        }
        else if (state.getValue(HALF) == PlantHalf.LOWER && world.getState(pos.up()) != state.withProperty(HALF, PlantHalf.UPPER))
        {
            world.setState(pos, BlockMap.air.getState());
            return true;
        }
        else
        {
            return false;
        }
    }

    public static enum PlantHalf implements Enumerable<PlantHalf>
    {
        UPPER, LOWER;

        public String toString()
        {
            return this.getName();
        }

        public String getName()
        {
            return this == UPPER ? "upper" : "lower";
        }

        public String getDisplay()
        {
            return this.getName();
        }
    }
}
