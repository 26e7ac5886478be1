package client.packet;

import client.network.ClientPlayer;

import common.network.PacketBuffer;
import common.network.PacketIncoming;
import common.util.LocalPos;

import java.io.IOException;

/**
 * Packet sent by the server when a specific connection is updated
 */
public class SPacketConnectRemove implements PacketIncoming<ClientPlayer> {
	/**The receiver component*/
	private LocalPos rx;
	
	@Override
	public void readPacketData(PacketBuffer buf) throws IOException {
		// Only the receiver position is sent; unlike SPacketConnectAdd, no transmitter comes with
		// it.
		rx = buf.readBlockPos();
	}

	@Override
	public void processPacket(ClientPlayer handler) {
		handler.handleConnectRemove(this);
	}
	
	/**Returns the receiver component*/
	public LocalPos getReceiver() {
		return rx;
	}

}
