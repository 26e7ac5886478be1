/*
 * Flattens a map from each position to its linked positions into one pair per link and sends them
 * as a counted list. For example, a key A mapping to [B, C] yields the pairs (A, B) and (A, C), so
 * the count written is 2.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;
import common.util.LocalPos;
import common.util.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SPacketConnectList implements PacketOutgoing {

	private final List<Pair<LocalPos, LocalPos>> connections = new ArrayList<>();
	
	/**
	 * A key whose list is empty adds no pairs, so it is not sent at all.
	 */
	public SPacketConnectList(Map<LocalPos, List<LocalPos>> map) {
		for (Map.Entry<LocalPos, List<LocalPos>> entry : map.entrySet()) {
			for (LocalPos pos : entry.getValue())
			connections.add(new Pair<>(entry.getKey(), pos));
		}
	}

	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {
		// The count is the number of pairs, not the number of map keys.
		buf.writeVarInt(this.connections.size());
		for (Pair<LocalPos, LocalPos> pos : connections) {
			buf.writeBlockPos(pos.first());
			buf.writeBlockPos(pos.second());
		}
	}

}
