/*
 * Callback run when a thrown item entity hits something; Item's default drops the stack there
 * unless Drop.handleFall returns true.
 */
package server.item;

import server.entity.living.Living;
import server.entity.projectile.ThrownItem;
import server.world.HitPosition;
import server.world.World;

public interface ThrownHandler
{
	/**
	 * Called when the thrown item hits something.
	 */
	public void impact(ThrownItem entity, ItemStack stack, Living thrower, World world, double hitX, double hitY, double hitZ, HitPosition position);
}
