/*
 * Reads a counted list of connections, each a sender position followed by a receiver position,
 * into pairs. ClientPlayer.handleConnectList then reads them through getConnections.
 */
package client.packet;

import client.network.ClientPlayer;

import common.network.PacketBuffer;
import common.network.PacketIncoming;
import common.util.LocalPos;
import common.util.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Packet sent by the server when the connection list is updated
 */
public class SPacketConnectList implements PacketIncoming<ClientPlayer> {
	/**The list of connections*/
	private List<Pair<LocalPos, LocalPos>> connections;
	
	@Override
	public void readPacketData(PacketBuffer buf) throws IOException {
		int num = buf.readVarInt();
		// A negative count fails the read with an IOException, and zero leaves an empty list.
		if (num < 0)
			throw new IOException("Invalid connection count: " + num);
		connections = new ArrayList<>();
		for(int z = 0; z < num; z++) {
			LocalPos tx = buf.readBlockPos();
			LocalPos rx = buf.readBlockPos();
			// The first pair element is the sender and the second is the receiver, the same order
			// SPacketConnectAdd uses.
			connections.add(new Pair<>(tx, rx));
		}
	}
	
	@Override
	public void processPacket(ClientPlayer handler) {
		handler.handleConnectList(this);
	}
	
	/**Returns the connections*/
	public List<Pair<LocalPos, LocalPos>> getConnections() {
		// Returns the list itself, and it is null if readPacketData has not run.
		return connections;
	}

}
