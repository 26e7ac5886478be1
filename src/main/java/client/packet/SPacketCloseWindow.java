package client.packet;

import client.network.ClientPlayer;

import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

/**
 * Packet sent by the server to close a window
 */
public class SPacketCloseWindow implements PacketIncoming<ClientPlayer> {
	/**The window ID*/
	private int windowId;

	@Override
	public void readPacketData(PacketBuffer buf) throws IOException {
		// The window id is a single unsigned byte, so it always falls in 0 to 255.
		windowId = buf.readUnsignedByte();
	}

	@Override
	public void processPacket(ClientPlayer handler) {
		handler.handleCloseWindow(this);
	}

}
