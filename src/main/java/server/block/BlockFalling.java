/*
 * Makes a block fall when the cell below it is fire, air or liquid. onAdded and onUpdate both
 * schedule a tick after tickRate, and tick runs checkFallable only while block gravity is on. If
 * the whole cube within 32 blocks is loaded, the block becomes a falling entity. Otherwise it is
 * moved straight down at once. postGen applies the same instant drop during world generation and
 * reports whether it acted.
 */
package server.block;

import common.data.IBlockFire;
import common.data.Property;
import common.util.LocalPos;
import common.util.Random;

import server.entity.item.Falling;
import server.init.BlockMap;
import server.init.LeavesType;
import server.vars.Vars;
import server.world.IBlockArea;
import server.world.State;
import server.world.World;
import server.worldgen.IMutableArea;

public class BlockFalling extends Block
{
    /**
     * Any block implementing IBlockFire, air, or any liquid counts as open space.
     */
    public static boolean canFallInto(IBlockArea world, LocalPos pos)
    {
        Block target = world.getState(pos).getBlock();
        return target instanceof IBlockFire || target == BlockMap.air || target.isLiquid();
    }

    public BlockFalling(Property... properties)
    {
        super(properties);
    }

    public void onAdded(World world, LocalPos pos, State state)
    {
        world.scheduleUpdate(pos, this, this.tickRate(world, pos));
    }

    public void onUpdate(World world, LocalPos pos, State state, Block neighbor)
    {
        world.scheduleUpdate(pos, this, this.tickRate(world, pos));
    }

    public void tick(World world, LocalPos pos, State state, Random rand)
    {
        if (Vars.blockGravity)
            this.checkFallable(world, pos);
    }

    private void checkFallable(World world, LocalPos pos)
    {
        // Blocks below y 0 never fall, even over open space.
        if (canFallInto(world, pos.down()) && pos.getY() >= 0)
        {
            int i = 32;

            // The falling entity is only used when every block within 32 on each axis is loaded;
            // otherwise the block is relocated at once.
            if (world.isAreaLoaded(pos.add(-i, -i, -i), pos.add(i, i, i)))
            {
                // The entity keeps the block's current state and starts centred on x and z, at the
                // block's bottom y.
                Falling entityfalling = new Falling(world, (double)pos.getX() + 0.5D, (double)pos.getY(), (double)pos.getZ() + 0.5D, world.getState(pos));
                // Runs before the spawn so a subclass can adjust the entity first.
                this.onStartFalling(entityfalling);
                world.spawnEntityInWorld(entityfalling);
            }
            else
            {
                // Clearing comes before the scan, so when the scan stops at its step budget the
                // block is not placed again.
                world.setBlockToAir(pos);
                // The budget allows 511 moves down: j is decremented before each move and the
                // method returns once it reaches 0.
                int j = 512;

                LocalPos groundPos = pos.down();

                while (canFallInto(world, groundPos) && groundPos.getY() > -1536)
                {
                    --j;

                    if (j <= 0)
                    {
                        return;
                    }

                    groundPos = groundPos.down();
                }

                // The block lands on top of the first non-open cell, as the default state rather
                // than the state it had.
                if (groundPos.getY() > -1536)
                    world.setState(groundPos.up(), this.getState());
            }
        }
    }

    public int tickRate(World world, LocalPos pos)
    {
        return 2;
    }

    protected void onStartFalling(Falling entity) {}

    public void onEndFalling(World world, LocalPos pos) {}

    /**
     * Returns true whenever the cell below is open and y is at least 0, even if the scan gives up.
     * Unlike checkFallable, it re-places the given state.
     */
    public boolean postGen(IMutableArea world, LocalPos pos, State state, float degC, LeavesType leaves)
    {
        if (canFallInto(world, pos.down()) && pos.getY() >= 0)
        {
            world.setState(pos, BlockMap.air.getState());
            int j = 512;

            LocalPos groundPos = pos.down();

            while (canFallInto(world, groundPos) && groundPos.getY() > -1536)
            {
                --j;

                if (j <= 0)
                {
                    return true;
                }

                groundPos = groundPos.down();
            }

            if (groundPos.getY() > -1536)
                world.setState(groundPos.up(), state);

            return true;
        }
        else
        {
            return false;
        }
    }
}
