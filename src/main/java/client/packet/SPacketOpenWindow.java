/*
 * Opens a container window on the client with an id, a title of up to 512 characters, an inputs
 * count and a slot count, all read by the handler through the getters.
 */
package client.packet;

import client.network.ClientPlayer;

import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

public class SPacketOpenWindow implements PacketIncoming<ClientPlayer> {
    private int windowId;
    private String title;
    private int slotCount;
    private int inputs;

    @Override
    public void readPacketData(final PacketBuffer buf) throws IOException {
        // Read unsigned, so the id is always in the range 0 to 255.
        this.windowId = buf.readUnsignedByte();
        this.title = buf.readString(512);
        // On the wire, inputs come before the slot count, the reverse of the field order; swapping
        // these reads would swap the two values.
        this.inputs = buf.readVarInt();
        this.slotCount = buf.readVarInt();
    }

    @Override
    public void processPacket(final ClientPlayer handler) {
        handler.handleOpenWindow(this);
    }

    public int getWindowId() {
        return windowId;
    }

    public String getTitle() {
        return title;
    }

    public int getSlotCount() {
        return slotCount;
    }

    public int getInputs() {
        return inputs;
    }
}
