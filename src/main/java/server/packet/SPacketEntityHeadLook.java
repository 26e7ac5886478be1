/*
 * Sends an entity's head yaw, already packed into one byte by the caller.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

import server.entity.Entity;

public class SPacketEntityHeadLook implements PacketOutgoing 
{
    private int entityId;
    private byte yaw;

    public SPacketEntityHeadLook(Entity entityIn, byte yaw)
    {
        this.entityId = entityIn.getId();
        this.yaw = yaw;
    }

	@Override
	public void writePacketData(PacketBuffer buf) throws IOException 
	{
        buf.writeVarInt(this.entityId);
        // The yaw byte is sent exactly as given, with no conversion from degrees here.
        buf.writeByte(this.yaw);
	}

}
