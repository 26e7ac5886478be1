/*
 * The off state of a display, which on a powered setState or a secondary use converts the whole
 * span of display blocks found from the clicked one into the linked active block. Each display
 * tile in the span has its data array filled with 0xFF000000 and is marked for update.
 */
package server.block.tech;

import common.data.ItemControl;
import common.util.LocalPos;
import common.util.Pair;
import common.util.Side;

import java.util.Arrays;
import java.util.List;

import server.entity.living.Living;
import server.item.ItemStack;
import server.tileentity.TileEntity;
import server.tileentity.TileEntityDisplay;
import server.world.State;
import server.world.World;

public class BlockInactiveDisplay extends BlockDisplay {
    /**
     * Set through setActive; enableDisplay, getOtherBlock and getTooltips all rely on it.
     */
    private BlockActiveDisplay active;

    public BlockInactiveDisplay(int density) {
        super(density * 16);
    }

    @Override
    public boolean setState(World world, LocalPos pos, State state, boolean powered) {
        // An unpowered call changes nothing, but still returns true.
        if (powered) enableDisplay(world, pos, state);
        return true;
    }

    protected void setActive(BlockActiveDisplay active) {
        this.active = active;
    }

    public void enableDisplay(World world, LocalPos pos, State state) {
        Pair<LocalPos, LocalPos> span = getSpan(world, pos, state.getValue(FACING));
        // A null span from getSpan leaves every block unchanged.
        if (span == null) return;

        for (LocalPos loc : LocalPos.area(span.first(), span.second())) {
            // Every position in the span takes the active block with this block's facing, not each
            // block's own facing.
            world.setState(loc, active.getState().withProperty(FACING, state.getValue(FACING)), false);
            TileEntity tile = world.getTileEntity(loc);

            if (tile instanceof TileEntityDisplay display) {
                Arrays.fill(display.data, 0xFF000000);
                world.markBlockForUpdate(loc);
            }
        }
    }

    @Override
    public boolean onUse(World worldIn, LocalPos pos, State state, Living playerIn, ItemControl control, Side side, float hitX, float hitY, float hitZ, boolean dm) {
        if (control != ItemControl.SECONDARY) return super.onUse(worldIn, pos, state, playerIn, control, side, hitX, hitY, hitZ, dm);

        enableDisplay(worldIn, pos, state);
        return true;
    }

    @Override
    public String getBlockAction(ItemControl action) {
        return action == ItemControl.SECONDARY ? "Einschalten" : super.getBlockAction(action);
    }

    @Override
    protected BlockDisplay getOtherBlock() {
        return active;
    }

    @Override
    public void getTooltips(List<ItemStack.ItemProperty> tooltip) {
        // Tooltips come entirely from the active block.
        active.getTooltips(tooltip);
    }
}
