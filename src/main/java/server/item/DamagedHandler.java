package server.item;

import server.entity.living.Living;

/**
 * Item's default implementation does nothing; replace it through Item.setDamagedHandler.
 */
public interface DamagedHandler
{
	/**
	 * Called when this item attacks another entity.
	 */
	public void hitEntity(ItemStack stack, Living target, Living player);
}
