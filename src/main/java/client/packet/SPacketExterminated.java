/*
 * Signals an event with no payload: readPacketData consumes nothing, and processPacket only
 * forwards the packet to handleExterminated.
 */
package client.packet;

import client.network.ClientPlayer;

import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

public class SPacketExterminated implements PacketIncoming<ClientPlayer> {
    @Override
    public void readPacketData(final PacketBuffer buf) throws IOException {
    }

    @Override
    public void processPacket(final ClientPlayer handler) {
        handler.handleExterminated(this);
    }
}
