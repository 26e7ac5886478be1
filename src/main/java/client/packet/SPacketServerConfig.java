/*
 * Carries two world settings from the server, a varint time flow and a float gravity. They are
 * read in that order and exposed to handleServerConfig through getters.
 */
package client.packet;

import client.network.ClientPlayer;

import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

public class SPacketServerConfig implements PacketIncoming<ClientPlayer> {
    private int timeFlow;
    private float gravity;

    @Override
    public void readPacketData(final PacketBuffer buf) throws IOException {
        timeFlow = buf.readVarInt();
        gravity = buf.readFloat();
    }

    @Override
    public void processPacket(final ClientPlayer handler) {
        handler.handleServerConfig(this);
    }

    public int getTimeFlow() {
        return timeFlow;
    }

    public float getGravity() {
        return gravity;
    }
}
