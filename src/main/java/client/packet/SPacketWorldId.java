/*
 * Carries one int, exposed as getEntityId, read as four fixed bytes rather than a varint and
 * passed to ClientPlayer.handleWorldId.
 */
package client.packet;

import client.network.ClientPlayer;

import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

public class SPacketWorldId implements PacketIncoming<ClientPlayer> {
	
	private int entityId;
	
	public void readPacketData(PacketBuffer buf) throws IOException {
		entityId = buf.readInt();
	}

	public void processPacket(ClientPlayer handler) {
		handler.handleWorldId(this);
	}
	
	public int getEntityId() {
		return entityId;
	}
	
}
