/*
 * Absolute position update for one entity, written as the varint id, three ints in 1/32 block, yaw
 * and pitch bytes in 1/256 of a turn and the on-ground flag. One constructor encodes from a live
 * entity, the other takes values already encoded.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;
import common.util.ExtMath;

import java.io.IOException;

import server.entity.Entity;

public class SPacketEntityTeleport implements PacketOutgoing
{
    private int entityId;
    private int posX;
    private int posY;
    private int posZ;
    private byte yaw;
    private byte pitch;
    private boolean onGround;

    /**
     * Encodes the entity the same way EntityTrackerEntry does: position in floored 1/32 block,
     * angles in floored 1/256 of a turn.
     */
    public SPacketEntityTeleport(Entity entity)
    {
        this.entityId = entity.getId();
        // Example: posX 10.5 gives floord(336.0) = 336, while -0.01 gives floord(-0.32) = -1, not
        // 0.
        this.posX = ExtMath.floord(entity.posX * 32.0D);
        this.posY = ExtMath.floord(entity.posY * 32.0D);
        this.posZ = ExtMath.floord(entity.posZ * 32.0D);
        // Yaw 90 gives 64; yaw 270 gives 192, which the byte cast stores as -64, the same value
        // modulo 256.
        this.yaw = (byte)ExtMath.floorf((entity.rotYaw * 256.0F) / 360.0F);
        this.pitch = (byte)ExtMath.floorf((entity.rotPitch * 256.0F) / 360.0F);
        this.onGround = entity.onGround;
    }

    public SPacketEntityTeleport(int entityId, int posX, int posY, int posZ, byte yaw, byte pitch, boolean onGround)
    {
        this.entityId = entityId;
        this.posX = posX;
        this.posY = posY;
        this.posZ = posZ;
        this.yaw = yaw;
        this.pitch = pitch;
        this.onGround = onGround;
    }

	@Override
	public void writePacketData(PacketBuffer buf) throws IOException
	{
        buf.writeVarInt(this.entityId);
        buf.writeInt(this.posX);
        buf.writeInt(this.posY);
        buf.writeInt(this.posZ);
        buf.writeByte(this.yaw);
        buf.writeByte(this.pitch);
        buf.writeBoolean(this.onGround);
	}
}
