/*
 * Server packet that places an entity at an absolute position: a VarInt id, three int coordinates
 * in 1/32 block, yaw and pitch bytes and the on-ground flag, handed to
 * ClientPlayer.handleEntityTeleport.
 */
package client.packet;

import client.network.ClientPlayer;

import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

public class SPacketEntityTeleport implements PacketIncoming<ClientPlayer> {
    private int entityId;
    private int posX;
    private int posY;
    private int posZ;
    private byte yaw;
    private byte pitch;
    private boolean onGround;

    @Override
    public void readPacketData(final PacketBuffer buf) throws IOException {
        this.entityId = buf.readVarInt();
        // Unlike the SPacketEntity deltas, the coordinates are full ints; a coordinate of 10.5
        // blocks arrives as 336.
        this.posX = buf.readInt();
        this.posY = buf.readInt();
        this.posZ = buf.readInt();
        // The angles are read as signed bytes, so sent values above 127 come back negative.
        this.yaw = buf.readByte();
        this.pitch = buf.readByte();
        this.onGround = buf.readBoolean();
    }

    @Override
    public void processPacket(final ClientPlayer handler) {
        handler.handleEntityTeleport(this);
    }

    public int getEntityId() {
        return entityId;
    }

    /**
     * The position is returned as sent, in 1/32 block.
     */
    public int getX() {
        return posX;
    }

    public int getY() {
        return posY;
    }

    public int getZ() {
        return posZ;
    }

    public byte getYaw() {
        return yaw;
    }

    public byte getPitch() {
        return pitch;
    }

    public boolean getOnGround() {
        return onGround;
    }
}
