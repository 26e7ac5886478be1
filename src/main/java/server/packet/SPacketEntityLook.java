/*
 * Rotation-only update for one entity: after the id from SPacketEntity come yaw and pitch bytes in
 * 1/256 of a turn and the on-ground flag; the position deltas are neither set nor written.
 */
package server.packet;

import common.network.PacketBuffer;

import java.io.IOException;

public class SPacketEntityLook extends SPacketEntity
{
    public SPacketEntityLook(int entityId, byte yaw, byte pitch, boolean onGround)
    {
        super(entityId);
        this.yaw = yaw;
        this.pitch = pitch;
        this.onGround = onGround;
        this.rotating = true;
    }

	@Override
	public void writePacketData(PacketBuffer buf) throws IOException
	{
        super.writePacketData(buf);
        buf.writeByte(this.yaw);
        buf.writeByte(this.pitch);
        buf.writeBoolean(this.onGround);
	}
}
