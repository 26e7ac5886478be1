package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

import server.entity.Entity;

public class SPacketEntityVelocity implements PacketOutgoing
{
    private int entityID;
    private int motionX;
    private int motionY;
    private int motionZ;

    public SPacketEntityVelocity(Entity entity)
    {
        this(entity.getId(), entity.motionX, entity.motionY, entity.motionZ);
    }

    /**
     * Motion is sent in 1/8000 block per tick, truncated toward zero. Full ints are used, so fast
     * entities such as bullets keep their speed.
     */
    public SPacketEntityVelocity(int entityID, double motionX, double motionY, double motionZ)
    {
        this.entityID = entityID;
        this.motionX = (int)(motionX * 8000.0D);
        this.motionY = (int)(motionY * 8000.0D);
        this.motionZ = (int)(motionZ * 8000.0D);
    }

	@Override
	public void writePacketData(PacketBuffer buf) throws IOException
	{
        buf.writeVarInt(this.entityID);
        buf.writeInt(this.motionX);
        buf.writeInt(this.motionY);
        buf.writeInt(this.motionZ);
	}
}
