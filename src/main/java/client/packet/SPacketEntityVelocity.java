/*
 * Server packet setting an entity's motion: a VarInt id, then three ints that are stored unscaled
 * and handed to ClientPlayer.handleEntityVelocity.
 */
package client.packet;

import client.network.ClientPlayer;

import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

public class SPacketEntityVelocity implements PacketIncoming<ClientPlayer> {
    private int entityID;
    private int motionX;
    private int motionY;
    private int motionZ;

    @Override
    public void readPacketData(final PacketBuffer buf) throws IOException {
        this.entityID = buf.readVarInt();
        // At 1/8000 block per tick, a sent value of 4000 is half a block per tick, and -8000 is
        // one block per tick the other way.
        this.motionX = buf.readInt();
        this.motionY = buf.readInt();
        this.motionZ = buf.readInt();
    }

    @Override
    public void processPacket(final ClientPlayer handler) {
        handler.handleEntityVelocity(this);
    }

    public int getEntityID() {
        return entityID;
    }

    /**
     * The motion is returned as sent, in 1/8000 block per tick.
     */
    public int getMotionX() {
        return motionX;
    }

    public int getMotionY() {
        return motionY;
    }

    public int getMotionZ() {
        return motionZ;
    }
}
