/*
 * Reports a PlayMode plus an entity type number and forwards them to handleMode.
 */
package client.packet;

import client.network.ClientPlayer;

import common.data.PlayMode;
import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

public class SPacketMode implements PacketIncoming<ClientPlayer> {
    private PlayMode mode;
    private int type;

    @Override
    public void processPacket(final ClientPlayer handler) {
        handler.handleMode(this);
    }

    @Override
    public void readPacketData(final PacketBuffer buf) throws IOException {
        mode = buf.readEnumValue(PlayMode.values());
        // In LOADING mode the type field is absent, so nothing more is read and getEntityType
        // returns 0. Any other mode reads an unsigned short in the range 0 to 65535.
        if (mode != PlayMode.LOADING)
            type = buf.readUnsignedShort();
        else
            type = 0;
    }

    public PlayMode getMode() {
        return mode;
    }

    public int getEntityType() {
        return type;
    }
}
