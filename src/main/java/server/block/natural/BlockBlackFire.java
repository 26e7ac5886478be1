/*
 * A fire block whose canHurtEntities check always answers false.
 */
package server.block.natural;

import server.block.BlockFire;

public class BlockBlackFire extends BlockFire
{
	public BlockBlackFire()
	{
	}

	@Override
	public boolean canHurtEntities()
	{
		return false;
	}
}
