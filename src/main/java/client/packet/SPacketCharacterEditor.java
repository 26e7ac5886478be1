/*
 * Decodes the character editor state in a fixed order: name, description, alignment, height and
 * class, then a counted list of parts. readPacketData fills every field before processPacket hands
 * the packet to ClientPlayer.handleCharacterEditor, whose getters read those fields.
 */
package client.packet;

import client.init.PartMapping;
import client.init.RaceMapping;
import client.living.LivingClassClient;
import client.network.ClientPlayer;

import common.assets.Part;
import common.assets.PartInfo;
import common.data.Alignment;
import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Packet sent by the server to update editing information
 */
public class SPacketCharacterEditor implements PacketIncoming<ClientPlayer> {
	/**The name*/
	private String name;
	/**The description*/
	private String description;
	/**The alignment*/
	private Alignment align;
	/**The height*/
	private float height;
	/**The class*/
	private LivingClassClient clazz;
	/**The parts list*/
	private PartInfo[] parts;

	@Override
	public void readPacketData(PacketBuffer buf) throws IOException {
		// Names are capped at 32 characters and descriptions at 4096 by the read limits passed to
		// the buffer.
		name = buf.readString(32);
		description = buf.readString(4096);
		align = buf.readEnumValue(Alignment.values());
		height = buf.readFloat();
		clazz = RaceMapping.classById(buf.readVarInt());
		// A negative count fails the whole read with an IOException, and a count of zero gives an
		// empty parts array.
		int count = buf.readVarInt();
		if (count < 0)
			throw new IOException("Invalid part count: " + count);
		List<PartInfo> list = new ArrayList<>();
		for (int z = 0; z < count; z++) {
			// Each part is laid out as a varint id, then part.colors ints, then one byte for each
			// moveable axis in X, Y, Z order, the same order CPacketPart writes. For example, a
			// part with 2 colors that is only moveable in Y uses a varint, 8 bytes of colors and 1
			// byte.
			Part part = PartMapping.byId(buf.readVarInt());
			PartInfo info = new PartInfo(part);
			// The info is added to the list before its fields are filled, which is fine because
			// the list holds the same object.
			list.add(info);
			for (int n = 0; n < part.colors; n++)
				info.colors[n] = buf.readInt();
			if (part.moveableX)
				info.xPos = buf.readByte();
			if (part.moveableY)
				info.yPos = buf.readByte();
			if (part.moveableZ)
				info.zPos = buf.readByte();
		}
		parts = list.toArray(new PartInfo[0]);
	}

	@Override
	public void processPacket(ClientPlayer handler) {
		handler.handleCharacterEditor(this);
	}
	
	/**Returns the name*/
	public String getName() {
		return name;
	}
	
	/**Returns the description*/
	public String getDescription() {
		return description;
	}
	
	/**Returns the alignment*/
	public Alignment getAlignment() {
		return align;
	}
	
	/**Returns the height*/
	public float getHeight() {
		return height;
	}
	
	/**Returns the class*/
	public LivingClassClient getLivingClass() {
		return clazz;
	}
	
	/**Returns the parts*/
	public PartInfo[] getParts() {
		// Returns the array itself, not a copy.
		return parts;
	}

}
