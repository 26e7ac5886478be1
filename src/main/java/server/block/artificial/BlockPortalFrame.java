/*
 * Defines a frame block 13/16 of a block tall that faces away from its placer and has a charged
 * flag shown by a _charged texture. Breaking it yields 4 obsidian items, plus a charged orb if it
 * was charged, and passes the break on to any floor portal beside it.
 */
package server.block.artificial;

import common.assets.Model;
import common.assets.ModelRotation;
import common.data.Equipment;
import common.data.PropertyBool;
import common.data.Rotatable;
import common.util.LocalPos;
import common.util.Random;
import common.util.Side;

import server.block.Block;
import server.entity.living.Living;
import server.init.Items;
import server.item.Item;
import server.item.ItemStack;
import server.world.State;
import server.world.World;

public class BlockPortalFrame extends Block implements Rotatable
{
    public static final PropertyBool CHARGED = PropertyBool.create("charged");

    public BlockPortalFrame()
    {
        super(FACING, CHARGED);
        setDefaultState(getBaseState().withProperty(FACING, Side.NORTH).withProperty(CHARGED, false));
        setNoCube();
        setXrayVisible();
        setBlockBounds(0, 0, 0, 1, 0.8125f, 1);
        setMiningTool(Equipment.PICKAXE, 0);
    }

    @Override
    public Item getDrop(State state, Random rand, int fortune)
    {
        return Items.obsidian;
    }

    @Override
    protected int getDropAmount(Random random)
    {
        return 4;
    }

    @Override
    public void postBroken(World worldIn, Living player, LocalPos pos, State state)
    {
        // Runs the normal break handling first, so the charged orb comes on top of the obsidian
        // drop.
        super.postBroken(worldIn, player, pos, state);

        if (state.getValue(CHARGED))
        {
            dropItem(worldIn, pos, new ItemStack(Items.charged_orb), player);
        }
    }

    @Override
    public State getPlacedState(World worldIn, LocalPos pos, Side facing, float hitX, float hitY, float hitZ, Living placer)
    {
        // Facing is opposite the placer's horizontal facing, and a freshly placed frame is never
        // charged.
        return getState().withProperty(FACING, placer.getHorizontalFacing().getOpposite()).withProperty(CHARGED, false);
    }

    @Override
    public void onBroken(World worldIn, LocalPos pos, State state)
    {
        // Checks the four horizontal neighbours and calls onBroken on each that is a floor portal,
        // with that neighbour's own position and state, so the floor portal runs its own break
        // handling.
        for (int n = 0; n < 4; n++)
        {
            LocalPos ppos = pos.offset(Side.getHorizontal(n));
            State pstate = worldIn.getState(ppos);
            Block block;

            if ((block = pstate.getBlock()) instanceof BlockFloorPortal)
            {
                BlockFloorPortal floor = (BlockFloorPortal) block;
                floor.onBroken(worldIn, ppos, pstate);
            }
        }
    }

    @Override
    public Model getModel(String name, State state)
    {
        // The box is 13 high to match the 0.8125 bounds, and the side faces map texture rows 3 to
        // 16 so they show its lower 13 rows; the model is turned from its north-facing form to the
        // stored facing.
        return new Model(state.getValue(CHARGED) ? name + "_charged" : name)
                .add(0, 0, 0, 16, 13, 16)
                .d().uv(0, 0, 16, 16).noCull()
                .u().uv(0, 0, 16, 16).noCull()
                .n().uv(0, 3, 16, 16).noCull()
                .s().uv(0, 3, 16, 16).noCull()
                .w().uv(0, 3, 16, 16).noCull()
                .e().uv(0, 3, 16, 16).noCull()
                .rotate(ModelRotation.getNorthRot(state.getValue(FACING)));
    }
}
