/*
 * A falling block that adds nothing to BlockFalling.
 */
package server.block.natural;

import server.block.BlockFalling;

public class BlockSand extends BlockFalling
{
	public BlockSand()
	{
	}
}
