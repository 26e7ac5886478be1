package client.packet;

import client.network.ClientPlayer;

import common.network.PacketBuffer;
import common.network.PacketIncoming;
import common.util.LocalPos;

import java.io.IOException;

/**
 * Packet sent by the server when a specific connection is updated
 */
public class SPacketConnectAdd implements PacketIncoming<ClientPlayer> {
	/**The transmitter and receiver*/
	private LocalPos tx, rx;
	
	@Override
	public void readPacketData(PacketBuffer buf) throws IOException {
		// The transmitter is read first, then the receiver; getSender and getReceiver depend on
		// this order.
		tx = buf.readBlockPos();
		rx = buf.readBlockPos();
	}

	@Override
	public void processPacket(ClientPlayer handler) {
		handler.handleConnectAdd(this);
	}
	
	/**Returns the sender component*/
	public LocalPos getSender() {
		return tx;
	}
	
	/**Returns the receiver component*/
	public LocalPos getReceiver() {
		return rx;
	}

}
