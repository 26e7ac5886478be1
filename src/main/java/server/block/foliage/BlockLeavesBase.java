/*
 * Base for leaf blocks: transparent, with a DM item and no silk-touch harvest.
 */
package server.block.foliage;

import common.data.Property;

import server.block.Block;

public class BlockLeavesBase extends Block
{
    public BlockLeavesBase(Property... properties)
    {
        super(properties);
        this.setTransparent();
    }

    public boolean hasDmItem()
    {
        return true;
    }

    public boolean canSilkHarvest()
    {
        return false;
    }
}
