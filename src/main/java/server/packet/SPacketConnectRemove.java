/*
 * Sends a single block position whose connections the receiver should drop.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;
import common.util.LocalPos;

import java.io.IOException;

public class SPacketConnectRemove implements PacketOutgoing {

	private final LocalPos rx;
	
	public SPacketConnectRemove(LocalPos rx) {
		this.rx = rx;
	}
	
	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {
		// The payload is only the position, with no count or flag before it.
		buf.writeBlockPos(this.rx);
	}

}
