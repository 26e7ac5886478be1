package server.packet;

import common.network.PacketBuffer;

import java.io.IOException;

/**
 * Position as three doubles and yaw and pitch as floats, followed by the flag byte of
 * CPacketPlayer. While riding, the client puts its motion into x and z with y set to -99999999.
 */
public class CPacketPlayerPosLook extends CPacketPlayer {

    public CPacketPlayerPosLook() {
        this.moving = true;
        this.rotating = true;
    }

    @Override
    public void readPacketData(PacketBuffer buf) throws IOException {
        this.x = buf.readDouble();
        this.y = buf.readDouble();
        this.z = buf.readDouble();
        this.yaw = buf.readFloat();
        this.pitch = buf.readFloat();
        super.readPacketData(buf);
    }
}
