/*
 * Reads a list of player names of up to 16 characters, each paired with a varint, and passes them
 * to the handler as map entries.
 */
package client.packet;

import client.network.ClientPlayer;

import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SPacketPlayerListItem implements PacketIncoming<ClientPlayer> {
    private final Map<String, Integer> players = new HashMap<>();

    @Override
    public void readPacketData(final PacketBuffer buf) throws IOException {
        final var n = buf.readVarInt();
        // Entries go into a HashMap keyed by name, so a repeated name keeps only its last value,
        // and the handler sees the entries in no fixed order.
        for (var z = 0; z < n; z++)
            this.players.put(buf.readString(16), buf.readVarInt());
    }

    @Override
    public void processPacket(final ClientPlayer handler) {
        handler.handlePlayerListItem(this);
    }

    public Collection<Map.Entry<String, Integer>> getEntries() {
        return this.players.entrySet();
    }
}
