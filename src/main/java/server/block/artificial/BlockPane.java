/*
 * Defines a thin vertical panel block lying along the X or Z axis, whose hit box and model both
 * come from one thickness in sixteenths of a block. The axis is set at placement and also picks
 * the model rotation. Flags can make it drop nothing and break when shot, switch off shading, or
 * add a centre plane.
 */
package server.block.artificial;

import common.assets.GuiPosition;
import common.assets.Model;
import common.assets.ModelRotation;
import common.data.CheatTab;
import common.util.Axis;
import common.util.LocalPos;
import common.util.Random;
import common.util.Side;

import server.block.Block;
import server.block.Pane;
import server.entity.Entity;
import server.entity.living.Living;
import server.item.Item;
import server.world.State;
import server.world.World;

public class BlockPane extends Block implements Pane
{
    /**
     * Width in sixteenths of a block; bounds and model both halve it with integer division, so an
     * odd value such as 3 acts like 2.
     */
    protected final int thickness;
    protected final String texBase;
    protected final String texEdge;
    private final boolean middle;
    private final boolean magnetic;
    private final boolean fragile;
    private final boolean shade;

    public BlockPane(int thickness, boolean middle, String texBase, String texEdge, boolean magnetic, boolean fragile, boolean shade)
    {
        super(AXIS);
        setDefaultState(getBaseState().withProperty(AXIS, Axis.X));
        setTab(CheatTab.BLOCKS);
        setNoCube();
        setItemPosition(GuiPosition.PANE);
        this.thickness = thickness;
        this.texBase = texBase;
        this.texEdge = texEdge;
        this.middle = middle;
        this.magnetic = magnetic;
        this.fragile = fragile;
        this.shade = shade;
    }

    @Override
    public Item getDrop(State state, Random rand, int fortune)
    {
        return fragile ? null : super.getDrop(state, rand, fortune);
    }

    @Override
    public void setBlockBounds(State state)
    {
        // For thickness 4, 4 / 2 * 0.0625 = 0.125, so the thin side of the box spans 0.375 to
        // 0.625.
        float xs = thickness / 2 * 0.0625f;
        float zs = xs;

        // A pane along Z spans the full block in Z and stays thin in X; along X it is the reverse.
        if (state.getValue(AXIS) == Axis.Z)
        {
            zs = 0.5f;
        }
        else
        {
            xs = 0.5f;
        }

        setBlockBounds(0.5f - xs, 0f, 0.5f - zs, 0.5f + xs, 1f, 0.5f + zs);
    }

    @Override
    public boolean canSilkHarvest()
    {
        return true;
    }

    @Override
    public boolean isMagnetic()
    {
        return magnetic;
    }

    @Override
    public State getPlacedState(World worldIn, LocalPos pos, Side facing, float hitX, float hitY, float hitZ, Living placer)
    {
        // The stored axis is that of the placer's horizontal facing rotated about Y, not the
        // facing itself.
        return getState().withProperty(AXIS, placer.getHorizontalFacing().rotateY().getAxis());
    }

    @Override
    public boolean onShot(World world, LocalPos pos, State state, Entity projectile)
    {
        if (fragile)
        {
            world.destroyBlock(pos, true, true);
        }

        return !fragile;
    }

    @Override
    public Model getModel(String name, State state)
    {
        boolean alongZ = state.getValue(AXIS) == Axis.Z;
        String pane = texBase != null ? texBase : name;
        String edge = texEdge != null ? texEdge : name;
        // Model-space edges centred on 8; thickness 4 gives 6 to 10.
        int start = 8 - thickness / 2;
        int end = 8 + thickness / 2;

        // The centre plane at x = 8 carries the west and east faces; the slab keeps only north and
        // south, and an inset copy, 0.005 short of top and bottom, carries down and up.
        if (middle)
        {
            return new Model(pane)
                    .add(8, 0, 0, 8, 16, 16).shade(shade)
                    .w().uv(0, 0, 16, 16).noCull()
                    .e().uv(0, 0, 16, 16).noCull()
                    .add(start, 0, 0, end, 16, 16).shade(shade)
                    .n().uv(start, 0, end, 16)
                    .s().uv(start, 0, end, 16)
                    .add(start, 0.005f, 0, end, 15.995f, 16).shade(shade)
                    .d().uv(start, 0, end, 16).noCull()
                    .u().uv(end, 0, start, 16).noCull()
                    .rotate(alongZ ? ModelRotation.X0_Y0 : ModelRotation.X0_Y90);
        }
        else
        {
            return new Model(pane)
                    .add(start, 0, 0, end, 16, 16).shade(shade)
                    .d(edge).uv(start, 0, end, 16).noCull()
                    .u(edge).uv(start, 0, end, 16).noCull()
                    .n(edge).uv(start, 0, end, 16).noCull()
                    .s(edge).uv(start, 0, end, 16).noCull()
                    .w().uv(16, 0, 0, 16).noCull()
                    .e().uv(0, 0, 16, 16).noCull()
                    .rotate(alongZ ? ModelRotation.X0_Y0 : ModelRotation.X0_Y90);
        }
    }
}
