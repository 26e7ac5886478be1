/*
 * Sends player list entries as user name and latency pairs; a latency of -1 marks a removal.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import server.network.Player;

public class SPacketPlayerListItem implements PacketOutgoing
{
    /**
     * Entries are keyed by user name, so the same user given twice keeps only the last value, and
     * HashMap iteration leaves the write order unspecified.
     */
    private final Map<String, Integer> players = new HashMap<>();

    public SPacketPlayerListItem(boolean remove, Player... conns)
    {
        for (Player conn : conns) {
        	// When remove is true, -1 is sent in place of the latency.
        	players.put(conn.getUser(), remove ? -1 : conn.getLatency());
        }
    }

    /**
     * This constructor always adds entries with their latencies and never marks removals.
     */
    public SPacketPlayerListItem(Iterable<Player> conns) {
        for (Player conn : conns) {
        	players.put(conn.getUser(), conn.getLatency());
        }
    }

	/**
	 * The entry count comes first, then each name and its latency as a varint.
	 */
	@Override
	public void writePacketData(PacketBuffer buf) throws IOException 
	{
        buf.writeVarInt(this.players.size());
        for (Map.Entry<String, Integer> data : this.players.entrySet())
        {
            buf.writeString(data.getKey());
            buf.writeVarInt(data.getValue().intValue());
        }
	}
}
