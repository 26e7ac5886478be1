package client.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

/**
 * Packet sent by the client for form inputs
 */
public class CPacketForm implements PacketOutgoing {
	/**The form id*/
	private final int id;
	/**The data*/
	private final Object[] data;
	
	/**Creates a new CPacketForm packet*/
	public CPacketForm(int id, Object[] data) {
		this.id = id;
		this.data = data;
	}
	
	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {
		buf.writeVarInt(id);
		// A false flag alone stands for a null array; an empty array still sends true and a count
		// of zero.
		buf.writeBoolean(data != null);
		if (data == null) return;
		buf.writeVarInt(data.length);
		for (int z = 0; z < data.length; z++) {
			Object obj = data[z];
			if (obj instanceof Boolean) {
				buf.writeByte(0);
				buf.writeBoolean((Boolean)obj);
			}
			else if (obj instanceof Integer) {
				buf.writeByte(1);
				buf.writeVarInt((Integer)obj);
			}
			else {
				buf.writeByte(2);
				buf.writeString((String)obj);
			}
		}
	}

}
