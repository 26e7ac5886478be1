/*
 * Tells the client which held item index to select: a single varint is read and exposed through
 * getIndex when the handler processes the packet.
 */
package client.packet;

import client.network.ClientPlayer;

import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

public class SPacketHeldItemChange implements PacketIncoming<ClientPlayer> {
    private int index;

    @Override
    public void readPacketData(final PacketBuffer buf) throws IOException {
        index = buf.readVarInt();
    }

    @Override
    public void processPacket(final ClientPlayer handler) {
        handler.handleHeldItemChange(this);
    }

    public int getIndex() {
        return index;
    }
}
