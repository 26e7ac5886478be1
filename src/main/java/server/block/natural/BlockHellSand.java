/*
 * A nature-tab block with a motion factor of 0.4 and a collision box 0.875 high, one eighth below
 * a full cube.
 */
package server.block.natural;

import common.data.CheatTab;
import common.util.BoundingBox;

import server.block.Block;
import server.world.State;

public class BlockHellSand extends Block
{
	public BlockHellSand()
	{
		this.setTab(CheatTab.NATURE);
		this.setMotionFactor(0.4F);
	}

	public BoundingBox getCollisionBox(State state)
	{
		return new BoundingBox(0.0D, 0.0D, 0.0D, 1.0D, 0.875D, 1.0D);
	}
}
