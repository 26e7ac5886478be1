/*
 * Sends the player's health value as a four-byte int.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

public class SPacketUpdateHealth implements PacketOutgoing {
	private int health;

    public SPacketUpdateHealth(int health) {
        this.health = health;
    }

	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {
		buf.writeInt(this.health);
	}
}
