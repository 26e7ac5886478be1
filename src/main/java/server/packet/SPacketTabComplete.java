/*
 * Sends tab-completion candidates as a var-int count, followed by each string in array order.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

public class SPacketTabComplete implements PacketOutgoing {
	private final String[] matches;

	public SPacketTabComplete(String[] matchesIn) {
		this.matches = matchesIn;
	}

	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {
		// The count goes first so the reader knows how many strings follow; an empty array sends
		// only a zero.
		buf.writeVarInt(this.matches.length);

		for (String s : this.matches) {
			buf.writeString(s);
		}
	}
}
