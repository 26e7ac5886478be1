/*
 * Carries a character part choice for one slot. The layout is the part's id from PartMap, then as
 * many color ints as the part defines, then one position byte for each axis on which the part can
 * move. These counts come from the part itself and are not sent, so the reader and writer must
 * follow the same order.
 */
package server.packet;

import common.assets.Part;
import common.assets.PartInfo;
import common.assets.PartSlot;
import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

import server.init.PartMap;
import server.network.Player;

public class CPacketPart implements PacketIncoming<Player> {

    private PartSlot slot;
    private PartInfo info;

    public CPacketPart() {
    }

    public CPacketPart(PartSlot slot, PartInfo info) {
        this.slot = slot;
        this.info = info;
    }

    public PartSlot getSlot() {
        return this.slot;
    }

    public PartInfo getPart() {
        return this.info;
    }

    @Override
    public void readPacketData(PacketBuffer buf) throws IOException {
        this.slot = buf.readEnumValue(PartSlot.VALUES);
        // If the id maps to no part, info becomes null and nothing more is read.
        Part part = PartMap.byId(buf.readVarInt());

        if (part != null) {
            this.info = new PartInfo(part);

            // For example, a part with 3 colors reads three ints here.
            for (int z = 0; z < part.colors; z++)
                this.info.colors[z] = buf.readInt();

            if (part.moveableX)
                this.info.xPos = buf.readByte();

            if (part.moveableY)
                this.info.yPos = buf.readByte();

            if (part.moveableZ)
                this.info.zPos = buf.readByte();
        } else
            this.info = null;
    }

    public void writePacketData(PacketBuffer buf) throws IOException {
        buf.writeEnumValue(this.slot);

        if (this.info != null) {
            Part part = this.info.part;
            buf.writeVarInt(PartMap.getId(part));

            for (int z = 0; z < part.colors; z++)
                buf.writeInt(this.info.colors[z]);

            if (part.moveableX)
                buf.writeByte(this.info.xPos);

            if (part.moveableY)
                buf.writeByte(this.info.yPos);

            if (part.moveableZ)
                buf.writeByte(this.info.zPos);
        } else
            buf.writeVarInt(0);
    }

    @Override
    public void processPacket(Player handler) {
        handler.processPart(this);
    }
}
