package client.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;
import common.util.LocalPos;

import java.io.IOException;

/**
 * Packet sent by the client to do auto-completion on commands and tiles
 */
public class CPacketComplete implements PacketOutgoing {
	/**The command*/
	private final String message;
	/**The entity*/
	private final int entityId;
	/**The position*/
	private final LocalPos position;
	
	/**
	 * Creates a new CPacketComplete packet
	 * @param msg The command
	 * @param entity The entity ID
	 * @param pos The position, or null
	 */
	public CPacketComplete(String msg, int entity, LocalPos pos) {
		message = msg;
		entityId = entity;
		position = pos;
	}
	
	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {
		// Messages longer than 32767 characters are cut to their first 32767 before writing.
		buf.writeString((message.length() > 32767 ? message.substring(0, 32767) : message));
		buf.writeVarInt(entityId);
		// A presence flag comes before the position, so a null position is sent as a single false
		// with nothing after it.
		buf.writeBoolean(position != null);
		if (position != null)
			buf.writeBlockPos(position);
	}

}
