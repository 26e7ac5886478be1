/*
 * Carries a form result: an id plus an optional array whose entries are booleans, ints or strings.
 * Each entry is preceded by a one-byte type tag, and the reader and writer must agree on what each
 * tag means. A boolean before the array says whether any data follows; when it is false the array
 * is null.
 */
package server.packet;

import common.data.Constants;
import io.netty.handler.codec.DecoderException;
import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

import server.network.Player;

public class CPacketForm implements PacketIncoming<Player> {

    private int id;
    private Object[] data;

    public CPacketForm() {
    }

    public CPacketForm(int id, Object[] data) {
        this.id = id;
        this.data = data;
    }

    @Override
    public void readPacketData(PacketBuffer buf) throws IOException {
        this.id = buf.readVarInt();

        if (!buf.readBoolean()) {
            this.data = null;
            return;
        }

        int len = buf.readVarInt();

        // Every entry takes at least its tag byte, so a count above the remaining bytes cannot be
        // valid. For example, a count of 5 with 3 bytes left is rejected before the array is
        // allocated. Negative counts are rejected as well.
        if (len < 0 || len > buf.readableBytes())
            throw new DecoderException("Ungültige Länge");

        this.data = new Object[len];

        for (int z = 0; z < this.data.length; z++) {
            Object obj;

            switch (buf.readByte()) {
                case 0:
                    obj = buf.readBoolean();
                    break;
                case 1:
                    obj = buf.readVarInt();
                    break;
                // Any tag other than 0 or 1 is read as a string of up to 1024 characters, and that
                // string must pass Constants.isValidString.
                default:
                    obj = buf.readString(1024);

                    if (!Constants.isValidString((String) obj))
                        throw new DecoderException("Ungültige Zeichenkette");
                    break;
            }

            this.data[z] = obj;
        }
    }

    public void writePacketData(PacketBuffer buf) throws IOException {
        buf.writeVarInt(this.id);
        buf.writeBoolean(this.data != null);

        if (this.data == null)
            return;

        buf.writeVarInt(this.data.length);

        for (int z = 0; z < this.data.length; z++) {
            Object obj = this.data[z];

            if (obj instanceof Boolean) {
                buf.writeByte(0);
                buf.writeBoolean((Boolean) obj);
            } else if (obj instanceof Integer) {
                buf.writeByte(1);
                buf.writeVarInt((Integer) obj);
            } else {
                buf.writeByte(2);
                buf.writeString((String) obj);
            }
        }
    }

    @Override
    public void processPacket(Player handler) {
        handler.processForm(this);
    }

    public Object[] getData() {
        return this.data;
    }

    public int getId() {
        return this.id;
    }
}
