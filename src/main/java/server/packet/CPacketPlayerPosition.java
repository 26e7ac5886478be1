package server.packet;

import common.network.PacketBuffer;

import java.io.IOException;

/**
 * Position as three doubles, followed by the flag byte of CPacketPlayer.
 */
public class CPacketPlayerPosition extends CPacketPlayer {

    public CPacketPlayerPosition() {
        this.moving = true;
    }

    @Override
    public void readPacketData(PacketBuffer buf) throws IOException {
        this.x = buf.readDouble();
        this.y = buf.readDouble();
        this.z = buf.readDouble();
        super.readPacketData(buf);
    }
}
