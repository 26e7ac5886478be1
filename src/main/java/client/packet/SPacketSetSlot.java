/*
 * Sets the item in one slot of a window: the window id as a signed byte, the slot as a signed
 * 16-bit value, and an item stack decoded by ProtocolClient. All three are forwarded to
 * handleSetSlot.
 */
package client.packet;

import client.item.ItemStackClient;
import client.network.ClientPlayer;
import client.network.ProtocolClient;

import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

public class SPacketSetSlot implements PacketIncoming<ClientPlayer> {
    private int windowId;
    private int slot;
    private ItemStackClient item;

    @Override
    public void processPacket(final ClientPlayer handler) {
        handler.handleSetSlot(this);
    }

    @Override
    public void readPacketData(final PacketBuffer buf) throws IOException {
        this.windowId = buf.readByte();
        this.slot = buf.readShort();
        // Both decoding flags are true here, while the equipment packet passes false for both.
        this.item = ProtocolClient.readItemStack(buf, true, true);
    }

    public int getWindowId() {
        return this.windowId;
    }

    public int getSlot() {
        return this.slot;
    }

    public ItemStackClient getStack() {
        return this.item;
    }
}
