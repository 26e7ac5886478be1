/*
 * A furnace made of two paired block instances, unlit and lit, where the lit one is built from the
 * unlit one and the copy constructor links both through other. setState swaps the block at a
 * position to the matching variant, keeping its facing and reinstalling the same tile entity. The
 * static keepInventory flag stops onRemoved from dropping contents during that swap. Both variants
 * create a DeviceFurnace with the shared burn time and efficiency, and the lit one takes its item
 * from the unlit one; the unlit one builds its tooltips from the lit one's.
 */
package server.block.tech;

import common.assets.Model;
import common.assets.ModelRotation;
import common.data.CheatTab;
import common.data.Color;
import common.data.DisplayType;
import common.data.Equipment;
import common.data.ItemControl;
import common.data.Rotatable;
import common.util.LocalPos;
import common.util.Side;

import java.util.List;

import server.block.Block;
import server.block.ITileEntityProvider;
import server.entity.living.Living;
import server.item.Item;
import server.item.ItemStack;
import server.tileentity.DeviceFurnace;
import server.tileentity.TileEntity;
import server.world.State;
import server.world.World;

public class BlockFurnace extends Block implements ITileEntityProvider, Rotatable {
    /**
     * Static and shared by every furnace instance; it is true only inside setState's replacement
     * so onRemoved keeps the items.
     */
    private static boolean keepInventory;

    private final boolean isBurning;
    private final int burnTime;
    private final int fuelEfficiency;
    /**
     * Set only by the copy constructor, which writes it on both the new lit block and its unlit
     * source.
     */
    private BlockFurnace other;

    private BlockFurnace(boolean isBurning, int burnTime, int fuelEfficiency) {
        super(FACING);

        this.isBurning = isBurning;
        this.burnTime = burnTime;
        this.fuelEfficiency = fuelEfficiency;

        setDefaultState(getBaseState().withProperty(FACING, Side.NORTH));
        setMiningTool(Equipment.PICKAXE, 0);
        setTab(CheatTab.TECHNOLOGY);
        if (this.isBurning) setLight(0xFFFFAF);

        // burnTime is shown divided by 20 with an "s" unit, using integer division: 200 shows "10
        // s", and 210 also shows "10 s".
        setInfo(Color.DARK_GREEN + "Schmelzzeit: " + Color.GREEN + this.burnTime / 20 + " s" + Color.DARK_GRAY + " | " +
                Color.CYAN + "Effizienz: " + Color.NEON + this.fuelEfficiency + " %");

        if (isBurning) setDisplayType(DisplayType.SMOKE_FACING);
    }

    public BlockFurnace(int burnTime, int fuelEfficiency) {
        this(false, burnTime, fuelEfficiency);
    }

    public BlockFurnace(BlockFurnace other) {
        this(true, other.burnTime, other.fuelEfficiency);
        this.other = other;
        other.other = this;

        // The lit variant reuses the unlit variant's display.
        setDisplay(other.getDisplay());
    }

    public boolean isLit() {
        return isBurning;
    }

    @Override
    public void onAdded(World worldIn, LocalPos pos, State state) {
        super.onAdded(worldIn, pos, state);
        // Runs after the block is added, so it can turn a just-placed furnace away from a blocking
        // neighbor.
        setDefaultFacing(worldIn, pos, state);
    }

    private void setDefaultFacing(World worldIn, LocalPos pos, State state) {
        Block north = worldIn.getState(pos.north()).getBlock();
        Block south = worldIn.getState(pos.south()).getBlock();
        Block west = worldIn.getState(pos.west()).getBlock();
        Block east = worldIn.getState(pos.east()).getBlock();
        Side facing = state.getValue(FACING);

        // Flips only when the faced side is a full cube and the opposite side is not; for example
        // FACING NORTH with a cube to the north and air to the south becomes SOUTH, otherwise the
        // facing is kept.
        if (facing == Side.NORTH && north.isCube() && !south.isCube()) facing = Side.SOUTH;
        else if (facing == Side.SOUTH && south.isCube() && !north.isCube()) facing = Side.NORTH;
        else if (facing == Side.WEST && west.isCube() && !east.isCube()) facing = Side.EAST;
        else if (facing == Side.EAST && east.isCube() && !west.isCube()) facing = Side.WEST;

        worldIn.setState(pos, state.withProperty(FACING, facing), false);
    }

    public void setState(boolean active, World worldIn, LocalPos pos) {
        // Picks this block if its lit flag already matches the request, else its partner, and
        // returns early when the world already holds that block.
        BlockFurnace block = isBurning == active ? this : other;
        State oldState = worldIn.getState(pos);
        if (oldState.getBlock() == block) return;

        // The tile is captured before replacement so the same instance, with its contents and
        // progress, can be put back afterwards.
        TileEntity tile = worldIn.getTileEntity(pos);
        keepInventory = true;
        worldIn.setState(pos, block.getState().withProperty(FACING, oldState.getValue(FACING)), true);
        worldIn.setState(pos, block.getState().withProperty(FACING, oldState.getValue(FACING)), true);
        keepInventory = false;

        // Revalidated and reinstalled so the swapped block keeps the tile captured before the
        // change.
        if (tile != null) {
            tile.validate();
            worldIn.setTileEntity(pos, tile);
        }
    }

    @Override
    public TileEntity createNewTileEntity() {
        return new DeviceFurnace(burnTime, fuelEfficiency);
    }

    @Override
    public void onRemoved(World worldIn, LocalPos pos, State state) {
        if (!keepInventory) {
            TileEntity tile = worldIn.getTileEntity(pos);

            if (tile instanceof DeviceFurnace furnace) {
                dropItems(worldIn, pos, furnace);
            }
        }
    }

    @Override
    public Item getItem() {
        // The lit variant yields the unlit variant's item, and hasRegisteredItem keeps the lit one
        // from registering its own.
        return isBurning ? other.getItem() : super.getItem();
    }

    @Override
    public boolean hasRegisteredItem() {
        return !isBurning;
    }

    @Override
    public Model getModel(String name, State state) {
        // Stripping "lit_" lets both variants use the same texture names, differing only in the
        // front's on or off suffix.
        name = name.replace("lit_", "");
        return new Model(name + "_side").add().du(name + "_top").n(name + "_front_" + (isBurning ? "on" : "off")).s().we()
                .rotate(ModelRotation.getNorthRot(state.getValue(FACING)));
    }

    @Override
    public void getTooltips(List<ItemStack.ItemProperty> tooltip) {
        // For the unlit block, other is the lit block, whose call ends in the parent's tooltips,
        // before speed and efficiency lines are appended.
        if (isBurning) {
            super.getTooltips(tooltip);
            return;
        }

        other.getTooltips(tooltip);
        tooltip.add(new ItemStack.ItemProperty("machine_speed", Color.DARK_GREEN + "Schmelzzeit: " + Color.GREEN + burnTime / 20 + " s", -1));
        tooltip.add(new ItemStack.ItemProperty("machine_efficiency", Color.CYAN + "Effizienz: " + Color.NEON + fuelEfficiency + " %", -1));
    }

    @Override
    public State getPlacedState(World worldIn, LocalPos pos, Side facing, float hitX, float hitY, float hitZ, Living placer) {
        // Faces back toward the placer.
        return getState().withProperty(FACING, placer.getHorizontalFacing().getOpposite());
    }

    @Override
    public boolean onUse(World worldIn, LocalPos pos, State state, Living playerIn, ItemControl control, Side side, float hitX, float hitY, float hitZ, boolean dm) {
        if (control != ItemControl.SECONDARY) return false;
        TileEntity tile = worldIn.getTileEntity(pos);
        // Returns true for any secondary use, even when no DeviceFurnace is present and no screen
        // opens.
        if (tile instanceof DeviceFurnace furnace) playerIn.connection.show(furnace);
        return true;
    }

    @Override
    public String getBlockAction(ItemControl action) {
        return action == ItemControl.SECONDARY ? "Inhalt ansehen" : super.getBlockAction(action);
    }

    @Override
    public boolean isMagnetic() {
        return true;
    }

    @Override
    public boolean canSilkHarvest() {
        return false;
    }
}
