/*
 * Carries a message whose type sets both its maximum length and whether an integer argument
 * follows the text. Decoding reads the type first because the length limit and the argument both
 * depend on it. Text that fails Constants.isValidString raises DecoderException.
 */
package server.packet;

import common.data.Constants;
import common.data.MessageType;
import io.netty.handler.codec.DecoderException;
import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

import server.network.Player;

public class CPacketMessage implements PacketIncoming<Player> {

    private MessageType type;
    private String message;
    private int arg;

    public CPacketMessage() {
    }

    public CPacketMessage(MessageType type, String msg) {
        this(type, msg, 0);
    }

    public CPacketMessage(MessageType type, String msg, int arg) {
        this.type = type;
        // Truncates the text to the type's length so the reader's limit is always met. For
        // example, with a length of 100, a 150-character message keeps only its first 100
        // characters.
        this.message = msg.length() > type.length ? msg.substring(0, type.length) : msg;
        this.arg = arg;
    }

    @Override
    public void readPacketData(PacketBuffer buf) throws IOException {
        this.type = buf.readEnumValue(MessageType.values());
        this.message = buf.readString(this.type.length);

        if (!Constants.isValidString(this.message))
            throw new DecoderException("Ungültige Nachricht");

        // Types without an argument leave arg at 0.
        if (this.type.hasArg)
            this.arg = buf.readVarInt();
    }

    public void writePacketData(PacketBuffer buf) throws IOException {
        buf.writeEnumValue(this.type);
        buf.writeString(this.message);

        if (this.type.hasArg)
            buf.writeVarInt(this.arg);
    }

    @Override
    public void processPacket(Player handler) {
        handler.processMessage(this);
    }

    public MessageType getType() {
        return this.type;
    }

    public String getMessage() {
        return this.message;
    }

    public int getArg() {
        return this.arg;
    }
}
