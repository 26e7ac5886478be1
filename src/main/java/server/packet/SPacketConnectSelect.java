/*
 * Sends an optional selected position, where a null position means nothing is selected.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;
import common.util.LocalPos;

import java.io.IOException;

public class SPacketConnectSelect implements PacketOutgoing {

	private final LocalPos tx;

	public SPacketConnectSelect(LocalPos tx) {
		this.tx = tx;
	}

	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {
		// A presence flag comes first so that null can be sent: false is written alone, and true
		// is followed by the position.
		buf.writeBoolean(this.tx != null);
		if (this.tx != null) buf.writeBlockPos(this.tx);
	}

}
