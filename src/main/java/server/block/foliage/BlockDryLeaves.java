/*
 * Leaves variant that burns, sits in the DM_BLOCKS tab and yields sticks, counted by
 * random.chance(0, 1, 5), instead of itself.
 */
package server.block.foliage;

import common.data.CheatTab;
import common.util.Random;

import server.init.Items;
import server.item.Item;
import server.world.State;

public class BlockDryLeaves extends BlockLeavesBase
{
    public BlockDryLeaves()
    {
        super();
        this.setTab(CheatTab.DM_BLOCKS);
        this.setFlammable(60, 100);
    }

    protected int getDropAmount(Random random)
    {
        return random.chance(0, 1, 5);
    }

    @Override
    public Item getDrop(State state, Random rand, int fortune)
    {
        return Items.stick;
    }
}
