/*
 * Defines a sign block: a thin, non-solid, passable post that holds a TileEntitySign and lets a
 * player open its editor with the secondary control. The constructor sets a centered bounds box,
 * defaults FACING to NORTH and gives the block a fuel amount. onUse and getBlockAction both act on
 * ItemControl.SECONDARY, so changing one without the other leaves the shown action label out of
 * step with what happens.
 */
package server.block.tech;

import common.data.CheatTab;
import common.data.ItemControl;
import common.data.Rotatable;
import common.util.BoundingBox;
import common.util.LocalPos;
import common.util.Side;

import server.block.Block;
import server.block.ITileEntityProvider;
import server.entity.living.Living;
import server.init.Items;
import server.item.Item;
import server.tileentity.TileEntity;
import server.tileentity.TileEntitySign;
import server.vars.Vars;
import server.world.IBlockArea;
import server.world.State;
import server.world.World;

public class BlockSign extends Block implements ITileEntityProvider, Rotatable
{
    public BlockSign()
    {
        super(FACING);
        float halfWidth = 0.25F;
        float height = 1.0F;
        // With halfWidth 0.25, x and z run from 0.25 to 0.75, so the post is half a block wide and
        // a full block tall.
        this.setBlockBounds(0.5F - halfWidth, 0.0F, 0.5F - halfWidth, 0.5F + halfWidth, height, 0.5F + halfWidth);
        this.setDefaultState(this.getBaseState().withProperty(FACING, Side.NORTH));
        this.setTab(CheatTab.DECORATION);
        this.setNoCube();
        this.setXrayVisible();
        this.setFuelAmount(300);
    }

    public boolean canBlockLiquids()
    {
        return true;
    }

    /**
     * A null collision box lets entities move through the sign, which matches isPassable returning
     * true.
     */
    public BoundingBox getCollisionBox(State state)
    {
        return null;
    }

    /**
     * Any control other than SECONDARY returns false and is not handled. SECONDARY always returns
     * true, even when Vars.editSigns is off and dm is false, so the click is used up without
     * opening anything.
     */
    public boolean onUse(World worldIn, LocalPos pos, State state, Living playerIn, ItemControl control, Side side, float hitX, float hitY, float hitZ, boolean dm)
    {
        if (control != ItemControl.SECONDARY)
        {
            return false;
        }
        else
        {
            if (Vars.editSigns || dm)
            {
                TileEntity tileentity = worldIn.getTileEntity(pos);

                // Only a TileEntitySign at this position is sent to the player's connection; any
                // other tile entity, or none, is ignored.
                if (tileentity instanceof TileEntitySign)
                {
                    playerIn.connection.show(tileentity);
                }
            }

            return true;
        }
    }

    public String getBlockAction(ItemControl action)
    {
        return action == ItemControl.SECONDARY ? "Beschriften" : super.getBlockAction(action);
    }

    public boolean isPassable(IBlockArea worldIn, LocalPos pos)
    {
        return true;
    }

    public TileEntity createNewTileEntity()
    {
        return new TileEntitySign();
    }

    public Item getItem()
    {
        return Items.sign;
    }

    public boolean canSpawnInBlock()
    {
        return true;
    }

    public boolean canSilkHarvest()
    {
        return false;
    }
}
