/*
 * Updates the player's experience: a float progress, then the level, then the total experience,
 * both as varints.
 */
package client.packet;

import client.network.ClientPlayer;

import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

public class SPacketSetExperience implements PacketIncoming<ClientPlayer> {
    private float progress;
    private int totalExperience;
    private int level;

    @Override
    public void readPacketData(final PacketBuffer buf) throws IOException {
        this.progress = buf.readFloat();
        // The level is read before the total, the reverse of the field order, so these reads must
        // follow the wire order rather than the declarations.
        this.level = buf.readVarInt();
        this.totalExperience = buf.readVarInt();
    }

    @Override
    public void processPacket(final ClientPlayer handler) {
        handler.handleSetExperience(this);
    }

    public float getProgress() {
        return progress;
    }

    public int getTotalExperience() {
        return totalExperience;
    }

    public int getLevel() {
        return level;
    }
}
