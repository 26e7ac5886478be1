/*
 * Sends a status type for a living entity, identified by its id.
 */
package server.packet;

import common.data.StatusType;
import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

import server.entity.living.Living;

public class SPacketEntityStatus implements PacketOutgoing
{
    private int entityId;
    private StatusType status;

    public SPacketEntityStatus(Living entity, StatusType status)
    {
        this.entityId = entity.getId();
        this.status = status;
    }

	@Override
	public void writePacketData(PacketBuffer buf) throws IOException 
	{
        // The id is a fixed four-byte int, followed by the status enum.
        buf.writeInt(this.entityId);
        buf.writeEnumValue(status);
	}
}
