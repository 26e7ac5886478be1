/*
 * Callback an Item holds for use actions, receiving the block position, side and hit point or the
 * target entity; Item's default implementation returns -1.
 */
package server.item;

import common.data.ItemControl;
import common.util.LocalPos;
import common.util.Side;

import server.entity.Entity;
import server.entity.living.Living;
import server.world.World;

public interface InteractionHandler
{
	/**
	 * Called when a player interacts with this item.
	 */
	public int onAction(ItemStack stack, Living player, World world, ItemControl action, LocalPos pos, Side side, float hitX, float hitY, float hitZ, Entity target, boolean onEntity, boolean mouseover);
}
