/*
 * Carries a single cooldown value sent as a varint, which readPacketData reads and processPacket
 * delivers to ClientPlayer.handleUseCooldown.
 */
package client.packet;

import client.network.ClientPlayer;

import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

public class SPacketUseCooldown implements PacketIncoming<ClientPlayer> {
	
	private int cooldown;

	public void processPacket(ClientPlayer handler) {
		handler.handleUseCooldown(this);
	}

	public void readPacketData(PacketBuffer buf) throws IOException {
		cooldown = buf.readVarInt();
	}
	
	public int getCooldown() {
		return cooldown;
	}
}
