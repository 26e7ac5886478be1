/*
 * Carries a single varint key and forwards the packet to handleKeepAlive. The handler reads the
 * key back through getKey, unchanged from what was received.
 */
package client.packet;

import client.network.ClientPlayer;

import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

public class SPacketKeepAlive implements PacketIncoming<ClientPlayer> {
    private int key;

    @Override
    public void readPacketData(final PacketBuffer buf) throws IOException {
        key = buf.readVarInt();
    }

    @Override
    public void processPacket(final ClientPlayer handler) {
        handler.handleKeepAlive(this);
    }

    public int getKey() {
        return this.key;
    }
}
