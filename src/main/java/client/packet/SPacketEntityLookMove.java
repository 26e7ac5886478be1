/*
 * Relative entity packet with movement and rotation: after the id it reads three position delta
 * bytes, then yaw and pitch bytes and the on-ground flag, and the constructor marks it as
 * rotating.
 */
package client.packet;

import common.network.PacketBuffer;

import java.io.IOException;

public class SPacketEntityLookMove extends SPacketEntity {
    public SPacketEntityLookMove() {
        this.rotating = true;
    }

    @Override
    public void readPacketData(final PacketBuffer buf) throws IOException {
        super.readPacketData(buf);
        this.posX = buf.readByte();
        this.posY = buf.readByte();
        this.posZ = buf.readByte();
        this.yaw = buf.readByte();
        this.pitch = buf.readByte();
        this.onGround = buf.readBoolean();
    }
}
