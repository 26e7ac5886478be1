package client.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

/**
 * Packet sent by the client to keep the connection alive
 */
public class CPacketKeepAlive implements PacketOutgoing {
	/**The identifier*/
	private final int key;
	
	/**Creates a new CPacketKeepAlive packet*/
	public CPacketKeepAlive(int key) {
		this.key = key;
	}
	
	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {
		// The key is written unchanged as a single VarInt, and the packet carries nothing else.
		buf.writeVarInt(key);
	}

}
