/*
 * Sends a pair of block positions, tx first and then rx. The order is fixed, so the receiver can
 * tell the two apart only by where each one sits in the packet.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;
import common.util.LocalPos;

import java.io.IOException;

public class SPacketConnectAdd implements PacketOutgoing {

    private final LocalPos tx;
    private final LocalPos rx;

    public SPacketConnectAdd(LocalPos tx, LocalPos rx) {
        this.tx = tx;
        this.rx = rx;
    }

    @Override
    public void writePacketData(PacketBuffer buf) throws IOException {
        buf.writeBlockPos(this.tx);
        buf.writeBlockPos(this.rx);
    }
}
