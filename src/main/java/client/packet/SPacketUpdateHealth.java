/*
 * Carries a health value as one four-byte int, read without a range check and passed to
 * ClientPlayer.handleUpdateHealth.
 */
package client.packet;

import client.network.ClientPlayer;

import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

public class SPacketUpdateHealth implements PacketIncoming<ClientPlayer> {
	
	private int health;
	
	public void readPacketData(PacketBuffer buf) throws IOException {
		health = buf.readInt();
	}

	public void processPacket(ClientPlayer handler) {
		handler.handleUpdateHealth(this);
	}
	
	public int getHealth() {
		return health;
	}
}
