/*
 * Server packet listing entity ids: a VarInt count followed by that many VarInt ids, passed to
 * ClientPlayer.handleDestroyEntities.
 */
package client.packet;

import client.network.ClientPlayer;

import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

public class SPacketDestroyEntities implements PacketIncoming<ClientPlayer> {
    private int[] entityIDs;

    @Override
    public void readPacketData(final PacketBuffer buf) throws IOException {
        // The array is sized from the sent count, so a count of zero gives an empty array rather
        // than null.
        this.entityIDs = new int[buf.readVarInt()];

        for (int i = 0; i < this.entityIDs.length; ++i) {
            this.entityIDs[i] = buf.readVarInt();
        }
    }

    @Override
    public void processPacket(final ClientPlayer handler) {
        handler.handleDestroyEntities(this);
    }

    public int[] getEntityIDs() {
        return entityIDs;
    }
}
