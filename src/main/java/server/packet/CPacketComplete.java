/*
 * Carries a completion request made of a text, an entity id and an optional block position.
 * Decoding throws DecoderException for text that Constants.isValidString refuses. A boolean before
 * the position says whether it is present.
 */
package server.packet;

import common.data.Constants;
import io.netty.handler.codec.DecoderException;
import common.network.PacketBuffer;
import common.network.PacketIncoming;
import common.util.LocalPos;

import java.io.IOException;

import server.network.Player;

public class CPacketComplete implements PacketIncoming<Player> {

    private String message;
    private int entityId;
    private LocalPos position;

    public CPacketComplete() {
    }

    public CPacketComplete(String msg, int entity, LocalPos pos) {
        this.message = msg;
        this.entityId = entity;
        this.position = pos;
    }

    @Override
    public void readPacketData(PacketBuffer buf) throws IOException {
        // Passes a limit of Short.MAX_VALUE (32767) characters to readString.
        this.message = buf.readString(Short.MAX_VALUE);

        if (!Constants.isValidString(this.message))
            throw new DecoderException("Ungültige Anfrage");

        this.entityId = buf.readVarInt();

        // A false flag leaves position null, and getPosition then returns null.
        if (buf.readBoolean())
            this.position = buf.readBlockPos();
    }

    public void writePacketData(PacketBuffer buf) throws IOException {
        // Cuts the text to 32767 characters so that it stays within the reader's limit.
        buf.writeString(this.message.length() > Short.MAX_VALUE ? this.message.substring(0, Short.MAX_VALUE) : this.message);
        buf.writeVarInt(this.entityId);
        buf.writeBoolean(this.position != null);

        if (this.position != null)
            buf.writeBlockPos(this.position);
    }

    @Override
    public void processPacket(Player handler) {
        handler.processComplete(this);
    }

    public String getMessage() {
        return this.message;
    }

    public int getEntityId() {
        return this.entityId;
    }

    public LocalPos getPosition() {
        return this.position;
    }
}
