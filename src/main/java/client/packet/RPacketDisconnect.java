package client.packet;

import client.network.ClientSyncHandler;

import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

/**
 * Packet sent by the server to indicate a disconnection
 */
public class RPacketDisconnect implements PacketIncoming<ClientSyncHandler> {
	/**The reason*/
	private String reason;
	
	@Override
	public void readPacketData(PacketBuffer buf) throws IOException {
		// The reason is read with 8192 passed to readString as its length limit.
		reason = buf.readString(8192);
	}

	@Override
	public void processPacket(ClientSyncHandler handler) {
		handler.handleDisconnect(this);
	}
	
	/** Returns the reason */
	public String getReason() {
		return reason;
	}

}
