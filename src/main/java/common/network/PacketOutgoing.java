/*
 * Sent packet that writes its own fields after the encoder's id.
 */
package common.network;

import java.io.IOException;

public interface PacketOutgoing {
	void writePacketData(PacketBuffer buf) throws IOException;
}
