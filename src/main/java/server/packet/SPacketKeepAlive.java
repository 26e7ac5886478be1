/*
 * Sends a keep-alive key as one varint.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

public class SPacketKeepAlive implements PacketOutgoing {

	private final int key;

	public SPacketKeepAlive(int key) {
		this.key = key;
	}
	
	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {
		// The key is sent exactly as given.
		buf.writeVarInt(this.key);
	}

}
