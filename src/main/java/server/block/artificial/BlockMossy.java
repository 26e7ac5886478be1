/*
 * Turns another block into a mossy variant that copies its basic properties and fuel amount and
 * layers its own texture over the base's primary texture.
 */
package server.block.artificial;

import common.assets.Model;

import server.block.Block;
import server.init.BlockMap;
import server.world.State;

public class BlockMossy extends Block
{
    private final Block base;

    public BlockMossy(Block base)
    {
        this.base = base;
        copyBasicProperties(base);

        setFuelAmount(base.getFuelAmount());
    }

    @Override
    public Model getModel(String name, State state)
    {
        return new Model(base.getModel(BlockMap.getName(base), base.getState()).getPrimary() + ";" + name).add().all();
    }
}
