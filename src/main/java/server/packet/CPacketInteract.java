/*
 * Decodes a client interaction: an item control action, two flag bits, an interaction mode, an
 * optional block face with its position and in-block offsets, and an entity id. The class has only
 * a reader, so every field is set by readPacketData before processInteract hands the packet to the
 * player handler.
 */
package server.packet;

import common.data.Interaction;
import common.data.ItemControl;
import common.network.PacketBuffer;
import common.network.PacketIncoming;
import common.util.LocalPos;
import common.util.Side;

import java.io.IOException;

import server.network.Player;

public class CPacketInteract implements PacketIncoming<Player> {

    private ItemControl action;
    private boolean item;
    private boolean dm;
    private Interaction mode;
    private Side side;
    private LocalPos position;
    private float offsetX;
    private float offsetY;
    private float offsetZ;
    private int entityId;

    @Override
    public void readPacketData(PacketBuffer buf) throws IOException {
        this.action = buf.readEnumValue(ItemControl.values());
        // Bit 1 sets the item flag and bit 2 sets the dm flag; higher bits are ignored.
        byte flags = buf.readByte();
        this.item = (flags & 1) != 0;
        this.dm = (flags & 2) != 0;
        this.mode = buf.readEnumValue(Interaction.values());
        // A null side means no block data follows, so position and offsets are skipped and keep
        // their field defaults (null and 0) on a fresh packet.
        this.side = buf.readEnumOrNull(Side.values());

        if (this.side != null) {
            this.position = buf.readBlockPos();
            // Each offset is an unsigned byte counted in sixteenths, so 8 becomes 0.5 and 255
            // becomes 15.9375.
            this.offsetX = (float) buf.readUnsignedByte() / 16.0F;
            this.offsetY = (float) buf.readUnsignedByte() / 16.0F;
            this.offsetZ = (float) buf.readUnsignedByte() / 16.0F;
        }

        // The entity id is read after the optional block data, so it is always the last field on
        // the wire.
        this.entityId = buf.readVarInt();
    }

    @Override
    public void processPacket(Player handler) {
        handler.processInteract(this);
    }

    public ItemControl getAction() {
        return this.action;
    }

    public boolean isItem() {
        return this.item;
    }

    public boolean isDm() {
        return this.dm;
    }

    public Interaction getMode() {
        return this.mode;
    }

    public Side getSide() {
        return this.side;
    }

    public LocalPos getPosition() {
        return this.position;
    }

    public float getOffsetX() {
        return this.offsetX;
    }

    public float getOffsetY() {
        return this.offsetY;
    }

    public float getOffsetZ() {
        return this.offsetZ;
    }

    public int getEntityId() {
        return this.entityId;
    }

}
