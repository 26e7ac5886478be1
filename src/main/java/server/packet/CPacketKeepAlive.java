/*
 * Receives a keep-alive key, read as a varint, and passes the packet to processKeepAlive, where
 * the key is available through getKey.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

import server.network.Player;

public class CPacketKeepAlive implements PacketIncoming<Player> {

    private int key;

    @Override
    public void readPacketData(PacketBuffer buf) throws IOException {
        this.key = buf.readVarInt();
    }

    @Override
    public void processPacket(Player handler) {
        handler.processKeepAlive(this);
    }

    public int getKey() {
        return this.key;
    }
}
