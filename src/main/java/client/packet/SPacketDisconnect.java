/*
 * Reads a disconnect message of at most 2048 characters from the buffer and passes the packet to
 * the client handler, which reads the text back through getMessage.
 */
package client.packet;

import client.network.ClientPlayer;

import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

public class SPacketDisconnect implements PacketIncoming<ClientPlayer> {
    private String message;

    @Override
    public void readPacketData(final PacketBuffer buf) throws IOException {
        message = buf.readString(2048);
    }

    @Override
    public void processPacket(final ClientPlayer handler) {
        handler.handleDisconnect(this);
    }

    public String getMessage() {
        return message;
    }
}
