/*
 * Reports a new head yaw for one entity: a varint id and the yaw, kept as the raw signed byte it
 * arrived as, with no conversion applied here.
 */
package client.packet;

import client.network.ClientPlayer;

import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

public class SPacketEntityHeadLook implements PacketIncoming<ClientPlayer> {
    private int entityId;
    private byte yaw;

    @Override
    public void readPacketData(final PacketBuffer buf) throws IOException {
        this.entityId = buf.readVarInt();
        this.yaw = buf.readByte();
    }

    @Override
    public void processPacket(final ClientPlayer handler) {
        handler.handleEntityHeadLook(this);
    }

    public int getEntityId() {
        return entityId;
    }

    public byte getYaw() {
        return yaw;
    }
}
