/*
 * Carries no payload; its arrival alone is the signal, which is passed on to the sync handler's
 * processAcknowledge.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

import server.network.SyncHandler;

public class LPacketAcknowledge implements PacketIncoming<SyncHandler> {

    @Override
    public void readPacketData(PacketBuffer buf) throws IOException {
    }

    @Override
    public void processPacket(SyncHandler handler) {
        handler.processAcknowledge(this);
    }
}
