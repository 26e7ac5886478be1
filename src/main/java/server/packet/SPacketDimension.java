/*
 * Sends an optional dimension description and lets GeneratorData write its contents.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

import server.dimension.Dimension;
import server.dimension.GeneratorData;

public class SPacketDimension implements PacketOutgoing {

	private final Dimension dimension;

	public SPacketDimension(Dimension dim) {
		this.dimension = dim;
	}

	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {
		// A null dimension is sent as a single false; otherwise true is followed by the
		// GeneratorData fields.
		buf.writeBoolean(this.dimension != null);
		if (this.dimension != null) {
			GeneratorData.write(buf, this.dimension);
		}
	}

}
