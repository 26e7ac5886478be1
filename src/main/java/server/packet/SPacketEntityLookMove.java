/*
 * Combined relative move and rotation for one entity: byte deltas in 1/32 block and angles in
 * 1/256 of a turn follow the id written by SPacketEntity.
 */
package server.packet;

import common.network.PacketBuffer;

import java.io.IOException;

public class SPacketEntityLookMove extends SPacketEntity
{
    /**
     * A byte delta spans -128 to 127, so one packet moves an entity at most 4 blocks along each
     * axis.
     */
    public SPacketEntityLookMove(int entityId, byte dx, byte dy, byte dz, byte yaw, byte pitch, boolean onGround)
    {
        super(entityId);
        this.posX = dx;
        this.posY = dy;
        this.posZ = dz;
        this.yaw = yaw;
        this.pitch = pitch;
        this.onGround = onGround;
        this.rotating = true;
    }

	@Override
	public void writePacketData(PacketBuffer buf) throws IOException
	{
        // The deltas come first, then the angles, then the on-ground flag.
        super.writePacketData(buf);
        buf.writeByte(this.posX);
        buf.writeByte(this.posY);
        buf.writeByte(this.posZ);
        buf.writeByte(this.yaw);
        buf.writeByte(this.pitch);
        buf.writeBoolean(this.onGround);
	}
}
