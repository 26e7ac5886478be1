package client.packet;

import client.init.ItemMapping;
import client.item.ItemClient;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

/**
 * Packet sent by the client to implement cheat mode
 */
public class CPacketCheat implements PacketOutgoing {
	/**The item*/
	private final ItemClient item;
	/**The selected slot*/
	private final int slot;
	/**Whether to fill the slot*/
	private final boolean stacked;
	
	/**
	 * Creates a new CPacketCheat packet
	 * @param item The item
	 * @param slot The selected slot
	 * @param full Whether to fill the slot
	 */
	public CPacketCheat(ItemClient item, int slot, boolean full) {
		this.item = item;
		this.slot = slot;
		this.stacked = full;
	}
	
	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {
		// Item id, slot and fill flag go out in this fixed order; the id and slot are each written
		// as a short, so both must fit in 16 bits.
		buf.writeShort(ItemMapping.getId(item));
		buf.writeShort(slot);
		buf.writeBoolean(stacked);
	}

}
