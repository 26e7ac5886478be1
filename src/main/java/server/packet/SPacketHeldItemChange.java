/*
 * Sends the index of the selected held-item slot as one varint.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

public class SPacketHeldItemChange implements PacketOutgoing {

	private final int index;
	
	public SPacketHeldItemChange(int index) {
		this.index = index;
	}
	
	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {
		buf.writeVarInt(this.index);
	}
}
