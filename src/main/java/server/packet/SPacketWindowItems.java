/*
 * Sends the full contents of a window. It writes the window id byte, a slot count as a short, then
 * each stack with its properties through ProtocolServer, in list order.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;
import java.util.List;

import server.item.ItemStack;
import server.network.ProtocolServer;

public class SPacketWindowItems implements PacketOutgoing {
	private int windowId;
	private ItemStack[] itemStacks;
	private ItemStack.ItemProperty[][] properties;

	public SPacketWindowItems(int windowIdIn, List<ItemStack> stacks) {
		this.windowId = windowIdIn;
		this.itemStacks = new ItemStack[stacks.size()];
		// The properties array is built parallel to itemStacks, one entry per slot index.
		this.properties = new ItemStack.ItemProperty[stacks.size()][];

		for (int i = 0; i < this.itemStacks.length; ++i)
		{
			ItemStack itemstack = stacks.get(i);
			// A non-null stack is copied, and its properties are taken from that copy, so the
			// stack and its properties at each index match. Null slots stay null.
			this.itemStacks[i] = itemstack == null ? null : itemstack.copy();
			properties[i] = ItemStack.getProperties(this.itemStacks[i]);
		}
	}

	@Override
	public void writePacketData(PacketBuffer buf) throws IOException
	{
		buf.writeByte(this.windowId);
		// The count precedes the stacks so the reader knows how many entries to read.
		buf.writeShort(this.itemStacks.length);

		for (int z = 0; z < this.itemStacks.length; ++z)
		{
			ProtocolServer.writeItemStack(buf, this.itemStacks[z], this.properties[z], true, true);
		}
	}
}
