/*
 * Asks the server to put an item into an inventory slot, optionally as a full stack. The item
 * travels as its numeric id from ItemMap and is mapped back to an Item on decode, before
 * processCheat receives the packet.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

import server.init.ItemMap;
import server.item.Item;
import server.network.Player;

public class CPacketCheat implements PacketIncoming<Player> {

    private Item item;
    private int slot;
    private boolean stacked;

    public CPacketCheat() {
    }

    /**
     * The full flag is stored as the stacked field that isStacked returns.
     */
    public CPacketCheat(Item item, int slot, boolean full) {
        this.item = item;
        this.slot = slot;
        this.stacked = full;
    }

    @Override
    public void processPacket(Player handler) {
        handler.processCheat(this);
    }

    @Override
    public void readPacketData(PacketBuffer buf) throws IOException {
        this.item = ItemMap.byId(buf.readShort());
        // The slot is sent as a short, so only values from -32768 to 32767 survive the round trip.
        this.slot = buf.readShort();
        this.stacked = buf.readBoolean();
    }

    public void writePacketData(PacketBuffer buf) throws IOException {
        buf.writeShort(ItemMap.getId(this.item));
        buf.writeShort(this.slot);
        buf.writeBoolean(this.stacked);
    }

    public Item getItem() {
        return this.item;
    }

    public boolean isStacked() {
        return this.stacked;
    }

    public int getSlot() {
        return this.slot;
    }
}
