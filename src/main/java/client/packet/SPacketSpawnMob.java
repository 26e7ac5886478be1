/*
 * Server packet that spawns a mob: a VarInt id and species, an int position, yaw, pitch and head
 * bytes, an int velocity and the watched values, read in that order and handed to
 * ClientPlayer.handleSpawnMob.
 */
package client.packet;

import client.entity.DataWatcherClient;
import client.network.ClientPlayer;

import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;
import java.util.List;

public class SPacketSpawnMob implements PacketIncoming<ClientPlayer> {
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
    private List<DataWatcherClient.WatchableObject> watcher;

    @Override
    public void readPacketData(final PacketBuffer buf) throws IOException {
        this.entityId = buf.readVarInt();
        this.type = buf.readVarInt();
        // The position ints are taken from the buffer without scaling, and the getters return them
        // as sent.
        this.x = buf.readInt();
        this.y = buf.readInt();
        this.z = buf.readInt();
        this.yaw = buf.readByte();
        this.pitch = buf.readByte();
        this.headPitch = buf.readByte();
        // The velocity follows the three angle bytes on the wire, although its fields are declared
        // before the angles.
        this.velocityX = buf.readInt();
        this.velocityY = buf.readInt();
        this.velocityZ = buf.readInt();
        // The watched values come last and are parsed from the same buffer by DataWatcherClient.
        this.watcher = DataWatcherClient.readWatchedListFromPacketBuffer(buf);
    }

    @Override
    public void processPacket(final ClientPlayer handler) {
        handler.handleSpawnMob(this);
    }

    /**
     * Null when the entity has no watched values.
     */
    public List<DataWatcherClient.WatchableObject> getMetadata() {
        return watcher;
    }

    public int getEntityID() {
        return entityId;
    }

    /**
     * The species id.
     */
    public int getEntityType() {
        return type;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    /**
     * Returned unscaled, as the int the server sent.
     */
    public int getVelocityX() {
        return velocityX;
    }

    public int getVelocityY() {
        return velocityY;
    }

    public int getVelocityZ() {
        return velocityZ;
    }

    public byte getYaw() {
        return yaw;
    }

    public byte getPitch() {
        return pitch;
    }

    /**
     * The head yaw, in 1/256 of a turn.
     */
    public byte getHeadPitch() {
        return headPitch;
    }
}
