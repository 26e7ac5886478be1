/*
 * Detects entities standing on a thin plate and reports their presence through the POWERED trigger
 * state. A collision while unpowered runs updateState. Once powered, the plate re-checks every
 * tickRate ticks through scheduled ticks until the detection box is empty. The all flag decides
 * whether any entity or only Living ones count, the plate needs a solid block below, and its model
 * borrows the base block's texture.
 */
package server.block.tech;

import common.assets.GuiPosition;
import common.assets.Model;
import common.util.BoundingBox;
import common.util.LocalPos;
import common.util.Random;

import server.block.Block;
import server.entity.Entity;
import server.entity.living.Living;
import server.init.BlockMap;
import server.init.SoundsAll;
import server.world.IBlockArea;
import server.world.State;
import server.world.World;

public class BlockPressurePlate extends BlockTrigger {

    /**
     * True counts entities of any kind, false counts only Living entities.
     */
    private final boolean all;
    private final Block base;

    public BlockPressurePlate(boolean all, Block base) {
        super();
        setDefaultState(getBaseState().withProperty(POWERED, false));
        setNoCube();
        setItemPosition(GuiPosition.SMALL_FLAT);
        this.all = all;
        this.base = base;
    }

    @Override
    public void setBlockBounds(State state) {
        // A pressed plate is half as tall: 1/32 instead of 1/16 of a block.
        if (state.getValue(POWERED))
            setBlockBounds(1 / 16f, 0f, 1 / 16f, 15 / 16f, 1 / 32f, 15 / 16f);
        else
            setBlockBounds(1 / 16f, 0f, 1 / 16f, 15 / 16f, 1 / 16f, 15 / 16f);
    }

    public int tickRate(World worldIn, LocalPos pos) {
        return 20;
    }

    @Override
    public BoundingBox getCollisionBox(State state) {
        // With no collision box, entities can move into the plate's space, where the detection box
        // looks for them.
        return null;
    }

    @Override
    public boolean isPassable(IBlockArea worldIn, LocalPos pos) {
        return true;
    }

    @Override
    public boolean canSpawnInBlock() {
        return true;
    }

    @Override
    public boolean canPlace(World world, LocalPos pos) {
        return world.isBlockSolid(pos.down());
    }

    @Override
    public void onUpdate(World world, LocalPos pos, State state, Block block) {
        // Losing the solid block below drops the plate and clears its position.
        if (!world.isBlockSolid(pos.down())) {
            drop(world, pos, state, 0, null);
            world.setBlockToAir(pos);
        }
    }

    @Override
    public void tick(World world, LocalPos pos, State state, Random rand) {
        // Only a still-pressed plate re-checks here, passing old=true so that a release is seen as
        // a change.
        if (state.getValue(POWERED))
            this.updateState(world, pos, state, true);
    }

    @Override
    public void onCollide(World world, LocalPos pos, State state, Entity entityIn) {
        // Collisions start detection only on an unpowered plate; while it is pressed, the
        // scheduled ticks manage the state.
        if (!state.getValue(POWERED))
            this.updateState(world, pos, state, false);
    }

    private void updateState(World world, LocalPos pos, State state, boolean old) {
        // The box is inset by 0.125 on x and z and is 0.25 tall, e.g. at (10,64,10) it spans x
        // 10.125 to 10.875 and y 64 to 64.25.
        BoundingBox bb = new BoundingBox(pos.getX() + 0.125f, pos.getY(), pos.getZ() + 0.125f, pos.getX() + 1 - 0.125f, pos.getY() + 0.25, pos.getZ() + 1 - 0.125f);
        boolean sig = !(all ?
                world.getEntitiesWithinAABBExcludingEntity(null, bb) :
                world.getEntitiesWithinAABB(Living.class, bb)).isEmpty();

        if (old != sig) {
            state = state.withProperty(POWERED, sig);
            world.setState(pos, state, false);
            // The neighbours of the plate and those of the block below are both told of the
            // change.
            world.notifyNeighborsOfStateChange(pos, this);
            world.notifyNeighborsOfStateChange(pos.down(), this);
        }

        // Either transition, press or release, plays the same click.
        if (!sig && old)
            world.sendSound(SoundsAll.CLICK, pos.getX() + 0.5, pos.getY() + 0.1, pos.getZ() + 0.5, 0.3f);
        else if (sig && !old)
            world.sendSound(SoundsAll.CLICK, pos.getX() + 0.5, pos.getY() + 0.1, pos.getZ() + 0.5, 0.3f);

        // A new check is scheduled every 20 ticks while something is detected; once the box is
        // empty the ticks stop until the next collision.
        if (sig)
            world.scheduleUpdate(pos, this, this.tickRate(world, pos));

        // The trigger is updated last, after the new state is stored and neighbours are notified.
        if (old != sig)
            updateTrigger(world, pos, sig);
    }

    @Override
    public void onRemoved(World world, LocalPos pos, State state) {
        // Removing a pressed plate notifies the same two positions as a state change does.
        if (state.getValue(POWERED)) {
            world.notifyNeighborsOfStateChange(pos, this);
            world.notifyNeighborsOfStateChange(pos.down(), this);
        }

        super.onRemoved(world, pos, state);
    }

    @Override
    public Model getModel(String name, State state) {
        // The primary texture of the base block's default model is used, so the plate matches that
        // block.
        String texture = base.getModel(BlockMap.getName(base), base.getState()).getPrimary();
        // The pressed shape is 0.5 units tall instead of 1, and the side UV strips shrink to
        // match.
        if (state.getValue(POWERED))
            //@formatter:off
            return new Model(texture)
                    .add(1f, 0f, 1f, 15f, 0.5f, 15f)
                    .d().uv(1, 1, 15, 15).u().uv(1, 1, 15, 15).noCull()
                    .n().uv(1, 15.5f, 15, 16).noCull()
                    .s().uv(1, 15.5f, 15, 16).noCull()
                    .w().uv(1, 15.5f, 15, 16).noCull()
                    .e().uv(1, 15.5f, 15, 16).noCull();
            //@formatter:on
        else
            //@formatter:off
            return new Model(texture)
                    .add(1f, 0f, 1f, 15f, 1f, 15f)
                    .d().uv(1, 1, 15, 15).u().uv(1, 1, 15, 15).noCull()
                    .n().uv(1, 15, 15, 16).noCull()
                    .s().uv(1, 15, 15, 16).noCull()
                    .w().uv(1, 15, 15, 16).noCull()
                    .e().uv(1, 15, 15, 16).noCull();
            //@formatter:on
    }
}
