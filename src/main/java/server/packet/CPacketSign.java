/*
 * Carries the four text lines of a sign at a block position, each at most 50 characters. The
 * constructor truncates the lines before sending, and the reader enforces the same limit. Any line
 * that fails Constants.isValidString is rejected with DecoderException.
 */
package server.packet;

import common.data.Constants;
import io.netty.handler.codec.DecoderException;
import common.network.PacketBuffer;
import common.network.PacketIncoming;
import common.util.LocalPos;

import java.io.IOException;

import server.network.Player;

public class CPacketSign implements PacketIncoming<Player> {

    private LocalPos pos;
    private String[] lines;

    public CPacketSign() {
    }

    public CPacketSign(LocalPos pos, String[] lines) {
        this.pos = pos;
        // Expects at least four lines; only the first four are kept, and each is cut to 50
        // characters.
        this.lines = new String[]{lines[0].length() > 50 ? lines[0].substring(0, 50) : lines[0],
                lines[1].length() > 50 ? lines[1].substring(0, 50) : lines[1],
                lines[2].length() > 50 ? lines[2].substring(0, 50) : lines[2],
                lines[3].length() > 50 ? lines[3].substring(0, 50) : lines[3]};
    }

    @Override
    public void readPacketData(PacketBuffer buf) throws IOException {
        this.pos = buf.readBlockPos();
        this.lines = new String[4];

        // Reads exactly four lines in order, matching the writer's loop.
        for (int i = 0; i < 4; i++) {
            this.lines[i] = buf.readString(50);

            if (!Constants.isValidString(this.lines[i]))
                throw new DecoderException("Ungültige Zeile");
        }
    }

    public void writePacketData(PacketBuffer buf) throws IOException {
        buf.writeBlockPos(this.pos);

        for (int i = 0; i < 4; i++)
            buf.writeString(this.lines[i]);
    }

    @Override
    public void processPacket(Player handler) {
        handler.processSign(this);
    }

    public LocalPos getPosition() {
        return this.pos;
    }

    public String[] getLines() {
        return this.lines;
    }
}
