/*
 * Server packet pairing an entity id with a second id and a leash flag, read in that order and
 * handed to ClientPlayer.handleEntityAttach.
 */
package client.packet;

import client.network.ClientPlayer;

import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

public class SPacketEntityAttach implements PacketIncoming<ClientPlayer> {
    private boolean leash;
    private int entityId;
    private int vehicleEntityId;

    @Override
    public void readPacketData(final PacketBuffer buf) throws IOException {
        // Both ids are read as fixed four-byte ints, while the movement and spawn packets read
        // their entity id as a VarInt.
        this.entityId = buf.readInt();
        this.vehicleEntityId = buf.readInt();
        this.leash = buf.readBoolean();
    }

    @Override
    public void processPacket(final ClientPlayer handler) {
        handler.handleEntityAttach(this);
    }

    public boolean getLeash() {
        return leash;
    }

    public int getEntityId() {
        return entityId;
    }

    /**
     * -1 when the entity was detached.
     */
    public int getVehicleEntityId() {
        return vehicleEntityId;
    }
}
