/*
 * Sends an entity id that identifies the client's own entity in the world.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

/**
 * Packet World Id {
 * int: [entityId]
 * }
 */
public class SPacketWorldId implements PacketOutgoing {

	private int entityId;

	public SPacketWorldId(int id) {
		this.entityId = id;
	}

	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {
		// Written as a fixed four-byte int, not as a var-int.
		buf.writeInt(this.entityId);
	}
}
