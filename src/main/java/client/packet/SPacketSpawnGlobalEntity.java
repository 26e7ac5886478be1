/*
 * Decodes a spawn message for a global entity into an id, a type, three coordinates and a data
 * value, then passes itself to ClientPlayer.handleSpawnGlobalEntity. The coordinates are kept
 * exactly as sent, and the getters expose them as encoded values.
 */
package client.packet;

import client.network.ClientPlayer;

import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

public class SPacketSpawnGlobalEntity implements PacketIncoming<ClientPlayer> {
	
	private int entityId;
	private int x;
	private int y;
	private int z;
	private int type;
	private int data;
	
	public void readPacketData(PacketBuffer buf) throws IOException {
		entityId = buf.readVarInt();
		// readByte is signed, so type ranges from -128 to 127. It sits between the id and the
		// coordinates, and this read order must match what was written.
		type = buf.readByte();
		x = buf.readInt();
		y = buf.readInt();
		z = buf.readInt();
		data = buf.readVarInt();
	}
	
	public void processPacket(ClientPlayer handler) {
		handler.handleSpawnGlobalEntity(this);
	}

	public int getEntityId() {
		return entityId;
	}
	
	public int getEncodedX() {
		return x;
	}
	
	public int getEncodedY() {
		return y;
	}

	public int getEncodedZ() {
		return z;
	}
	
	public int getType() {
		return type;
	}
	
	public int getData() {
		return data;
	}
}
