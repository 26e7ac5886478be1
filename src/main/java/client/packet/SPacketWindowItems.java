/*
 * Decodes the full contents of a window: a window id, then a counted list of item stacks, each
 * read by ProtocolClient.readItemStack. The result is handed to ClientPlayer.handleWindowItems.
 */
package client.packet;

import client.item.ItemStackClient;
import client.network.ClientPlayer;
import client.network.ProtocolClient;

import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

public class SPacketWindowItems implements PacketIncoming<ClientPlayer> {
	
	private int windowId;
	private ItemStackClient[] itemStacks;
	
	public void readPacketData(PacketBuffer buf) throws IOException {
		windowId = buf.readUnsignedByte();
		// The count is a signed short, so there are at most 32767 stacks. The array is sized from
		// it before any stack is read, and each slot is filled in wire order.
		int count = buf.readShort();
		itemStacks = new ItemStackClient[count];

		for (int i = 0; i < count; i++) {
			itemStacks[i] = ProtocolClient.readItemStack(buf, true, true);
		}
	}

	public void processPacket(ClientPlayer handler) {
		handler.handleWindowItems(this);
	}
	
	public int getWindowId() {
		return windowId;
	}
	
	public ItemStackClient[] getItemStacks() {
		return itemStacks;
	}
}
