/*
 * Runs the registry sync stage for one connection. sendRegistry sends the server's registry
 * packet, and processAcknowledge only records the client's reply. The next update call does the
 * admission: it refuses a name already in use, creates an offline user record when none exists and
 * adds the player to the server. update also counts its calls and closes the connection when the
 * count reaches 600.
 */
package server.network;

import common.data.Color;
import common.log.Log;
import common.network.NetConnection;
import common.network.NetHandler;

import server.Server;
import server.packet.LPacketAcknowledge;
import server.packet.SPacketDisconnect;

public class SyncHandler implements NetHandler {
	private final Server server;
	private final NetConnection connection;
	private final String username;
	/**
	 * Set by an acknowledgement and cleared in tryAdvance; finished makes admission run at most
	 * once, even if more acknowledgements arrive.
	 */
	private boolean waiting;
	private boolean finished;
	private int timer;

	public SyncHandler(Server server, NetConnection netManager, String user) {
		this.connection = netManager;
		this.server = server;
		this.username = user;
	}

	private void closeConnection(String reason) {
		try {
			Log.NETWORK.info("Trenne " + getConnectionInfo());
			connection.sendPacket(new SPacketDisconnect(reason));
			connection.closeChannel(reason);
		} catch (Exception exception) {
			Log.NETWORK.error(exception, "Fehler beim Trennen des Spielers bei Synchronisation");
		}
	}

	@Override
	public void onDisconnect(String reason) {
		Log.NETWORK.info(getConnectionInfo() + " wurde bei Synchronisation getrennt: " + Color.stripCodes(reason));
	}

	/**
	 * Gibt die Verbindungsinfo des Clients als String zurück.
	 */
	public String getConnectionInfo() {
		return this.username + " (" + this.connection.getAddress() + ")";
	}

	@Override
	public void update() {
		if (!finished && waiting) {
			//Registry vom Client bestätigt
			tryAdvance();
		}
		// The counter keeps rising after admission. It equals 600 on the 601st update, so the
		// close fires once, at that call.
		if (timer++ == 600) {
			closeConnection("Registry-Synchronisation dauerte zu lange");
		}
	}

	private void tryAdvance() {
		finished = true;
		waiting = false;

		if (server.getPlayer(username) != null) {
			closeConnection("Nutzername '" + username + "' ist bereits vergeben");
			return;
		}

		//Neuen Spieler ggf. zur User-Liste hinzufügen
		OfflinePlayer user = (OfflinePlayer) server.getUser(username);
		// A missing user record is created as an OfflinePlayer before addPlayer runs, so a record
		// exists for the name when the player is added.
		if (user == null) server.addUser(new OfflinePlayer(username));

		//Spieler hinzufügen
		server.addPlayer(connection, username);
	}

	public void sendRegistry() {
		connection.sendPacket(server.getRegistryPacket());
	}

	/**
	 * LPacketAcknowledge - Client hat die Registry empfangen.
	 */
	public void processAcknowledge(LPacketAcknowledge packet) {
		if (!finished) waiting = true;
	}

}
