package client.packet;

import client.network.ClientPlayer;

import common.network.PacketBuffer;
import common.network.PacketIncoming;
import common.util.LocalPos;

import java.io.IOException;

/**
 * Packet sent by the server when a connection component is selected
 */
public class SPacketConnectSelect implements PacketIncoming<ClientPlayer> {
	/**The selected component*/
	private LocalPos tx;
	
	@Override
	public void readPacketData(PacketBuffer buf) throws IOException {
		// A false flag clears the selection: the sender becomes null and no position follows.
		if (buf.readBoolean())
			tx = buf.readBlockPos();
		else tx = null;
	}

	@Override
	public void processPacket(ClientPlayer handler) {
		handler.handleConnectSelect(this);
	}
	
	/**Returns the selected component*/
	public LocalPos getSender() {
		return tx;
	}

}
