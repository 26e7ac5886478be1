package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

/**
 * Base of the relative entity movement packets. On its own it carries only the entity id; the
 * subclasses append byte deltas of the position (in 1/32 block) and/or the rotation (in 1/256 of
 * a turn) and the on-ground flag.
 */
public class SPacketEntity implements PacketOutgoing
{
    protected int entityId;
    protected byte posX;
    protected byte posY;
    protected byte posZ;
    protected byte yaw;
    protected byte pitch;
    protected boolean onGround;
    protected boolean rotating;

    public SPacketEntity(int entityId)
    {
        this.entityId = entityId;
    }

	@Override
	public void writePacketData(PacketBuffer buf) throws IOException
	{
        buf.writeVarInt(this.entityId);
	}
}
