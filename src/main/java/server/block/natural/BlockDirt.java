/*
 * A plain block type with no behavior beyond Block, which BlockBlackenedDirt looks for when
 * spreading.
 */
package server.block.natural;

import server.block.Block;

public class BlockDirt extends Block
{
	public BlockDirt()
	{
	}
}
