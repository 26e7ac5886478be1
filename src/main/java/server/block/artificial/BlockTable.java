/*
 * Defines a decorative table block that is not a full cube and always draws the same model.
 */
package server.block.artificial;

import common.assets.Model;
import common.data.CheatTab;

import server.block.Block;
import server.world.State;

public class BlockTable extends Block
{
	public BlockTable() {
		super();
		this.setNoCube();
		this.setTab(CheatTab.DECORATION);
	}
	
	@Override
	public Model getModel(String name, State state) {
		// The top is a two-pixel plank slab from y 14 to 16, and the leg is a 4 by 4 log column
		// under its centre; neither box has its faces culled.
		return new Model("oak_planks").add(0, 14, 0, 16, 16, 16).all().noCull()
			   .add(6, 0, 6, 10, 14, 10).all("oak_log_bark").noCull();
	}
}
