/*
 * Carries a console message of up to 32767 characters and a ConsoleType, read as an enum after the
 * text. Both are forwarded to the handler through getMessage and getType.
 */
package client.packet;

import client.network.ClientPlayer;

import common.data.ConsoleType;
import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

public class SPacketMessage implements PacketIncoming<ClientPlayer> {
    private String message;
    private ConsoleType type;

    @Override
    public void readPacketData(final PacketBuffer buf) throws IOException {
        message = buf.readString(32767);
        type = buf.readEnumValue(ConsoleType.values());
    }

    @Override
    public void processPacket(final ClientPlayer handler) {
        handler.handleMessage(this);
    }

    public String getMessage() {
        return message;
    }

    public ConsoleType getType() {
        return type;
    }
}
