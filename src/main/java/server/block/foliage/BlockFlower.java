/*
 * Implements single-block flowers, one instance per FlowerType put into FLOWERS by its
 * constructor, each drawn as a cross of its type's texture. Swamp orchids and black lotuses may
 * also stand on BlockSwamp ground. With flowerDry set, a tick at 50 degrees Celsius or more
 * replaces the flower with air or its dried block.
 */
package server.block.foliage;

import common.assets.GuiPosition;
import common.assets.Model;
import common.util.LocalPos;
import common.util.Random;

import server.block.Block;
import server.init.BlockMap;
import server.vars.Vars;
import server.world.State;
import server.world.World;

public class BlockFlower extends BlockBush
{
    /**
     * Indexed by FlowerType ordinal; getByType returns null until that type's block is
     * constructed.
     */
    public static final BlockFlower[] FLOWERS = new BlockFlower[BlockFlower.FlowerType.values().length];

    private final BlockFlower.FlowerType type;
    private final Block dried;

    public static BlockFlower getByType(BlockFlower.FlowerType type)
    {
        return FLOWERS[type.ordinal()];
    }

    public static enum FlowerType
    {
        DANDELION("dandelion", "Löwenzahn"),
        ROSE("rose", "Rose"),
        SWAMP_ORCHID("swamp_orchid", "Sumpforchidee"),
        BLACK_LOTUS("black_lotus", "Schwarzer Lotus");

        private final String name;
        private final String display;

        private FlowerType(String name, String display)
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

    public BlockFlower(BlockFlower.FlowerType type, Block dried)
    {
        super();
        this.type = type;
        this.dried = dried;
        this.setFlammable(60, 100);
        this.setItemPosition(GuiPosition.CROSS_SMALL);
        FLOWERS[type.ordinal()] = this;
    }

    public BlockFlower.FlowerType getType()
    {
        return this.type;
    }

    protected boolean canPlaceBlockOn(Block ground)
    {
        // Widens the parent's ground rule instead of replacing it, so these two types still accept
        // ordinary ground.
        return super.canPlaceBlockOn(ground) || (type == FlowerType.SWAMP_ORCHID || type == FlowerType.BLACK_LOTUS) && ground instanceof BlockSwamp;
    }

    public void tick(World worldIn, LocalPos pos, State state, Random rand)
    {
        if (Vars.flowerDry && worldIn.getTemperatureC(pos) >= 50F)
        {
            // Air when rand.chance(3) succeeds, otherwise the dried block; the parent tick is
            // skipped in this case.
            worldIn.setState(pos, worldIn.rand.chance(3) ? BlockMap.air.getState() : dried.getState());
        }
        else
        {
            super.tick(worldIn, pos, state, rand);
        }
    }

    public Model getModel(String name, State state)
    {
        return makeCrossModel(new Model(type.getName()));
    }
}
