package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;
import common.util.ExtMath;

import java.io.IOException;

import server.entity.Entity;
import server.entity.projectile.Projectile;
import server.init.Objects;

public class SPacketSpawnObject implements PacketOutgoing
{
    private int entityId;
    private int x;
    private int y;
    private int z;
    private int speedX;
    private int speedY;
    private int speedZ;
    private byte pitch;
    private byte yaw;
    private int type;
    private int data;

    /**
     * The type is the object id from Objects and the data value comes from getPacketData. The
     * speed fields (1/8000 block per tick) hold the acceleration of a projectile, the motion of an
     * entity with spawn velocity, and zero otherwise.
     */
    public SPacketSpawnObject(Entity entity)
    {
        this.entityId = entity.getId();
        this.type = Objects.getId(entity.getClass());
        this.data = entity.getPacketData();
        this.x = ExtMath.floord(entity.posX * 32.0D);
        this.y = ExtMath.floord(entity.posY * 32.0D);
        this.z = ExtMath.floord(entity.posZ * 32.0D);
        this.pitch = (byte)ExtMath.floorf((entity.rotPitch * 256.0F) / 360.0F);
        this.yaw = (byte)ExtMath.floorf((entity.rotYaw * 256.0F) / 360.0F);

        if (entity instanceof Projectile projectile)
        {
            this.speedX = (int)(projectile.accelerationX * 8000.0D);
            this.speedY = (int)(projectile.accelerationY * 8000.0D);
            this.speedZ = (int)(projectile.accelerationZ * 8000.0D);
        }
        else if (entity.hasSpawnVelocity())
        {
            this.speedX = (int)(entity.motionX * 8000.0D);
            this.speedY = (int)(entity.motionY * 8000.0D);
            this.speedZ = (int)(entity.motionZ * 8000.0D);
        }
    }

	@Override
	public void writePacketData(PacketBuffer buf) throws IOException
	{
        buf.writeVarInt(this.entityId);
        // The type goes out as one byte, like the type of a global entity.
        buf.writeByte(this.type);
        buf.writeInt(this.x);
        buf.writeInt(this.y);
        buf.writeInt(this.z);
        buf.writeByte(this.pitch);
        buf.writeByte(this.yaw);
        buf.writeVarInt(this.data);
        buf.writeInt(this.speedX);
        buf.writeInt(this.speedY);
        buf.writeInt(this.speedZ);
	}
}
