/*
 * Implements a flat, rotatable pad that rests on still cold liquid or ice. Item placement traces
 * from the player's view to find the liquid surface and sets the pad above it, falling back to
 * normal placement; the pad faces opposite the player's horizontal direction.
 */
package server.block.foliage;

import common.assets.GuiPosition;
import common.assets.Model;
import common.assets.ModelRotation;
import common.data.CheatTab;
import common.data.Rotatable;
import common.util.BoundingBox;
import common.util.LocalPos;
import common.util.Side;

import server.block.Block;
import server.block.BlockLiquid;
import server.block.BlockStaticLiquid;
import server.block.natural.BlockIce;
import server.block.natural.BlockPackedIce;
import server.entity.living.Living;
import server.init.ItemHandlers;
import server.item.ItemStack;
import server.world.HitPosition;
import server.world.IBlockArea;
import server.world.State;
import server.world.World;

public class BlockLilyPad extends BlockBush implements Rotatable
{
    public BlockLilyPad()
    {
        super(FACING);
        float halfWidth = 0.5F;
        // One sixty-fourth of a block tall.
        float height = 1.0F / 64.0F;
        this.setBlockBounds(0.5F - halfWidth, 0.0F, 0.5F - halfWidth, 0.5F + halfWidth, height, 0.5F + halfWidth);
        this.setDefaultState(this.getBaseState().withProperty(FACING, Side.NORTH));
        this.setTab(CheatTab.PLANTS);
        this.setItemPosition(GuiPosition.SMALL_FLAT);
        this.setForceReplaceable();
    }

    public BoundingBox getCollisionBox(State state)
    {
        // Collision reuses the selection bounds, so entities can stand on the pad.
        return new BoundingBox(this.minX, this.minY, this.minZ, this.maxX, this.maxY, this.maxZ);
    }

    protected boolean canPlaceBlockOn(Block ground)
    {
        // Only a static, cold liquid counts as ground for ordinary placement.
        return ground.isColdLiquid() && ground instanceof BlockStaticLiquid;
    }

    public boolean canBlockStay(IBlockArea worldIn, LocalPos pos, State state)
    {
        // Outside Y -1536 to 1535 the pad can never stay.
        if (pos.getY() >= -1536 && pos.getY() < 1536)
        {
            State groundState = worldIn.getState(pos.down());
            // Either a cold liquid at LEVEL 0, or any ice or packed ice, below keeps it; && binds
            // before ||, so the level check applies to the liquid only.
            return groundState.getBlock().isColdLiquid() && ((Integer)groundState.getValue(BlockLiquid.LEVEL)).intValue() == 0 || groundState.getBlock() instanceof BlockIce || groundState.getBlock() instanceof BlockPackedIce;
        }
        else
        {
            return false;
        }
    }

    public State getPlacedState(World worldIn, LocalPos pos, Side facing, float hitX, float hitY, float hitZ, Living placer)
    {
        return this.getState().withProperty(FACING, placer.getHorizontalFacing().getOpposite());
    }

    public Model getModel(String name, State state)
    {
        // A single quad at height 0.25, visible from above and below with mirrored UVs, rotated to
        // FACING.
        return new Model("waterlily").add(0, 0.25f, 0, 16, 0.25f, 16)
                .d().uv(16, 16, 0, 0).noCull()
                .u().uv(16, 0, 0, 16).noCull()
                .rotate(ModelRotation.getNorthRot(state.getValue(FACING)));
    }

    public boolean place(ItemStack stack, Living player, World world, LocalPos pos, Side side, float hitX, float hitY, float hitZ)
    {
        // Uses the traced hit block rather than the clicked pos as the surface to place on.
        HitPosition position = ItemHandlers.getMovingObjectPositionFromPlayer(world, player, true);

        if (position != null && position.type == HitPosition.ObjectType.BLOCK)
        {
            LocalPos hitPos = position.block;

            if (World.isValidXZ(hitPos))
            {
                LocalPos above = hitPos.up();
                State state = world.getState(hitPos);

                // Needs a cold liquid at LEVEL 0 with air directly above; the stack shrinks by one
                // only on success.
                if (state.getBlock().isColdLiquid() && ((Integer)state.getValue(BlockLiquid.LEVEL)).intValue() == 0 && world.isAirBlock(above))
                {
                    world.setState(above, this.getState().withProperty(FACING, player.getHorizontalFacing().getOpposite()));
                    stack.decrSize();
                    return true;
                }
            }
        }

        // A miss, an invalid XZ or an unsuitable block falls through to the parent placement with
        // the original arguments.
        return super.place(stack, player, world, pos, side, hitX, hitY, hitZ);
    }
}
