package server.packet;

import common.network.PacketBuffer;

import java.io.IOException;

/**
 * Yaw and pitch as floats, followed by the flag byte of CPacketPlayer.
 */
public class CPacketPlayerLook extends CPacketPlayer {

    public CPacketPlayerLook() {
        this.rotating = true;
    }

    @Override
    public void readPacketData(PacketBuffer buf) throws IOException {
        this.yaw = buf.readFloat();
        this.pitch = buf.readFloat();
        super.readPacketData(buf);
    }
}
