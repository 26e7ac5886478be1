/*
 * Sends a text message with a console type.
 */
package server.packet;

import common.data.ConsoleType;
import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

public class SPacketMessage implements PacketOutgoing {

	private String message;
	private ConsoleType type;
	
	public SPacketMessage(String message, ConsoleType type) {
		this.message = message;
		this.type = type;
    }
    
	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {
		// The order is the message string first, then the type enum.
		buf.writeString(this.message);
		buf.writeEnumValue(this.type);
	}
}
