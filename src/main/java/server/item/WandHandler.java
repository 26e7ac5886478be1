package server.item;

import common.util.Vec3;

import server.entity.living.Living;
import server.world.World;

/**
 * Effect of a wand, wrapped by ItemHandlers.makeWandHandler into an item handler.
 */
public interface WandHandler
{
	/**
	 * Called when a player uses the wand on the given point.
	 */
	public void onUse(ItemStack stack, Living player, World world, Vec3 vec);
}
