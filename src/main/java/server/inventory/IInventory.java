/*
 * Numbered slot storage that Slot reads and writes by index. Use by a player is allowed unless an
 * implementation overrides isUseableByPlayer.
 */
package server.inventory;

import server.entity.living.Living;
import server.item.ItemStack;

public interface IInventory {
	
	public int getSizeInventory();
	
	public ItemStack getStackInSlot(int index);
	
	public ItemStack decrStackSize(int index, int count);
	
	public void setInventorySlotContents(int index, ItemStack itemStack);
	
	default public boolean isUseableByPlayer(Living player) { return true; }

}
