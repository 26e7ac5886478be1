/*
 * Carries watched data updates for one entity: a varint id followed by a list that
 * DataWatcherClient decodes from the rest of the buffer. The handler gets both through the
 * getters.
 */
package client.packet;

import client.entity.DataWatcherClient;
import client.network.ClientPlayer;

import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;
import java.util.List;

public class SPacketEntityMetadata implements PacketIncoming<ClientPlayer> {
    private int entityId;
    private List<DataWatcherClient.WatchableObject> data;

    @Override
    public void readPacketData(final PacketBuffer buf) throws IOException {
        this.entityId = buf.readVarInt();
        // The list decoding is delegated, so the list's wire format is defined by
        // DataWatcherClient, not here.
        this.data = DataWatcherClient.readWatchedListFromPacketBuffer(buf);
    }

    @Override
    public void processPacket(final ClientPlayer handler) {
        handler.handleEntityMetadata(this);
    }

    public List<DataWatcherClient.WatchableObject> getData() {
        return data;
    }

    public int getEntityId() {
        return entityId;
    }
}
