/*
 * A nature-tab block with ice-like slipperiness of 0.98 whose base drop count is zero.
 */
package server.block.natural;

import common.data.CheatTab;
import common.util.Random;

import server.block.Block;

public class BlockPackedIce extends Block
{
	public BlockPackedIce()
	{
		this.setSlipperiness(0.98F);
		this.setTab(CheatTab.NATURE);
	}

	protected int getDropAmount(Random random)
	{
		return 0;
	}
}
