/*
 * Slots built with the same shared list form a group: the first slot keeps the base texture, and
 * every later slot returns null from getTexture.
 */
package client.inventory;

import java.util.List;

public class SlotCommonClient extends SlotClient {
	private final List<SlotCommonClient> list;
	private final SlotCommonClient draw;

	public SlotCommonClient(List<SlotCommonClient> list, IInventoryClient inventoryIn, int index, boolean r) {
		super(inventoryIn, index, r);
		this.list = list;
		draw = list.isEmpty() ? null : list.get(0);
		list.add(this);
	}

	public String getTexture() {
		return draw == null ? super.getTexture() : null;
	}
}
