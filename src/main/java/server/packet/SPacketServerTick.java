/*
 * Sends a single tick time value to the client.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

public class SPacketServerTick implements PacketOutgoing {

	private int time;

	public SPacketServerTick(int time) {
		this.time = time;
	}

	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {
		// Written as a fixed four-byte int, not as a var-int.
		buf.writeInt(time);
	}
}
