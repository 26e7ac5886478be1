package client.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

/**
 * Packet sent by the client to start the handshake
 */
public class HPacketHandshake implements PacketOutgoing {
	/**Protocol version*/
	private final int protocol;
	/**The username*/
	private final String user;
	
	/**Creates a new HPacketHandshake packet*/
	public HPacketHandshake(int version, String user) {
		protocol = version;
		this.user = user;
	}
	
	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {
		// The protocol version is written before the username, and the layout is fixed by this
		// order.
		buf.writeVarInt(protocol);
		buf.writeString(user);
	}

}
