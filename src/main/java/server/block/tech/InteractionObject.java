/*
 * Builds a player's container and names the block that opened it.
 */
package server.block.tech;

import server.block.Block;
import server.entity.living.Living;
import server.inventory.Container;

public interface InteractionObject {
	Container createContainer(Living playerInventory);

	Block getBlock();
}
