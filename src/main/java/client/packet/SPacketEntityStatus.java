/*
 * Delivers a status event for one entity to the handler. The id is a fixed four-byte int rather
 * than a varint as in the other entity packets. The status is read as a StatusType through
 * readEnumValue.
 */
package client.packet;

import client.network.ClientPlayer;

import common.data.StatusType;
import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

public class SPacketEntityStatus implements PacketIncoming<ClientPlayer> {
    private int entityId;
    private StatusType status;

    @Override
    public void readPacketData(final PacketBuffer buf) throws IOException {
        this.entityId = buf.readInt();
        this.status = buf.readEnumValue(StatusType.values());
    }

    @Override
    public void processPacket(final ClientPlayer handler) {
        handler.handleEntityStatus(this);
    }

    public int getEntityId() {
        return entityId;
    }

    public StatusType getStatus() {
        return status;
    }
}
