package client.packet;

import client.init.PartMapping;

import common.assets.Part;
import common.assets.PartInfo;
import common.assets.PartSlot;
import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

/**
 * Packet sent by the client to update part data for the player
 */
public class CPacketPart implements PacketOutgoing {	
	/**The selected slot*/
	private final PartSlot slot;
	/**The part info*/
	private final PartInfo info;
	
	/**Creates a new CPacketPart packet*/
	public CPacketPart(PartSlot slot, PartInfo info) {
		this.slot = slot;
		this.info = info;
	}
	
	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {
		buf.writeEnumValue(slot);
		// A null info is sent as part id 0 with nothing after it.
		if (info != null) {
			Part part = info.part;
			buf.writeVarInt(PartMapping.getId(part));
			// The colour count and the position bytes that follow depend on the part, so a reader
			// must look up the same part; SPacketCharacterEditor reads them in this order.
			for (int z = 0; z < part.colors; z++)
				buf.writeInt(info.colors[z]);
			if (part.moveableX)
				buf.writeByte(info.xPos);
			if (part.moveableY)
				buf.writeByte(info.yPos);
			if (part.moveableZ)
				buf.writeByte(info.zPos);
		}
		else buf.writeVarInt(0);
	}

}
