/*
 * Sends the contents of one slot in a window. It writes the window id as a byte, the slot index as
 * a short, then the stack and its properties through ProtocolServer.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

import server.item.ItemStack;
import server.network.ProtocolServer;

public class SPacketSetSlot implements PacketOutgoing {
	private int windowId;
	private int slot;
	private ItemStack item;
	private ItemStack.ItemProperty[] props;

	public SPacketSetSlot(int windowIdIn, int slotIn, ItemStack itemIn) {
		this.windowId = windowIdIn;
		this.slot = slotIn;
		// A non-null stack is copied and its properties are taken from that copy; a null item
		// stays null.
		this.item = itemIn == null ? null : itemIn.copy();
		this.props = ItemStack.getProperties(item);
	}

	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {
		// The window id goes out as a single byte, while the slot index gets a short.
		buf.writeByte(this.windowId);
		buf.writeShort(this.slot);
		ProtocolServer.writeItemStack(buf, item, props, true, true);
	}
}
