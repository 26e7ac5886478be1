/*
 * Sends a use cooldown value to the client as one var-int.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

public class SPacketUseCooldown implements PacketOutgoing {

	private int cooldown;

	public SPacketUseCooldown(int cooldown) {
		this.cooldown = cooldown;
	}

	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {
		buf.writeVarInt(this.cooldown);
	}
}
