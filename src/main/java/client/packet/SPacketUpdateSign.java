/*
 * Decodes a sign update, a block position followed by its text, and passes it to
 * ClientPlayer.handleUpdateSign.
 */
package client.packet;

import client.network.ClientPlayer;

import common.network.PacketBuffer;
import common.network.PacketIncoming;
import common.util.LocalPos;

import java.io.IOException;

public class SPacketUpdateSign implements PacketIncoming<ClientPlayer> {
	
	private LocalPos blockPos;
	private String[] lines;
	
	public void readPacketData(PacketBuffer buf) throws IOException {
		blockPos = buf.readBlockPos();
		// Exactly four strings always follow the position, each read with a length limit of 64.
		// getLines returns this array itself rather than a copy.
		lines = new String[4];
		for (int i = 0; i < 4; i++) {
			lines[i] = buf.readString(64);
		}
	}

	public void processPacket(ClientPlayer handler) {
		handler.handleUpdateSign(this);
	}

	public LocalPos getPos() {
		return blockPos;
	}

	public String[] getLines() {
		return lines;
	}
}
