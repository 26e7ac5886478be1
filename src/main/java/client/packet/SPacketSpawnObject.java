/*
 * Server packet that spawns an object: a VarInt id, an unsigned-byte type, an int position, pitch
 * and yaw bytes, a VarInt data value and three int speeds, handed to
 * ClientPlayer.handleSpawnObject.
 */
package client.packet;

import client.network.ClientPlayer;

import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

public class SPacketSpawnObject implements PacketIncoming<ClientPlayer> {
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

    @Override
    public void readPacketData(final PacketBuffer buf) throws IOException {
        this.entityId = buf.readVarInt();
        // The type is read as an unsigned byte, so it ranges from 0 to 255, unlike the VarInt
        // species of SPacketSpawnMob.
        this.type = buf.readUnsignedByte();
        this.x = buf.readInt();
        this.y = buf.readInt();
        this.z = buf.readInt();
        // Pitch is read before yaw here, the reverse of the order in the mob spawn packet.
        this.pitch = buf.readByte();
        this.yaw = buf.readByte();
        // The data value sits between the angles and the speeds, and the three speeds are read
        // whatever its value.
        this.data = buf.readVarInt();
        this.speedX = buf.readInt();
        this.speedY = buf.readInt();
        this.speedZ = buf.readInt();
    }

    @Override
    public void processPacket(final ClientPlayer handler) {
        handler.handleSpawnObject(this);
    }

    public int getEntityID() {
        return entityId;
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
     * Acceleration for projectiles, motion otherwise, in 1/8000 block per tick.
     */
    public int getSpeedX() {
        return speedX;
    }

    public int getSpeedY() {
        return speedY;
    }

    public int getSpeedZ() {
        return speedZ;
    }

    public byte getPitch() {
        return pitch;
    }

    public byte getYaw() {
        return yaw;
    }

    /**
     * The object id of ObjectMapping.
     */
    public int getType() {
        return type;
    }

    /**
     * Returned as sent, with no check or scaling.
     */
    public int getData() {
        return data;
    }
}
