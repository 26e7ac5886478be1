/*
 * A wooden fence gate that switches between closed and open through its OPEN property, either from
 * a secondary use by a living entity or from setState with a powered flag. While open it has no
 * collision box and reports itself passable; while closed it keeps a thin slab along its facing
 * axis. Opening by hand first passes an access check on the restricted tile entity, but closing
 * skips it. The model is built from the wood type's planks texture in one of two shapes and
 * rotated by the facing.
 */
package server.block.tech;

import common.assets.Model;
import common.assets.ModelRotation;
import common.data.CheatTab;
import common.data.ItemControl;
import common.data.Rotatable;
import common.util.Axis;
import common.util.BoundingBox;
import common.util.LocalPos;
import common.util.Side;

import server.entity.living.Living;
import server.init.SoundsAll;
import server.init.WoodType;
import server.tileentity.TileEntityRestricted;
import server.world.IBlockArea;
import server.world.State;
import server.world.World;

public class BlockFenceGate extends BlockRestricted implements Rotatable {
    /**
     * Texture name built from the wood type plus "_planks", shared by every element of both
     * models.
     */
    private final String texture;

    public BlockFenceGate(WoodType type) {
        super(FACING, OPEN);
        // Gates start closed; FACING keeps the base state's value until getPlacedState sets it.
        setDefaultState(getBaseState().withProperty(OPEN, false));

        setTab(CheatTab.TECHNOLOGY);
        setNoCube();
        setFuelAmount(300);

        texture = type.getName() + "_planks";
    }

    @Override
    public boolean setState(World world, LocalPos pos, State state, boolean powered) {
        // The powered flag becomes OPEN directly, so powered opens and unpowered closes, with no
        // access check and with the door sound played even if the state did not change.
        state = state.withProperty(OPEN, powered);
        world.setState(pos, state, false);
        world.playSoundAtPos(pos, SoundsAll.DOOR, 1F);
        return true;
    }

    @Override
    public boolean canPlace(World worldIn, LocalPos pos) {
        // Needs an opaque block directly below, in addition to whatever the parent requires.
        return worldIn.getState(pos.down()).getBlock().isOpaque() && super.canPlace(worldIn, pos);
    }

    @Override
    public BoundingBox getCollisionBox(State state) {
        // An open gate returns null so entities move through it.
        return state.getValue(OPEN) ? null : super.getCollisionBox(state);
    }

    @Override
    public void setBlockBounds(State state) {
        Axis axis = state.getValue(FACING).getAxis();

        // Bounds are in block units: for a Z-axis facing the slab spans the full X width and 0.375
        // to 0.625 in Z, a centered quarter-block thickness; X-axis facings get the same slab
        // turned.
        if (axis == Axis.Z) setBlockBounds(0F, 0F, 0.375F, 1F, 1F, 0.625F);
        else setBlockBounds(0.375F, 0F, 0F, 0.625F, 1F, 1F);
    }

    @Override
    public boolean isPassable(IBlockArea worldIn, LocalPos pos) {
        // Reads OPEN from the live world state, not from a passed state.
        return worldIn.getState(pos).getValue(OPEN);
    }

    @Override
    public State getPlacedState(World worldIn, LocalPos pos, Side facing, float hitX, float hitY, float hitZ, Living placer) {
        // Faces the placer's horizontal direction and is always placed closed, whatever was
        // clicked.
        return getState().withProperty(FACING, placer.getHorizontalFacing()).withProperty(OPEN, false);
    }

    @Override
    public boolean onUse(World worldIn, LocalPos pos, State state, Living playerIn, ItemControl control, Side side, float hitX, float hitY, float hitZ, boolean dm) {
        if (control != ItemControl.SECONDARY)
            return super.onUse(worldIn, pos, state, playerIn, control, side, hitX, hitY, hitZ, dm);

        // The tile is fetched only when the gate is closed, so only opening runs checkOpen; a
        // refused check still returns true, ending the use without changing anything.
        TileEntityRestricted tile = state.getValue(OPEN) ? null : getTile(worldIn, pos);
        if (tile != null && !tile.checkOpen(playerIn, null, dm)) return true;

        if (state.getValue(OPEN)) {
            state = state.withProperty(OPEN, false);
            worldIn.setState(pos, state, false);
        } else {
            // When opening, a gate facing against the player's yaw direction is flipped; for
            // example FACING south with the player looking north gives NORTH, whose opposite is
            // SOUTH, so FACING becomes NORTH.
            Side facing = Side.fromAngle(playerIn.rotYaw);
            if (state.getValue(FACING) == facing.getOpposite())
                state = state.withProperty(FACING, facing);

            state = state.withProperty(OPEN, true);
            worldIn.setState(pos, state, false);
        }

        // Reached for both opening and closing once any access check has passed.
        worldIn.playSoundAtPos(pos, SoundsAll.DOOR, 1F);
        return true;
    }

    @Override
    public String getBlockAction(ItemControl action) {
        return action == ItemControl.SECONDARY ? "Öffnen / Schließen" : super.getBlockAction(action);
    }

    @Override
    public Model getModel(String name, State state) {
        // Coordinates are in sixteenths: both shapes share the two end posts at x 0-2 and 14-16;
        // the open shape adds bars running from z 9 to 15 beside each post, while the closed shape
        // adds center bars spanning x 2 to 14 at z 7-9; the result is rotated to the opposite of
        // FACING.
        return (state.getValue(OPEN) ?
                new Model(texture).uvLock()
                        .add(0, 5, 7, 2, 16, 9).d().uv(0, 7, 2, 9).noCull().u().uv(0, 7, 2, 9).noCull().n().uv(0, 0, 2, 11).noCull().s().uv(0, 0, 2, 11).noCull().w().uv(7, 0, 9, 11).e().uv(7, 0, 9, 11).noCull()
                        .add(14, 5, 7, 16, 16, 9).d().uv(14, 7, 16, 9).noCull().u().uv(14, 7, 16, 9).noCull().n().uv(14, 0, 16, 11).noCull().s().uv(14, 0, 16, 11).noCull().w().uv(7, 0, 9, 11).noCull().e().uv(7, 0, 9, 11)
                        .add(0, 6, 13, 2, 15, 15).d().uv(0, 13, 2, 15).noCull().u().uv(0, 13, 2, 15).noCull().n().uv(0, 1, 2, 10).noCull().s().uv(0, 1, 2, 10).noCull().w().uv(13, 1, 15, 10).noCull().e().uv(13, 1, 15, 10).noCull()
                        .add(14, 6, 13, 16, 15, 15).d().uv(14, 13, 16, 15).noCull().u().uv(14, 13, 16, 15).noCull().n().uv(14, 1, 16, 10).noCull().s().uv(14, 1, 16, 10).noCull().w().uv(13, 1, 15, 10).noCull().e().uv(13, 1, 15, 10).noCull()
                        .add(0, 6, 9, 2, 9, 13).d().uv(0, 9, 2, 13).noCull().u().uv(0, 9, 2, 13).noCull().w().uv(13, 7, 15, 10).noCull().e().uv(13, 7, 15, 10).noCull()
                        .add(0, 12, 9, 2, 15, 13).d().uv(0, 9, 2, 13).noCull().u().uv(0, 9, 2, 13).noCull().w().uv(13, 1, 15, 4).noCull().e().uv(13, 1, 15, 4).noCull()
                        .add(14, 6, 9, 16, 9, 13).d().uv(14, 9, 16, 13).noCull().u().uv(14, 9, 16, 13).noCull().w().uv(13, 7, 15, 10).noCull().e().uv(13, 7, 15, 10).noCull()
                        .add(14, 12, 9, 16, 15, 13).d().uv(14, 9, 16, 13).noCull().u().uv(14, 9, 16, 13).noCull().w().uv(13, 1, 15, 4).noCull().e().uv(13, 1, 15, 4).noCull() :
                new Model(texture).uvLock()
                        .add(0, 5, 7, 2, 16, 9).d().uv(0, 7, 2, 9).noCull().u().uv(0, 7, 2, 9).noCull().n().uv(0, 0, 2, 11).noCull().s().uv(0, 0, 2, 11).noCull().w().uv(7, 0, 9, 11).e().uv(7, 0, 9, 11).noCull()
                        .add(14, 5, 7, 16, 16, 9).d().uv(14, 7, 16, 9).noCull().u().uv(14, 7, 16, 9).noCull().n().uv(14, 0, 16, 11).noCull().s().uv(14, 0, 16, 11).noCull().w().uv(7, 0, 9, 11).noCull().e().uv(7, 0, 9, 11)
                        .add(6, 6, 7, 8, 15, 9).d().uv(6, 7, 8, 9).noCull().u().uv(6, 7, 8, 9).noCull().n().uv(6, 1, 8, 10).noCull().s().uv(6, 1, 8, 10).noCull().w().uv(7, 1, 9, 10).noCull().e().uv(7, 1, 9, 10).noCull()
                        .add(8, 6, 7, 10, 15, 9).d().uv(8, 7, 10, 9).noCull().u().uv(8, 7, 10, 9).noCull().n().uv(8, 1, 10, 10).noCull().s().uv(8, 1, 10, 10).noCull().w().uv(7, 1, 9, 10).noCull().e().uv(7, 1, 9, 10).noCull()
                        .add(2, 6, 7, 6, 9, 9).d().uv(2, 7, 6, 9).noCull().u().uv(2, 7, 6, 9).noCull().n().uv(2, 7, 6, 10).noCull().s().uv(2, 7, 6, 10).noCull()
                        .add(2, 12, 7, 6, 15, 9).d().uv(2, 7, 6, 9).noCull().u().uv(2, 7, 6, 9).noCull().n().uv(2, 1, 6, 4).noCull().s().uv(2, 1, 6, 4).noCull()
                        .add(10, 6, 7, 14, 9, 9).d().uv(10, 7, 14, 9).noCull().u().uv(10, 7, 14, 9).noCull().n().uv(10, 7, 14, 10).noCull().s().uv(10, 7, 14, 10).noCull()
                        .add(10, 12, 7, 14, 15, 9).d().uv(10, 7, 14, 9).noCull().u().uv(10, 7, 14, 9).noCull().n().uv(10, 1, 14, 4).noCull().s().uv(10, 1, 14, 4).noCull())
                .rotate(ModelRotation.getNorthRot(state.getValue(FACING).getOpposite()));
    }
}
