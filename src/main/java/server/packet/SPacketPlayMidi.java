/*
 * Sends a MIDI playback request: the raw track data, timing, pitch-bend range, velocity function,
 * percussion list, bank, five boolean options packed into one byte, and a name. A null track array
 * sends only a zero count.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

public class SPacketPlayMidi implements PacketOutgoing
{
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

    /**
     * The no-argument constructor leaves tracks null, so this packet writes just a zero count.
     */
    public SPacketPlayMidi() {}

    public SPacketPlayMidi(String name, int tpqn, boolean nowait, int bank, boolean keep, boolean useunkn, boolean percsw, int pbrange, int velofunc, int[] percussion, byte[][] tracks, boolean repeat)
    {
        // Names longer than 128 characters are cut to their first 128; null stays null.
        this.name = name == null ? null: name.length() > 128 ? name.substring(0, 128) : name;
        this.tpqn = tpqn;
        this.nowait = nowait;
        this.bank = bank;
        this.keep = keep;
        this.useunkn = useunkn;
        this.percsw = percsw;
        this.pbrange = pbrange;
        this.velofunc = velofunc;
        this.percussion = percussion;
        this.tracks = tracks;
        this.repeat = repeat;
    }
    
	@Override
	public void writePacketData(PacketBuffer buf) throws IOException 
	{
        // Without tracks, only a count of 0 is written and none of the other fields are sent, so
        // the receiver must stop after a zero count.
        if (this.tracks == null)
        {
            buf.writeVarInt(0);
            return;
        }

        buf.writeVarInt(this.tracks.length);

        for (byte[] data : tracks)
        {
        	// Each track is written with writeByteArray.
        	buf.writeByteArray(data);
        }

        buf.writeVarInt(this.tpqn);
        buf.writeByte(this.pbrange);
        buf.writeByte(this.velofunc);
        // The percussion count is written as one byte, and percussion must not be null whenever
        // tracks are present.
        buf.writeByte(this.percussion.length);

        for (int z = 0; z < this.percussion.length; z ++)
        {
        	buf.writeByte(this.percussion[z]);
        }

        buf.writeVarInt(this.bank);
        // Each option takes one bit: nowait 0x01, keep 0x02, useunkn 0x04, percsw 0x08, repeat
        // 0x10; nowait and repeat together give 0x11.
        byte flags = 0;
        flags |= this.nowait      ? 0x01 : 0x00;
        flags |= this.keep        ? 0x02 : 0x00;
        flags |= this.useunkn     ? 0x04 : 0x00;
        flags |= this.percsw      ? 0x08 : 0x00;
        flags |= this.repeat	  ? 0x10 : 0x00;
        buf.writeByte(flags);
        buf.writeString(this.name);
	}

}
