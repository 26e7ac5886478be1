/*
 * Defines the free-standing sign, which places either itself or its paired wall sign depending on
 * the clicked face. place offsets from a clicked opaque block. A top face gets a standing sign
 * turned toward the player, and a side face gets the wall variant facing along that side. It then
 * uses up one item and opens the sign editor. A standing sign drops and becomes air once the block
 * below is no longer opaque, and both its bounds and its model follow FACING.
 */
package server.block.tech;

import common.assets.Model;
import common.assets.ModelRotation;
import common.data.Rotatable;
import common.util.LocalPos;
import common.util.Side;

import server.block.Block;
import server.entity.living.Living;
import server.item.ItemStack;
import server.tileentity.TileEntity;
import server.tileentity.TileEntitySign;
import server.world.State;
import server.world.World;

public class BlockStandingSign extends BlockSign implements Rotatable
{
    /** The Wall-Variant of this block */
    private final BlockWallSign wall;

    public BlockStandingSign(BlockWallSign wall)
    {
        this.wall = wall;
    }

    public void setBlockBounds(State state)
    {
        Side side = state.getValue(FACING);
        // Bounds are reset to a full cube first, so facings that no case handles keep the full box
        // instead of an earlier one.
        this.setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);

        switch (side)
        {
            case NORTH:
            case SOUTH:
                // 0.0625 is one sixteenth of a block: for NORTH or SOUTH the board spans z 0.4375
                // to 0.5625, two sixteenths thick and full width along x.
                this.setBlockBounds(0.0F, 0.0F, 0.5F - 0.0625F, 1.0F, 1.0F, 0.5F + 0.0625F);
                break;

            case WEST:
            case EAST:
                this.setBlockBounds(0.5F - 0.0625F, 0.0F, 0.0F, 0.5F + 0.0625F, 1.0F, 1.0F);
        }
    }

    public void onUpdate(World worldIn, LocalPos pos, State state, Block neighborBlock)
    {
        // Support is checked on every neighbor update. When it is lost, the sign drops as an item
        // and becomes air before the superclass update runs.
        if (!worldIn.getState(pos.down()).getBlock().isOpaque())
        {
            this.drop(worldIn, pos, state, 0, null);
            worldIn.setBlockToAir(pos);
        }

        super.onUpdate(worldIn, pos, state, neighborBlock);
    }

    public boolean place(ItemStack stack, Living playerIn, World worldIn, LocalPos pos, Side side, float hitX, float hitY, float hitZ)
    {
        if (pos == null)
        {
            return false;
        }
        else if (side == Side.DOWN)
        {
            return false;
        }
        else if (!(worldIn.getState(pos).getBlock()).isOpaque())
        {
            return false;
        }
        else
        {
            pos = pos.offset(side);

            if (!this.canPlace(worldIn, pos))
            {
                return false;
            }
            else
            {
                if (side == Side.UP)
                {
                    // Using the opposite of the player's horizontal facing turns the front toward
                    // the player: a player looking NORTH gets a sign facing SOUTH.
                    worldIn.setState(pos, this.getState().withProperty(FACING, playerIn.getHorizontalFacing().getOpposite()), true);
                }
                else
                {
                    worldIn.setState(pos, this.wall.getState().withProperty(BlockWallSign.FACING, side), true);
                }

                stack.decrSize();
                playerIn.swingItem();
                // The tile entity is read after the block has been set, so the editor opens on the
                // sign just placed.
                TileEntity tileentity = worldIn.getTileEntity(pos);

                if (tileentity instanceof TileEntitySign)
                {
                    playerIn.connection.show(tileentity);
                }

                return true;
            }
        }
    }

    public Model getModel(String name, State state)
    {
        // A board 16 wide, from 8 to 16 high and 7 to 9 deep, sits on a 2 by 2 post 8 high, and
        // the whole model is rotated by FACING.
        return (new Model("oak_planks")).add(0.0F, 8.0F, 7.0F, 16.0F, 16.0F, 9.0F).all().noCull().add(7.0F, 0.0F, 7.0F, 9.0F, 8.0F, 9.0F).all("oak_log_bark").noCull().rotate(ModelRotation.getNorthRot(state.getValue(FACING)));
    }
}
