/*
 * Decodes a MIDI playback request: raw track data, timing and pitch-bend settings, percussion
 * channels, a bank, option flags and a name. Out-of-range values are rejected with a
 * DecoderException, so the handler only receives fields that passed these checks.
 */
package client.packet;

import client.network.ClientPlayer;

import io.netty.handler.codec.DecoderException;
import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

public class SPacketPlayMidi implements PacketIncoming<ClientPlayer> {
    private byte[][] tracks;
    private int tpqn;
    private int pbrange;
    private int velofunc;
    private int[] percussion;
    private int bank;
    private boolean nowait;
    private boolean keep;
    private boolean useunkn;
    private boolean percsw;
    private boolean repeat;
    private String name;

    @Override
    public void processPacket(final ClientPlayer handler) {
        handler.handlePlayMidi(this);
    }

    @Override
    public void readPacketData(final PacketBuffer buf) throws IOException {
        final var tracks = buf.readVarInt();
        // A track count of zero ends decoding at once. getTracks then returns null, and every
        // other field keeps its default of 0, false or null, so handlers can detect this case by
        // the null tracks.
        if (tracks == 0) {
            this.tracks = null;
            return;
        }
        // At most 256 tracks are accepted; each is read with readByteArray.
        if (tracks > 256)
            throw new DecoderException("Zu viele Spuren (" + tracks + " > 256)");
        this.tracks = new byte[tracks][];
        for (var z = 0; z < tracks; z++)
            this.tracks[z] = buf.readByteArray();
        this.tpqn = buf.readVarInt();
        // A ticks-per-quarter-note value of zero is rejected.
        if (tpqn == 0)
            throw new DecoderException("Ungültige TPQN (" + tpqn + ')');
        this.pbrange = buf.readByte();
        // The pitch-bend range is a signed byte limited to 0 to 24.
        if (pbrange < 0 || pbrange > 24)
            throw new DecoderException("Ungültiger PBR (" + pbrange + ')');
        this.velofunc = buf.readByte();
        final var perc = buf.readByte();
        // At most 16 percussion channels are allowed, each numbered 1 to 16. A count of 2, for
        // example, reads two further bytes, and each must fall in that range.
        if (perc > 16)
            throw new DecoderException("Zu viele Perkussionskanäle (" + perc + " > 16)");
        this.percussion = new int[perc];
        for (var z = 0; z < perc; z++) {
            this.percussion[z] = buf.readByte();
            if (percussion[z] < 1 || percussion[z] > 16)
                throw new DecoderException("Ungültiger Perkussionskanal (" + percussion[z] + ')');
        }
        this.bank = buf.readVarInt();
        // One byte packs five options: bit 0 nowait, bit 1 keep, bit 2 useunkn, bit 3 percsw and
        // bit 4 repeat. A byte of 9 sets nowait and percsw; the name of up to 128 characters
        // follows.
        final var flags = buf.readByte();
        this.nowait = (flags & 1) != 0;
        this.keep = (flags & 2) != 0;
        this.useunkn = (flags & 4) != 0;
        this.percsw = (flags & 8) != 0;
        this.repeat = (flags & 16) != 0;
        this.name = buf.readString(128);
    }

    public String getName() {
        return name;
    }

    public int getTicksPerQuarterNote() {
        return tpqn;
    }

    public boolean getNoWaiting() {
        return nowait;
    }

    public int getBank() {
        return bank;
    }

    public boolean getKeepVoices() {
        return keep;
    }

    public boolean getUseUnknown() {
        return useunkn;
    }

    public boolean getPercussionSwitchable() {
        return percsw;
    }

    public int getPitchBendRange() {
        return pbrange;
    }

    public int getVelocityFunction() {
        return velofunc;
    }

    public int[] getPercussionChannels() {
        return percussion;
    }

    public byte[][] getTracks() {
        return tracks;
    }

    public boolean getRepeat() {
        return repeat;
    }
}
