/*
 * Sends the reason text for a disconnect as a single string.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

public class SPacketDisconnect implements PacketOutgoing {

	private String message;
	
	public SPacketDisconnect(String message) {
		this.message = message;
    }
    
	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {
		buf.writeString(this.message);
	}
}
