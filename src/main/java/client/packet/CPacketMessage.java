package client.packet;

import common.data.MessageType;
import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

/**
 * Packet sent by the client to send typed messages
 */
public class CPacketMessage implements PacketOutgoing {
	/**The type*/
	private final MessageType type;
	/**The message*/
	private final String message;
	/**The argument*/
	private final int arg;
	
	/**
	 * Creates a new CPacketMessage packet
	 * @param type The message type
	 * @param str The message
	 */
	public CPacketMessage(MessageType type, String str) {
		this(type, str, 0);
	}
	
	/**
	 * Creates a new CPacketMessage packet
	 * @param type The message type
	 * @param str The message
	 * @param arg The argument
	 */
	public CPacketMessage(MessageType type, String str, int arg) {
		this.type = type;
		// Text longer than the type's length is cut to that many characters, so the stored message
		// never exceeds type.length.
		this.message = (str.length() > type.length ? str.substring(0, type.length) : str);
		this.arg = arg;
	}
	
	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {
		buf.writeEnumValue(type);
		buf.writeString(message);
		// The argument is sent only for types with hasArg; for any other type it is dropped, even
		// if it was set.
		if (type.hasArg)
			buf.writeVarInt(arg);
	}

}
