/*
 * Tells the client to close a window, sending the window id as a single byte.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

public class SPacketCloseWindow implements PacketOutgoing {

    private int windowId;

    public SPacketCloseWindow(int windowIdIn) {
        this.windowId = windowIdIn;
    }

    @Override
    public void writePacketData(PacketBuffer buf) throws IOException {
        buf.writeByte(this.windowId);
    }
}
