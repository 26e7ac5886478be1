/*
 * Spawns a living entity on the client in one packet: id, species id, fixed-point position, three
 * angles, motion and all watched values, written in that order. The constructor does all the
 * numeric encoding up front, so writePacketData only writes fields out.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;
import common.util.ExtMath;

import java.io.IOException;
import java.util.List;

import server.entity.DataWatcher;
import server.entity.living.Living;
import server.init.RaceMap;

public class SPacketSpawnMob implements PacketOutgoing
{
    private int entityId;
    private int type;
    private int x;
    private int y;
    private int z;
    private int velocityX;
    private int velocityY;
    private int velocityZ;
    private byte yaw;
    private byte pitch;
    private byte headPitch;
    private List<DataWatcher.WatchableObject> watcher;

    /**
     * The type is the species id. Position is in floored 1/32 block, the angles (head yaw
     * included) in floored 1/256 of a turn and the motion in 1/8000 block per tick. All watched
     * values are sent along.
     */
    public SPacketSpawnMob(Living entity)
    {
        this.entityId = entity.getId();
        this.type = RaceMap.getId(entity.getSpecies());
        this.x = ExtMath.floord(entity.posX * 32.0D);
        this.y = ExtMath.floord(entity.posY * 32.0D);
        this.z = ExtMath.floord(entity.posZ * 32.0D);
        this.yaw = (byte)ExtMath.floorf((entity.rotYaw * 256.0F) / 360.0F);
        this.pitch = (byte)ExtMath.floorf((entity.rotPitch * 256.0F) / 360.0F);
        this.headPitch = (byte)ExtMath.floorf((entity.getRotationYawHead() * 256.0F) / 360.0F);
        // Motion 0.25 block per tick becomes 2000; the int cast truncates, so -0.00001 gives 0
        // rather than -1.
        this.velocityX = (int)(entity.motionX * 8000.0D);
        this.velocityY = (int)(entity.motionY * 8000.0D);
        this.velocityZ = (int)(entity.motionZ * 8000.0D);
        this.watcher = entity.getDataWatcher().getAllWatched();
    }

	@Override
	public void writePacketData(PacketBuffer buf) throws IOException
	{
        buf.writeVarInt(this.entityId);
        // The species id goes out as a varint, unlike the single type byte of SPacketSpawnObject.
        buf.writeVarInt(this.type);
        buf.writeInt(this.x);
        buf.writeInt(this.y);
        buf.writeInt(this.z);
        buf.writeByte(this.yaw);
        buf.writeByte(this.pitch);
        buf.writeByte(this.headPitch);
        buf.writeInt(this.velocityX);
        buf.writeInt(this.velocityY);
        buf.writeInt(this.velocityZ);
        // Written last, after the three motion ints, so a reader must consume every fixed-size
        // field before the watched list.
        DataWatcher.writeWatchedListToPacketBuffer(this.watcher, buf);
	}
}
