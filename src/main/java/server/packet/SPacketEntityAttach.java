/*
 * Sends that one entity is attached to another, or detached from it, and whether the link is a
 * leash.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

import server.entity.Entity;

public class SPacketEntityAttach implements PacketOutgoing
{
    private boolean leash;
    private int entityId;
    private int vehicleEntityId;

    public SPacketEntityAttach(boolean leashIn, Entity entityIn, Entity vehicle)
    {
        this.leash = leashIn;
        this.entityId = entityIn.getId();
        // A null vehicle becomes -1, which tells the receiver that the entity is detached.
        this.vehicleEntityId = vehicle != null ? vehicle.getId() : -1;
    }
    
	@Override
	public void writePacketData(PacketBuffer buf) throws IOException 
	{
        // Both ids are written as fixed four-byte ints rather than varints, and the leash flag
        // comes last.
        buf.writeInt(this.entityId);
        buf.writeInt(this.vehicleEntityId);
        buf.writeBoolean(this.leash);
	}

}
