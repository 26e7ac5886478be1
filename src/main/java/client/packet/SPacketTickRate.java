/*
 * Carries one float, the tick rate, read straight from the buffer without a range check and
 * delivered to ClientPlayer.handleTickRate.
 */
package client.packet;

import client.network.ClientPlayer;

import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

public class SPacketTickRate implements PacketIncoming<ClientPlayer> {
	
	private float tickRate;
	
	public void readPacketData(PacketBuffer buf) throws IOException {
		tickRate = buf.readFloat();
	}
	
	public void processPacket(ClientPlayer handler) {
		handler.handleTickRate(this);
	}

	public float getTickRate() {
		return tickRate;
	}
	
}
