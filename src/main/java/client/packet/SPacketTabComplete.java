/*
 * Server packet carrying completion candidates: a VarInt count, then that many strings, handed to
 * ClientPlayer.handleTabComplete.
 */
package client.packet;

import client.network.ClientPlayer;

import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

public class SPacketTabComplete implements PacketIncoming<ClientPlayer> {
    private String[] matches;

    @Override
    public void readPacketData(final PacketBuffer buf) throws IOException {
        this.matches = new String[buf.readVarInt()];

        for (int i = 0; i < this.matches.length; ++i) {
            // readString gets 32767 as the length limit for each match.
            this.matches[i] = buf.readString(32767);
        }
    }

    @Override
    public void processPacket(final ClientPlayer handler) {
        handler.handleTabComplete(this);
    }

    public String[] getMatches() {
        return matches;
    }
}
