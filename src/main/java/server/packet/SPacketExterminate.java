/*
 * Carries no payload, so the packet type alone is the whole message.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

public class SPacketExterminate implements PacketOutgoing
{
	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {}
}
