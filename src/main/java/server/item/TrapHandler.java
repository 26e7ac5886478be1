package server.item;

import common.util.LocalPos;
import common.util.Side;
import common.util.Vec3;

import server.tileentity.DeviceTrap;
import server.world.World;

/**
 * Item's default implementation does nothing; replace it through Item.setTrap.
 */
public interface TrapHandler
{
	/**
	 * Called when a trap fires this item. position is the launch point just outside the trap
	 * block at pos, facing is the side it shoots from.
	 */
	public void throwItem(World world, DeviceTrap source, Vec3 position, LocalPos pos, Side facing, ItemStack stack);
}
