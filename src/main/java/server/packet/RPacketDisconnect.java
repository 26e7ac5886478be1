/*
 * Sends a disconnect reason to the client as a single string that is fixed at construction.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

public class RPacketDisconnect implements PacketOutgoing {

    private final String reason;

    public RPacketDisconnect(String reason) {
        this.reason = reason;
    }

    @Override
    public void writePacketData(PacketBuffer buf) throws IOException {
        buf.writeString(this.reason);
    }
}
