/*
 * Sends the server's tick rate to the client as one float.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

public class SPacketTickRate implements PacketOutgoing {

	private final float tickRate;

	public SPacketTickRate(float tickRate) {
		this.tickRate = tickRate;
	}

	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {
		buf.writeFloat(this.tickRate);
	}
}
