package server.item;

import common.util.LocalPos;

import server.entity.living.Living;
import server.world.State;
import server.world.World;

/**
 * Item's default implementation does nothing; replace it through Item.setDestroyedHandler.
 */
public interface DestroyedHandler
{
	/**
	 * Called when a block is broken by this item.
	 */
	public void onBlockDestroyed(ItemStack stack, World world, State state, LocalPos pos, Living player);
}
