/*
 * Builds wall blocks on the pane connection logic. Each wall copies basic properties and a quarter
 * of the fuel amount from a base block, and draws with that block's primary texture.
 */
package server.block.artificial;

import common.assets.Model;
import common.util.LocalPos;

import server.block.Block;
import server.init.BlockMap;
import server.world.IBlockArea;
import server.world.State;

public class BlockWall extends BlockPane
{
	private final Block base;
	
	public BlockWall(Block copy) {
		this(copy, null);
	}
	
	public BlockWall(Block base, String texture) {
		super(8, false, texture, texture, false, false, true);
		this.base = base;
		this.copyBasicProperties(base);
		this.setFuelAmount(base.getFuelAmount() / 4);
	}
	
	@Override
	public boolean isPassable(IBlockArea worldIn, LocalPos pos) {
		// Always reports the wall as not passable, whatever the position.
		return false;
	}
	
	@Override
	public Model getModel(String name, State state) {
		// Ignores the given name and passes the base block's primary texture to the pane model
		// instead.
		return super.getModel(base.getModel(BlockMap.getName(base), base.getState()).getPrimary(), state);
	}
}
