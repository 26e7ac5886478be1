/*
 * Received packet: decoded from the buffer, then processed by a handler.
 */
package common.network;

import java.io.IOException;

public interface PacketIncoming<T extends NetHandler> {
	void readPacketData(PacketBuffer buf) throws IOException;

	void processPacket(T handler);
}
