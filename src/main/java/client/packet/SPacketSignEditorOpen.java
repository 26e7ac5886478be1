/*
 * Asks the client to open the sign editor for a block position read with readBlockPos. The handler
 * gets the position through getSignPosition.
 */
package client.packet;

import client.network.ClientPlayer;

import common.network.PacketBuffer;
import common.network.PacketIncoming;
import common.util.LocalPos;

import java.io.IOException;

public class SPacketSignEditorOpen implements PacketIncoming<ClientPlayer> {
    private LocalPos position;

    @Override
    public void processPacket(final ClientPlayer handler) {
        handler.handleSignEditorOpen(this);
    }

    @Override
    public void readPacketData(final PacketBuffer buf) throws IOException {
        this.position = buf.readBlockPos();
    }

    public LocalPos getSignPosition() {
        return this.position;
    }
}
