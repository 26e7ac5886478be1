/*
 * Decodes a form with an id, a title and a list of entries, then hands it to the client handler.
 * Each entry becomes a Triplet of its name, a value whose Java type depends on a tag byte, and a
 * trailing varint.
 */
package client.packet;

import client.network.ClientPlayer;

import common.network.PacketBuffer;
import common.network.PacketIncoming;
import common.util.Triplet;

import java.io.IOException;

public class SPacketDisplayForm implements PacketIncoming<ClientPlayer> {
    private int id;
    private String title;
    private Triplet<String, Object, Integer>[] data;

    @Override
    public void readPacketData(final PacketBuffer buf) throws IOException {
        id = buf.readVarInt();
        title = buf.readString(256);
        // The entry count comes first on the wire, and each entry's name is read before its tag.
        data = new Triplet[buf.readVarInt()];
        for (var z = 0; z < data.length; z++) {
            final var name = buf.readString(64);
            final var type = buf.readByte();
            Object obj;
            // Tag 0 yields a Boolean, tag 1 a String array of up to 128-character strings, and any
            // other tag a single string of up to 256 characters; tag 1 with count 2 reads two
            // strings into a String[2].
            switch (type) {
                case 0:
                    obj = buf.readBoolean();
                    break;
                case 1:
                    String[] strs;
                    obj = strs = new String[buf.readVarInt()];
                    for (var n = 0; n < strs.length; n++)
                        strs[n] = buf.readString(128);
                    break;
                default:
                    obj = buf.readString(256);
                    break;
            }
            // The third element follows the value on the wire, so it must be read after the
            // switch.
            data[z] = new Triplet<>(name, obj, buf.readVarInt());
        }
    }

    @Override
    public void processPacket(final ClientPlayer handler) {
        handler.handleForm(this);
    }

    public Triplet<String, Object, Integer>[] getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }
}
