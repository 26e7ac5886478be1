/*
 * Reads one flag byte of player abilities and hands it to the handler. Bit 0 sets flying and bit 1
 * noclip, so a byte of 3 enables both; other bits are ignored.
 */
package client.packet;

import client.network.ClientPlayer;

import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

public class SPacketPlayerAbilities implements PacketIncoming<ClientPlayer> {
    private boolean flying;
    private boolean noClip;

    @Override
    public void readPacketData(final PacketBuffer buf) throws IOException {
        final var flags = buf.readByte();
        this.flying = (flags & 1) != 0;
        this.noClip = (flags & 2) != 0;
    }

    @Override
    public void processPacket(final ClientPlayer handler) {
        handler.handlePlayerAbilities(this);
    }

    public boolean isFlying() {
        return flying;
    }

    public boolean isNoclip() {
        return noClip;
    }
}
