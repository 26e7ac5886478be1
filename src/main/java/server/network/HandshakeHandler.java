/*
 * Handles the first packet of a connection: it rejects protocol version 0 outright and moves the
 * connection to the sync state. For any version other than 14 it sends a disconnect. Otherwise it
 * checks the user name, installs a SyncHandler for the connection and has it send the registry.
 */
package server.network;

import common.data.ConnectState;
import common.data.Constants;
import common.network.NetConnection;
import common.network.NetHandler;

import server.Server;
import server.packet.HPacketHandshake;
import server.packet.RPacketDisconnect;

public class HandshakeHandler implements NetHandler {
	private final Server server;
	private final NetConnection connection;

	public HandshakeHandler(Server server, NetConnection connection) {
		this.server = server;
		this.connection = connection;
	}

	@Override
	public void onDisconnect(String reason) {
	}

	/**
	 * Handshake-Paket - Protokoll-Version und Nutzername prüfen, danach die Registry-Synchronisation starten.
	 */
	public void processHandshake(HPacketHandshake packet) {
		// Version 0 closes the channel without sending any packet, and this check runs before the
		// state switch.
		if (packet.getProtocolVersion() == 0) {
			connection.closeChannel("Inkompatibel!");
			return;
		}

		// RPacketDisconnect is registered as outgoing only in the SYNC state, so this switch must
		// come before the send below.
		connection.setConnectionState(ConnectState.SYNC);

		if (packet.getProtocolVersion() != 14) {
			// The wording speaks from the server's side: a client on 13 is told the server uses a
			// newer version, and a client on 15 an older one.
			String comp = "Der Server nutzt eine " + (packet.getProtocolVersion() < 14 ? "neuere" : "ältere") + " Protokoll-Version: #14 (Server Build #42)";
			connection.sendPacket(new RPacketDisconnect(comp));
			connection.closeChannel(comp);
		} else {
			if (packet.getUser().isEmpty() || !Constants.isValidUser(packet.getUser())) {
				throw new IllegalStateException("Ungültiger Nutzername!");
			}

			// The handler is set on the connection before the registry goes out, so it is already
			// in place when the client replies.
			SyncHandler handler = new SyncHandler(server, connection, packet.getUser());
			connection.setNetHandler(handler);
			handler.sendRegistry();
		}
	}
}
