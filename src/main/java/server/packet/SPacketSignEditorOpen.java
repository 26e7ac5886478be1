/*
 * Tells the client to open the sign editor for the sign at the given block position, which is
 * written as one block-position value.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;
import common.util.LocalPos;

import java.io.IOException;

public class SPacketSignEditorOpen implements PacketOutgoing {
	private LocalPos position;

	public SPacketSignEditorOpen(LocalPos position) {
		this.position = position;
	}

	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {
		buf.writeBlockPos(this.position);
	}
}
