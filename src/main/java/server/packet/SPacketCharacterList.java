/*
 * Sends some or all character slots together with the selected index. Entries are keyed by slot
 * index, so a packet can carry just one slot. A null character is sent as its index plus an empty
 * name and nothing else.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import server.init.RaceMap;
import server.living.PlayerCharacter;

public class SPacketCharacterList implements PacketOutgoing {

    /**
     * A HashMap has no fixed iteration order, so each entry carries its own index on the wire.
     */
    private final Map<Integer, PlayerCharacter> players = new HashMap<>();
    private int selected;

    public SPacketCharacterList(int selected) {
        this.selected = selected;
    }

    public SPacketCharacterList(int selected, int index, PlayerCharacter conns) {
        this.players.put(index, conns);
        this.selected = selected;
    }

    public SPacketCharacterList(int selected, Iterable<PlayerCharacter> conns) {
        int pos = 0;

        // Slots are numbered from 0 in the iterable's order.
        for (PlayerCharacter conn : conns)
            this.players.put(pos++, conn);

        this.selected = selected;
    }

    @Override
    public void writePacketData(PacketBuffer buf) throws IOException {
        buf.writeVarInt(this.players.size());

        for (Map.Entry<Integer, PlayerCharacter> data : this.players.entrySet()) {
            PlayerCharacter chr = data.getValue();
            buf.writeVarInt(data.getKey());

            if (chr == null) {
                buf.writeString("");
                continue;
            }

            buf.writeString(chr.name());
            buf.writeString(chr.info() == null ? "" : chr.info());
            buf.writeEnumValue(chr.align());
            // The position is optional and is preceded by a presence flag.
            buf.writeBoolean(chr.pos() != null);

            if (chr.pos() != null)
                buf.writeBlockPos(chr.pos());

            buf.writeString(chr.type());
            buf.writeVarInt(chr.level());
            buf.writeVarInt(RaceMap.getId(chr.clazz()));
        }

        // The selected index is written after all entries.
        buf.writeVarInt(this.selected);
    }
}
