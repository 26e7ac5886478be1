/*
 * Carries a single time value as a fixed four-byte int, not a varint, and forwards it to
 * handleServerTick, which reads it through getTime.
 */
package client.packet;

import client.network.ClientPlayer;

import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

public class SPacketServerTick implements PacketIncoming<ClientPlayer> {
    private int time;

    @Override
    public void readPacketData(final PacketBuffer buf) throws IOException {
        time = buf.readInt();
    }

    @Override
    public void processPacket(final ClientPlayer handler) {
        handler.handleServerTick(this);
    }

    public int getTime() {
        return time;
    }
}
