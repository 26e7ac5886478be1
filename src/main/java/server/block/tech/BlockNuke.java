/*
 * Turns a placed block into a Nuke entity, either when powered or when a player uses it with the
 * secondary control. The powered path spawns the entity with fuse set to zero and no source. The
 * use path goes through explode, which credits the player and plays the fuse sound before the
 * block is cleared.
 */
package server.block.tech;

import common.assets.Model;
import common.data.CheatTab;
import common.data.Color;
import common.data.ItemControl;
import common.util.LocalPos;
import common.util.Side;

import server.block.Block;
import server.entity.item.Nuke;
import server.entity.living.Living;
import server.init.SoundsAll;
import server.world.State;
import server.world.World;

public class BlockNuke extends BlockControllable {

    /**
     * Block whose default state is left in this position when the nuke is destroyed by an
     * explosion, instead of air.
     */
    private final Block replace;

    public BlockNuke(Block replace) {
        super();
        setTab(CheatTab.TECHNOLOGY);
        setXrayVisible();
        setFuelAmount(300);
        this.replace = replace;
    }

    @Override
    public boolean setState(World world, LocalPos pos, State state, boolean powered) {
        if (powered) {
            world.setBlockToAir(pos);
            // The entity is centred on x and z at the block's base and carries the block's current
            // state.
            Nuke nuke = new Nuke(world, pos.getX() + 0.5f, pos.getY(), pos.getZ() + 0.5f, null, state);
            nuke.fuse = 0;
            world.spawnEntityInWorld(nuke);
            // Only a powered call removes the block and returns false; an unpowered call changes
            // nothing and returns true.
            return false;
        }
        return true;
    }

    @Override
    public void onDestroyedExplosion(World worldIn, LocalPos pos, Living source, State prevState) {
        worldIn.setState(pos, replace.getState(), false);
    }

    public void explode(World worldIn, LocalPos pos, Living source) {
        // Unlike setState, the fuse keeps the entity's own value and the block's default state is
        // passed.
        Nuke nuke = new Nuke(worldIn, pos.getX() + 0.5f, pos.getY(), pos.getZ() + 0.5f, source, getState());
        worldIn.spawnEntityInWorld(nuke);
        worldIn.playSoundAtEntity(nuke, SoundsAll.FUSE, 1);
    }

    @Override
    public boolean onUse(World worldIn, LocalPos pos, State state, Living playerIn, ItemControl control, Side side, float hitX, float hitY, float hitZ, boolean dm) {
        if (control != ItemControl.SECONDARY)
            return super.onUse(worldIn, pos, state, playerIn, control, side, hitX, hitY, hitZ, dm);
        // The entity is spawned before the block is cleared; both happen on every secondary use.
        explode(worldIn, pos, playerIn);
        worldIn.setBlockToAir(pos);
        return true;
    }

    @Override
    public String getBlockAction(ItemControl action) {
        return action == ItemControl.SECONDARY ? "Zünden" : super.getBlockAction(action);
    }

    @Override
    public boolean canExplosionDrop() {
        return false;
    }

    @Override
    public Model getModel(String name, State state) {
        return new Model("nuke_side").add().nswe().d("nuke_bottom").u("nuke_top");
    }

    @Override
    public Color getItemColor() {
        return Color.RED;
    }

    @Override
    public int getExplosive() {
        return 2;
    }
}
