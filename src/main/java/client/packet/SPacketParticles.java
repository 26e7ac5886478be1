/*
 * Spawns one particle effect: a ParticleType, a position as three floats and one varint argument,
 * all forwarded to handleParticles.
 */
package client.packet;

import client.network.ClientPlayer;

import common.data.ParticleType;
import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

public class SPacketParticles implements PacketIncoming<ClientPlayer> {
    private ParticleType particleType;
    private float xCoord;
    private float yCoord;
    private float zCoord;
    private int particleArgument;

    @Override
    public void readPacketData(final PacketBuffer buf) throws IOException {
        // The enum is read against the VALUES array, so the index sent must fall within that
        // array.
        this.particleType = buf.readEnumValue(ParticleType.VALUES);
        this.xCoord = buf.readFloat();
        this.yCoord = buf.readFloat();
        this.zCoord = buf.readFloat();
        this.particleArgument = buf.readVarInt();
    }

    @Override
    public void processPacket(final ClientPlayer handler) {
        handler.handleParticles(this);
    }

    public ParticleType getParticleType() {
        return particleType;
    }

    /**
     * Coordinates are stored as the floats sent and widened to double only when read, so they keep
     * float precision.
     */
    public double getXCoordinate() {
        return xCoord;
    }

    public double getYCoordinate() {
        return yCoord;
    }

    public double getZCoordinate() {
        return zCoord;
    }

    public int getParticleArg() {
        return this.particleArgument;
    }
}
