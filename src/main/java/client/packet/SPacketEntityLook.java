/*
 * Relative entity packet with rotation only: after the id it reads yaw and pitch bytes and the
 * on-ground flag, so the position deltas stay zero.
 */
package client.packet;

import common.network.PacketBuffer;

import java.io.IOException;

public class SPacketEntityLook extends SPacketEntity {
    public SPacketEntityLook() {
        this.rotating = true;
    }

    @Override
    public void readPacketData(final PacketBuffer buf) throws IOException {
        super.readPacketData(buf);
        this.yaw = buf.readByte();
        this.pitch = buf.readByte();
        this.onGround = buf.readBoolean();
    }
}
