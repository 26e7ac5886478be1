/*
 * Opens a connection. The client sends its protocol version and a user name of at most 16
 * characters, and processHandshake lets the handshake handler read both through the getters.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

import server.network.HandshakeHandler;

public class HPacketHandshake implements PacketIncoming<HandshakeHandler> {

    private int protocol;
    private String user;

    @Override
    public void readPacketData(PacketBuffer buf) throws IOException {
        this.protocol = buf.readVarInt();
        this.user = buf.readString(16);
    }

    @Override
    public void processPacket(HandshakeHandler handler) {
        handler.processHandshake(this);
    }

    public int getProtocolVersion() {
        return this.protocol;
    }

    public String getUser() {
        return this.user;
    }
}
