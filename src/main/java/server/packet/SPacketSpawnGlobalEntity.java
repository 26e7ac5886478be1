/*
 * Announces the spawn of a global entity. It writes the entity id, a type byte, the position in
 * thirty-seconds of a block as three ints, and a var-int data value.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;
import common.util.ExtMath;

import java.io.IOException;

import server.entity.Entity;

public class SPacketSpawnGlobalEntity implements PacketOutgoing {
	private int entityId;
	private int x;
	private int y;
	private int z;
	private int type;
	private int data;

	public SPacketSpawnGlobalEntity(Entity entity, int type, int data) {
		this.entityId = entity.getId();
		// Position is scaled by 32 before conversion to int, so posX 1.5 is sent as 48.
		this.x = ExtMath.floord(entity.posX * 32.0D);
		this.y = ExtMath.floord(entity.posY * 32.0D);
		this.z = ExtMath.floord(entity.posZ * 32.0D);
		this.type = type;
		this.data = data;
	}

	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {
		buf.writeVarInt(this.entityId);
		// The type is stored as an int but sent as a single byte.
		buf.writeByte(this.type);
		buf.writeInt(this.x);
		buf.writeInt(this.y);
		buf.writeInt(this.z);
		buf.writeVarInt(this.data);
	}
}
