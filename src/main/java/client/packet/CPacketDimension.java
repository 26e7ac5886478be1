package client.packet;

import client.dimension.DimensionClient;
import client.dimension.GenInfo;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

/**
 * Packet sent by the client to send dimension settings to the server
 */
public class CPacketDimension implements PacketOutgoing {
	/**The generator info*/
	private final GenInfo gen;
	
	/**
	 * Creates a new CPacketDimension packet
	 * @param gen The generator info
	 */
	public CPacketDimension(GenInfo gen) {
		this.gen = gen;
	}
	
	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {
		// The body is only what DimensionClient.writeGen emits; unlike SPacketDimension, no
		// presence flag comes first.
		DimensionClient.writeGen(buf, gen);
	}

}
