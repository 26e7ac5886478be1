package client.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

/**
 * Packet sent by the client as an acknowledgement without data
 */
public class LPacketAcknowledge implements PacketOutgoing {
	/**
	 * The body is empty; the packet type alone carries the meaning.
	 */
	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {}
}
