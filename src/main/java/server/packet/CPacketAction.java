/*
 * Carries one player action from client to server as an enum value plus an integer of extra data.
 * readPacketData fills both fields, and processPacket hands the packet to the player handler,
 * which reads them back through the getters.
 */
package server.packet;

import common.data.PlayerAction;
import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

import server.network.Player;

public class CPacketAction implements PacketIncoming<Player> {

    private PlayerAction action;
    private int auxData;

    public CPacketAction() {
    }

    /**
     * Shortcut for actions that need no extra data; the aux value is set to 0.
     */
    public CPacketAction(PlayerAction action) {
        this(action, 0);
    }

    public CPacketAction(PlayerAction action, int auxData) {
        this.action = action;
        this.auxData = auxData;
    }

    @Override
    public void readPacketData(PacketBuffer buf) throws IOException {
        // The wire order is action then aux value, and writePacketData keeps that same order.
        this.action = buf.readEnumValue(PlayerAction.values());
        this.auxData = buf.readVarInt();
    }

    public void writePacketData(PacketBuffer buf) throws IOException {
        buf.writeEnumValue(this.action);
        buf.writeVarInt(this.auxData);
    }

    @Override
    public void processPacket(Player handler) {
        handler.processAction(this);
    }

    public PlayerAction getAction() {
        return this.action;
    }

    public int getAuxData() {
        return this.auxData;
    }
}
