/*
 * Defines a small skull block, a half-high cube in the middle of its cell, that can only be placed
 * on a solid block, faces opposite the placer's horizontal facing and is destroyed when shot.
 */
package server.block.artificial;

import common.assets.GuiPosition;
import common.assets.Model;
import common.assets.ModelRotation;
import common.data.Rotatable;
import common.util.LocalPos;
import common.util.Side;

import server.block.Block;
import server.entity.Entity;
import server.entity.living.Living;
import server.world.State;
import server.world.World;

public class BlockSkull extends Block implements Rotatable
{
    public BlockSkull()
    {
        super(FACING);
        setDefaultState(getBaseState().withProperty(FACING, Side.NORTH));
        setBlockBounds(0.25f, 0, 0.25f, 0.75f, 0.5f, 0.75f);
        setNoCube();
        setItemPosition(GuiPosition.SMALL);
        setXrayVisible();
        setForceReplaceable();
    }

    @Override
    public boolean canPlace(World world, LocalPos pos)
    {
        // Besides the usual placement checks, the block directly below must be solid.
        return super.canPlace(world, pos) && world.isBlockSolid(pos.down());
    }

    @Override
    public State getPlacedState(World world, LocalPos pos, Side face, float hitX, float hitY, float hitZ, Living placer)
    {
        return getState().withProperty(FACING, placer.getHorizontalFacing().getOpposite());
    }

    @Override
    public Model getModel(String name, State state)
    {
        // The model uses fixed skull textures rather than the block name, covering the same 4 to
        // 12 by 0 to 8 box as the bounds.
        return new Model("skull_top").add(4f, 0f, 4f, 12f, 8f, 12f).d("skull_bottom").u().n("skull_front").s("skull_back").w("skull_right").e("skull_left").rotate(ModelRotation.getNorthRot(state.getValue(FACING)));
    }

    @Override
    public boolean onShot(World world, LocalPos pos, State state, Entity projectile)
    {
        world.destroyBlock(pos, true, true);
        return true;
    }
}
