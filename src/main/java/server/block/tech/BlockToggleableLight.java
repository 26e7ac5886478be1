/*
 * Defines a light made of two linked blocks, an unlit one and a lit one, and switches by replacing
 * the block at its position with its partner. Which one is lit is fixed at construction: the unlit
 * block is built with null, and the lit block is built with the unlit one, whose constructor links
 * both ways. Power through setState, ignition and the SECONDARY control all switch through toggle.
 * The lit variant borrows the unlit block's item, while the unlit block takes the lit block's
 * tooltips.
 */
package server.block.tech;

import common.data.ItemControl;
import common.util.LocalPos;
import common.util.Side;

import java.util.List;

import server.block.Block;
import server.entity.living.Living;
import server.init.SoundsAll;
import server.item.Item;
import server.item.ItemStack;
import server.world.State;
import server.world.World;

public class BlockToggleableLight extends BlockControllable
{
    /** True for the lit variant */
    private final boolean isOn;

    /**
     * The lit variant's constructor sets this on both blocks. toggle, getItem and getTooltips
     * dereference it, so using an unlit block before its lit partner is built throws
     * NullPointerException.
     */
    private Block opposite;

    public BlockToggleableLight(BlockToggleableLight opposite)
    {
        // isOn depends only on whether a partner was passed, not on any state property.
        this.isOn = opposite != null;

        if (this.isOn)
        {
            this.setLight(16777167);
        }

        if (opposite != null)
        {
            opposite.setOpposite(this);
            this.setOpposite(opposite);
        }
    }

    protected void setOpposite(Block oppositeBlock)
    {
        this.opposite = oppositeBlock;
    }

    public boolean setState(World world, LocalPos pos, State state, boolean powered)
    {
        // Acts only on a mismatch: a lit block receiving true, or an unlit one receiving false,
        // does nothing and still returns true.
        if (this.isOn != powered)
        {
            this.toggle(world, pos);

            if (powered)
            {
                world.playSoundAtPos(pos, SoundsAll.SPELL, 1.0F);
            }
            else
            {
                world.playSoundAtPos(pos, SoundsAll.FIZZ, 0.5F);
            }
        }

        return true;
    }

    public void toggle(World worldIn, LocalPos pos)
    {
        // The partner's default state replaces the current state completely.
        worldIn.setState(pos, this.opposite.getState(), false);
    }

    public boolean onIgnite(World worldIn, LocalPos pos, State state, Living playerIn, boolean ready)
    {
        // A lit block refuses ignition by returning false. An unlit one returns true but switches
        // only when ready is set.
        if (this.isOn)
        {
            return false;
        }
        else
        {
            if (ready)
            {
                this.toggle(worldIn, pos);
                worldIn.playSoundAtPos(pos, SoundsAll.SPELL, 10.0F);
            }

            return true;
        }
    }

    public boolean onUse(World worldIn, LocalPos pos, State state, Living player, ItemControl control, Side side, float hitX, float hitY, float hitZ, boolean dm)
    {
        // Only the lit variant handles SECONDARY, which turns it off. The unlit one defers to the
        // superclass, so it is turned on only by power or ignition.
        if (this.isOn && control == ItemControl.SECONDARY)
        {
            this.toggle(worldIn, pos);
            worldIn.playSoundAtPos(pos, SoundsAll.FIZZ, 0.5F);
            return true;
        }
        else
        {
            return super.onUse(worldIn, pos, state, player, control, side, hitX, hitY, hitZ, dm);
        }
    }

    public String getBlockAction(ItemControl action)
    {
        return this.isOn && action == ItemControl.SECONDARY ? "Löschen" : super.getBlockAction(action);
    }

    public boolean isMagnetic()
    {
        return true;
    }

    public Item getItem()
    {
        // The lit block returns the unlit block's item and registers no item of its own, so both
        // variants share one item.
        return this.isOn ? this.opposite.getItem() : super.getItem();
    }

    public boolean hasRegisteredItem()
    {
        return !this.isOn;
    }

    public void getTooltips(List<ItemStack.ItemProperty> tooltip)
    {
        // Tooltips go the other way: the lit block shows the superclass tooltips, and the unlit
        // block shows its lit partner's.
        if (this.isOn)
        {
            super.getTooltips(tooltip);
        }
        else
        {
            this.opposite.getTooltips(tooltip);
        }
    }
}
