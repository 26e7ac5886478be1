/*
 * Reads which item an entity holds in one equipment slot and passes it to the handler. The fields
 * are a varint entity id, a signed 16-bit slot number and an item stack decoded by ProtocolClient.
 */
package client.packet;

import client.item.ItemStackClient;
import client.network.ClientPlayer;
import client.network.ProtocolClient;

import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

public class SPacketEntityEquipment implements PacketIncoming<ClientPlayer> {
    private int entityID;
    private int equipmentSlot;
    private ItemStackClient itemStack;

    @Override
    public void readPacketData(final PacketBuffer buf) throws IOException {
        this.entityID = buf.readVarInt();
        this.equipmentSlot = buf.readShort();
        // Both flags are false here, while the slot update packet decodes its stack with both set
        // to true.
        this.itemStack = ProtocolClient.readItemStack(buf, false, false);
    }

    @Override
    public void processPacket(final ClientPlayer handler) {
        handler.handleEntityEquipment(this);
    }

    public ItemStackClient getItemStack() {
        return this.itemStack;
    }

    public int getEntityID() {
        return this.entityID;
    }

    public int getEquipmentSlot() {
        return this.equipmentSlot;
    }
}
