package client.packet;

import client.network.ClientPlayer;

import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

/**
 * Base of the relative entity movement packets: the entity id, and in the subclasses byte deltas
 * of the position (1/32 block), angles (1/256 of a turn) and the on-ground flag.
 */
public class SPacketEntity implements PacketIncoming<ClientPlayer> {
    protected int entityId;
    protected byte posX;
    protected byte posY;
    protected byte posZ;
    protected byte yaw;
    protected byte pitch;
    protected boolean onGround;
    protected boolean rotating;

    @Override
    public void readPacketData(final PacketBuffer buf) throws IOException {
        this.entityId = buf.readVarInt();
    }

    @Override
    public void processPacket(final ClientPlayer handler) {
        handler.handleEntityMovement(this);
    }

    public int getEntityId() {
        return entityId;
    }

    public byte getPosX() {
        return posX;
    }

    public byte getPosY() {
        return posY;
    }

    public byte getPosZ() {
        return posZ;
    }

    public byte getYaw() {
        return yaw;
    }

    public byte getPitch() {
        return pitch;
    }

    public boolean hasRotations() {
        return rotating;
    }

    public boolean getOnGround() {
        return onGround;
    }
}
