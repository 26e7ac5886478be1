/*
 * Position-only relative move: three byte deltas in 1/32 block and the on-ground flag follow the
 * entity id; rotating stays false and no angles are written.
 */
package server.packet;

import common.network.PacketBuffer;

import java.io.IOException;

public class SPacketEntityRelMove extends SPacketEntity
{
    public SPacketEntityRelMove(int entityId, byte dx, byte dy, byte dz, boolean onGround)
    {
        super(entityId);
        this.posX = dx;
        this.posY = dy;
        this.posZ = dz;
        this.onGround = onGround;
    }

	@Override
	public void writePacketData(PacketBuffer buf) throws IOException
	{
        super.writePacketData(buf);
        buf.writeByte(this.posX);
        buf.writeByte(this.posY);
        buf.writeByte(this.posZ);
        buf.writeBoolean(this.onGround);
	}
}
