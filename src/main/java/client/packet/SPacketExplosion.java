/*
 * Server packet for an explosion: a centre, the affected block positions and a size flag, handed
 * to ClientPlayer.handleExplosion.
 */
package client.packet;

import client.network.ClientPlayer;

import common.network.PacketBuffer;
import common.network.PacketIncoming;
import common.util.LocalPos;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SPacketExplosion implements PacketIncoming<ClientPlayer> {
    private double posX;
    private double posY;
    private double posZ;
    private List<LocalPos> blocks;
    private boolean large;

    @Override
    public void readPacketData(final PacketBuffer buf) throws IOException {
        // The centre is sent as floats and widened to double, so it keeps only float precision.
        this.posX = buf.readFloat();
        this.posY = buf.readFloat();
        this.posZ = buf.readFloat();
        // The list is sized by the sent int count, and a count of zero leaves it empty.
        int count = buf.readInt();
        this.blocks = new ArrayList<>(count);
        // The offsets are relative to the truncated origin, as the server computed them.
        int originX = (int)this.posX;
        int originY = (int)this.posY;
        int originZ = (int)this.posZ;

        for (int i = 0; i < count; ++i) {
            // Each block is three signed shorts added to the origin; for a centre x of -3.7, the
            // cast truncates toward zero to -3, and an offset of -2 then gives block x -5.
            int x = buf.readShort() + originX;
            int y = buf.readShort() + originY;
            int z = buf.readShort() + originZ;
            this.blocks.add(new LocalPos(x, y, z));
        }

        this.large = buf.readBoolean();
    }

    @Override
    public void processPacket(final ClientPlayer handler) {
        handler.handleExplosion(this);
    }

    public double getX() {
        return posX;
    }

    public double getY() {
        return posY;
    }

    public double getZ() {
        return posZ;
    }

    public List<LocalPos> getBlocks() {
        return blocks;
    }

    public boolean isLarge() {
        return large;
    }
}
