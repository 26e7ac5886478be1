/*
 * Defines a column block whose single axis property, default Y, is taken from the axis of the
 * clicked face at placement. Its model puts the side texture on the four sides and a _top texture
 * on the two ends, rotating the whole model so the ends point along the stored axis.
 */
package server.block.artificial;

import common.assets.Model;
import common.assets.ModelRotation;
import common.util.Axis;
import common.util.LocalPos;
import common.util.Side;

import server.block.Block;
import server.block.Pillar;
import server.entity.living.Living;
import server.init.BlockMap;
import server.world.State;
import server.world.World;

public class BlockPillar extends Block implements Pillar
{
    private final Block base;

    public BlockPillar(Block base)
    {
        super(AXIS);
        setDefaultState(getBaseState().withProperty(AXIS, Axis.Y));
        this.base = base;
    }

    @Override
    public State getPlacedState(World worldIn, LocalPos pos, Side facing, float hitX, float hitY, float hitZ, Living placer)
    {
        return getState().withProperty(AXIS, facing.getAxis());
    }

    @Override
    public Model getModel(String name, State state)
    {
        // With a base block, the texture name joins the base's primary texture and this block's
        // name with a semicolon.
        String texture = base == null ? name : base.getModel(BlockMap.getName(base), base.getState()).getPrimary() + ";" + name;

        switch (state.getValue(AXIS))
        {
            case X:
                return new Model(texture).add().nswe().du(texture + "_top").rotate(ModelRotation.X90_Y90);
            case Z:
                return new Model(texture).add().nswe().du(texture + "_top").rotate(ModelRotation.X90_Y0);
            default:
                return new Model(texture).add().nswe().du(texture + "_top");
        }
    }
}
