/*
 * Sends character editor data: name, description, alignment, height, class id from RaceMap, and
 * the list of parts. Each part is encoded the same way as in CPacketPart: the id from PartMap, the
 * part's colors, then one byte for each movable axis.
 */
package server.packet;

import common.assets.PartInfo;
import common.data.Alignment;
import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

import server.init.PartMap;
import server.init.RaceMap;
import server.living.LivingClass;

public class SPacketCharacterEditor implements PacketOutgoing {

    private final String name;
    private final String description;
    private final Alignment align;
    private final float height;
    private final LivingClass clazz;
    private final PartInfo[] parts;

    public SPacketCharacterEditor(String name, String desc, Alignment align, float height, LivingClass clazz, PartInfo[] parts) {
        this.name = name;
        this.description = desc;
        this.align = align;
        this.height = height;
        this.clazz = clazz;
        // Each entry gets a new PartInfo for the same part, filled through copy, so the packet
        // holds its own PartInfo objects rather than the caller's.
        this.parts = new PartInfo[parts.length];

        for (int z = 0; z < parts.length; z++) {
            PartInfo part = new PartInfo(parts[z].part);
            part.copy(parts[z]);
            this.parts[z] = part;
        }
    }

    @Override
    public void writePacketData(PacketBuffer buf) throws IOException {
        buf.writeString(this.name);
        // A null description is sent as an empty string.
        buf.writeString(this.description == null ? "" : this.description);
        buf.writeEnumValue(this.align);
        buf.writeFloat(this.height);
        buf.writeVarInt(RaceMap.getId(this.clazz));
        // The count comes first so the receiver knows how many part records follow.
        buf.writeVarInt(this.parts.length);

        for (PartInfo part : this.parts) {
            buf.writeVarInt(PartMap.getId(part.part));

            for (int z = 0; z < part.part.colors; z++)
                buf.writeInt(part.colors[z]);

            if (part.part.moveableX)
                buf.writeByte(part.xPos);

            if (part.part.moveableY)
                buf.writeByte(part.yPos);

            if (part.part.moveableZ)
                buf.writeByte(part.zPos);
        }
    }
}
