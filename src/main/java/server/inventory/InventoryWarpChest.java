/*
 * Thirty-slot inventory that limits use to players near the warp chest block at its set position.
 */
package server.inventory;

import common.util.LocalPos;

import server.block.tech.BlockWarpChest;
import server.entity.living.Living;

public class InventoryWarpChest extends InventoryBasic {
	
	public static final int WARP_CHEST_SIZE = 30;
	private LocalPos position;
	
	public InventoryWarpChest() { super(WARP_CHEST_SIZE); }
	
	public void setPosition(LocalPos pos) { this.position = pos; }
	
	public boolean isUseableByPlayer(Living player) {
		// With no position set, use is always allowed. Otherwise the block there must still be a
		// warp chest, and the player must be within 8 blocks of its center, since 64 is the
		// squared distance.
		if (this.position == null) return true;
		if (!(player.worldObj.getState(this.position).getBlock() instanceof BlockWarpChest)) { return false; } else {
			return player.getDistanceSq(this.position.getX() + 0.5D, this.position.getY() + 0.5D, this.position.getZ() + 0.5D) <= 64D;
		}
	}

}
