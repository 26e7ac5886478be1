/*
 * Relative entity packet with movement only: three position delta bytes and the on-ground flag
 * follow the id, and hasRotations stays false.
 */
package client.packet;

import common.network.PacketBuffer;

import java.io.IOException;

public class SPacketEntityRelMove extends SPacketEntity {
    @Override
    public void readPacketData(final PacketBuffer buf) throws IOException {
        super.readPacketData(buf);
        this.posX = buf.readByte();
        this.posY = buf.readByte();
        this.posZ = buf.readByte();
        this.onGround = buf.readBoolean();
    }
}
