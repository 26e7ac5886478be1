/*
 * Drives the client through the sync phase of a connection: a disconnect packet closes the channel
 * with the server's reason, and a registry packet's payload is deserialized into the game. If
 * deserialization fails, the channel is closed and server textures and registry are cleared. If it
 * succeeds, an acknowledgement is sent, and only in that send's callback does the connection
 * switch to PLAY with a new ClientPlayer handler.
 */
package client.network;

import client.Client;
import client.init.RegistryDeserializer;
import client.packet.LPacketAcknowledge;
import client.packet.RPacketDisconnect;
import client.packet.RPacketRegistry;

import common.data.ConnectState;
import common.log.Log;
import common.network.NetConnection;
import common.network.NetHandler;

/**
 * Netzwerkhandler für die Synchronisationsphase.
 */
public class ClientSyncHandler implements NetHandler {
    private final Client game;
    private final NetConnection connection;

    public ClientSyncHandler(NetConnection conn, Client game) {
        this.connection = conn;
        this.game = game;
    }

    @Override
    public void onDisconnect(String reason) {
        game.disconnected(reason);
    }

    /**
     * Beendet die Netzwerkverbindung
     */
    public void handleDisconnect(RPacketDisconnect packet) {
        connection.closeChannel(packet.getReason());
    }

    /**
     * Registry-Daten empfangen und deserialisieren, danach in die Spielphase wechseln
     */
    public void handleRegistry(RPacketRegistry packet) {
        NetHandler.checkThread(packet, this, game);

        try {
            Log.IO.info("Registry-Größe: %d Bytes", packet.getPayload().length);
            RegistryDeserializer.deserialize(packet.getPayload(), game);
        } catch (Throwable t) {
            Log.NETWORK.error(t, "Ungültige Registry");
            connection.closeChannel("Ungültige Registry empfangen");
            game.unloadServerTextures();
            game.clearRegistry();
            return;
        }

        connection.sendPacket(new LPacketAcknowledge(), future -> {
            connection.setConnectionState(ConnectState.PLAY);
            connection.setNetHandler(new ClientPlayer(game, connection));
        });
    }
}
