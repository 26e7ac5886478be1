/*
 * Plays MIDI tracks from a packet one tick at a time and turns their channel events into calls on
 * a MidiHandle, which drives an OPLChip. Each Track keeps its own byte buffer, read cursor,
 * running status and countdown of delta ticks. The tempo (uspb, ticktime) is shared by all tracks,
 * so a tempo meta event on any track changes the timing for every track. Callers poll process()
 * repeatedly: it runs tick(), which runs process(Track, MidiHandle) for each event that is due,
 * and processMeta handles meta events. The value process() returns tells the caller how long to
 * wait before the next call, or -1 when playback is finished.
 */
package client.audio;

import client.packet.SPacketPlayMidi;

import common.assets.Instrument;
import common.log.Log;

import java.util.Arrays;

public class MidiDecoder
{
	private static final byte midev_noteoff			= (byte)0x80;
	private static final byte midev_noteon			= (byte)0x90;
	private static final byte midev_aftertouch		= (byte)0xA0;
	private static final byte midev_control			= (byte)0xB0;
	private static final byte midev_progchg			= (byte)0xC0;
	private static final byte midev_chnpressure		= (byte)0xD0;
	private static final byte midev_pitchbend		= (byte)0xE0;

	private static final byte midev_sysex			= (byte)0xF0;
	private static final byte midev_songpos			= (byte)0xF2;
	private static final byte midev_songsel			= (byte)0xF3;
	private static final byte midev_tunereq			= (byte)0xF6;
	private static final byte midev_endsysex		= (byte)0xF7;
	private static final byte midev_clock			= (byte)0xF8;
	private static final byte midev_start			= (byte)0xFA;
	private static final byte midev_continue		= (byte)0xFB;
	private static final byte midev_stop			= (byte)0xFC;
	private static final byte midev_actsense		= (byte)0xFE;
	private static final byte midev_meta			= (byte)0xFF;

	private static final byte midmt_seqnum			= (byte)0x00;
	private static final byte midmt_text			= (byte)0x01;
	private static final byte midmt_copyright		= (byte)0x02;
	private static final byte midmt_trackname		= (byte)0x03;
	private static final byte midmt_instrname		= (byte)0x04;
	private static final byte midmt_lyric			= (byte)0x05;
	private static final byte midmt_marker			= (byte)0x06;
	private static final byte midmt_cuepoint		= (byte)0x07;
	private static final byte midmt_chnprefix		= (byte)0x20;
	private static final byte midmt_endtrack		= (byte)0x2f;
	private static final byte midmt_tempo			= (byte)0x51;
	private static final byte midmt_smpte			= (byte)0x54;
	private static final byte midmt_timesig			= (byte)0x58;
	private static final byte midmt_keysig			= (byte)0x59;
	private static final byte midmt_seqspec			= (byte)0x7f;

	/**
	 * Read cursor over one track's bytes; every reader stops at size and yields zero or a partial
	 * value instead of throwing, so truncated data decodes as zeros.
	 */
	public class Track
	{
		byte[] buffer;
		int size, pos;
		byte status;
		boolean ending;
		int wait;
		int trknum;

		private Track()
		{
		}

		/**
		 * Big-endian 24-bit read, shifting only after the first two bytes; e.g. 07 A1 20 gives
		 * 0x07A120 = 500000, and with only two bytes left it gives b0<<16 | b1<<8.
		 */
		public int readInt24()
		{
			int v = 0;
			for(int h = 0; h < 3 && pos < size; ++h)
			{
				v |= (buffer[pos++]&0xFF);
				v <<= ( h<2 ? 8 : 0 );
			}
			return v;
		}

		/**
		 * Big-endian 16-bit read; the compound assignments narrow to short, so results of 0x8000
		 * and above come out negative.
		 */
		public short readShort()
		{
			short v = 0;
			for(int h = 0; h < 2 && pos < size; ++h)
			{
				v |= (buffer[pos++]&0xFF);
				v <<= ( h<1 ? 8 : 0 );
			}
			return v;
		}

		public byte readByte()
		{
			byte b = 0;
			if(pos < size)
				b = buffer[pos++];
			return b;
		}

		/**
		 * The whole array is zeroed first, so slots past len or past the end of the track stay 0.
		 */
		public void readData(final int len, byte[] chars)
		{
			Arrays.fill(chars, (byte)0);
			for(int h = 0; h < len && pos < size; ++h)
				chars[h] = buffer[pos++];
		}

		/**
		 * Variable-length quantity: 7 bits per byte, most significant first, with the high bit
		 * marking that another byte follows; e.g. 81 48 gives (1<<7)+0x48 = 200. The result is
		 * masked to 28 bits, and running out of bytes returns what has been built so far.
		 */
		public int readVarLen()
		{
			if(pos >= size)
				return 0;

			int v = buffer[pos++]&0xFF;
			final int max = 0x0FFFFFFF;
			if((v&0x80) != 0)
			{
				byte c;
				v &= 0x7F;
				do
				{
					if(pos >= size)
						return v & max;
					v = (v << 7)+((c = buffer[pos++])&0x7F);
				}
				while((c&0x80) != 0);
			}
			return v & max;
		}
	}

	private static final int SAMPLERATE = 48000;

	public final Track[] tracks;
	public final OPLChip chip;
	public final MidiHandle bank;
	public final int tpqn;
	public final boolean nowait;
	public final boolean repeat;
	/**
	 * uspb is the tempo value that setTempo stores; ticktime is uspb/tpqn, and time adds ticktime
	 * for each tick that advances.
	 */
	public int uspb, ticktime; public long time; public int tick;
	public boolean playing;
	public boolean debug;

	public MidiDecoder(final SPacketPlayMidi packet, final int voices, final Instrument[] bank)
	{
		tracks = new Track[packet.getTracks().length];
		for(int trk = 0; trk < packet.getTracks().length; ++trk)
		{
			byte[] data = packet.getTracks()[trk];
			tracks[trk] = new Track();
			// The track keeps a reference to the packet's array rather than a copy.
			tracks[trk].buffer = data;
			tracks[trk].trknum = trk;
			tracks[trk].size = data.length;
		}
		tpqn = packet.getTicksPerQuarterNote();
		nowait = packet.getNoWaiting();
		repeat = packet.getRepeat();
		// tpqn must already be assigned here, because setTempo divides by it.
		setTempo(500000);
		chip = new OPLChip(SAMPLERATE, voices, packet.getVelocityFunction(), 0, false, false);
		this.bank = new MidiHandle(chip, bank,
			packet.getKeepVoices(), packet.getUseUnknown(),
				packet.getPercussionSwitchable(), packet.getPitchBendRange(), packet.getPercussionChannels());
		playing = true;
	}

	/**
	 * Rewinds everything for repeat playback. pos = 0 matters because tick() treats a zero
	 * position as meaning that the first delta has not been read yet.
	 */
	private void reset()
	{
		time = 0;
		tick = 0;
		for(Track track : tracks)
		{
			track.pos = 0;
			track.status = 0;
			track.ending = false;
			track.wait = 0;
		}
		setTempo(500000);
		chip.reset();
		bank.reset(chip);
		playing = true;
	}

	private void setTempo(int tempo)
	{
		uspb = tempo;
		// Integer division truncates, e.g. 500000/96 = 5208. A tpqn of zero makes this division
		// throw ArithmeticException.
		ticktime = (uspb/tpqn);
	}

	private void log(final String fmt, final Object... args)
	{
		Log.SOUND.info(fmt, args);
	}

	private void debug(final String fmt, final Object... args)
	{
		if(debug)
			Log.SOUND.debug(fmt, args);
	}

	/**
	 * Reads the meta type byte and its length. A known type with an unexpected length skips the
	 * declared bytes and logs. Skipping can push pos past size, which the bounds checks in the
	 * readers and in tick() absorb.
	 */
	private void processMeta(Track trk)
	{
		final byte meta = trk.readByte();
		final int size = trk.readVarLen();
		switch(meta)
		{
		case midmt_seqnum:
			if(size == 0)
				debug("MIDI Spur #%d Sequenz-Nummer = %d (eigene)", trk.trknum, trk.trknum);
			else if(size == 2)
			{
				final int track = trk.readShort();
				debug("MIDI Spur #%d Sequenz-Nummer = %d", trk.trknum, track);
			}
			else
			{
				trk.pos += size;
				log("MIDI Spur #%d Meta-Event 0x%02x - erwartet %d, hat %d", trk.trknum, meta, 2, size);
			}
			break;
		case midmt_text:
		case midmt_copyright:
		case midmt_trackname:
		case midmt_instrname:
		case midmt_lyric:
		case midmt_marker:
		case midmt_cuepoint: {
			// The length is clamped to the bytes left in the track, and it is never negative.
			final int len = Math.max(0, Math.min(size, trk.size - trk.pos));
			final byte[] dt = new byte[len+1];
			dt[len] = 0;
			trk.readData(len, dt);
			debug("MIDI Text (%d): %s", meta, new String(dt));
		} break;
		case midmt_chnprefix:
			if(size != 1)
			{
				trk.pos += size;
				log("MIDI Spur #%d Meta-Event 0x%02x - erwartet %d, hat %d", trk.trknum, meta, 1, size);
			}
			else
			{
				final byte pref = trk.readByte();
				debug("MIDI Spur #%d Kanal-Präfix = %d", trk.trknum, pref);
			}
			break;
		case midmt_endtrack:
			trk.pos += size;
			trk.ending = true;
			debug("MIDI Spur #%d Ende erreicht", trk.trknum);
			break;
		case midmt_tempo:
			if(size != 3)
			{
				trk.pos += size;
				log("MIDI Spur #%d Meta-Event 0x%02x - erwartet %d, hat %d", trk.trknum, meta, 3, size);
			}
			else
			{
				setTempo(trk.readInt24());
				// Converts microseconds per beat to beats per minute, e.g. 500000 gives 120.
				debug("MIDI Tempo = %d", 60000000/uspb);
			}
			break;
		case midmt_smpte:
			if(size != 5)
			{
				trk.pos += size;
				log("MIDI Spur #%d Meta-Event 0x%02x - erwartet %d, hat %d", trk.trknum, meta, 5, size);
			}
			else
			{
				trk.pos += 5;
				debug("MIDI SMPTE-Event (nicht unterstützt)");
			}
			break;
		case midmt_timesig:
			if(size != 4)
			{
				trk.pos += size;
				log("MIDI Spur #%d Meta-Event 0x%02x - erwartet %d, hat %d", trk.trknum, meta, 4, size);
			}
			else
			{
				final byte n = trk.readByte();
				// The denominator is stored as a power-of-two exponent, e.g. 2 gives 4.
				final int d = 1 << trk.readByte();
				final byte c = trk.readByte();
				final byte b = trk.readByte();
				debug("MIDI Takt-Signatur = %d/%d - %d CPC - %d 32PQ", n, d, c, b);
			}
			break;
		case midmt_keysig:
			{
				if(size != 2)
				{
					trk.pos += size;
					log("MIDI Spur #%d Meta-Event 0x%02x - erwartet %d, hat %d", trk.trknum, meta, 2, size);
				}
				else
				{
					final byte s = trk.readByte();
					final byte m = trk.readByte();
					debug("MIDI Noten-Signatur = %d - %s", s, (m==0 ? "MAJOR" : (m==1 ? "MINOR" : "- ? -")));
				}
			} break;
		case midmt_seqspec: trk.pos += size;
			debug("MIDI Spur #%d Sequenzer-Daten empfangen - %d Bytes", trk.trknum, size);
			break;
		default: trk.pos += size;
			debug("MIDI Spur #%d Meta-Event 0x%02x (%d)", trk.trknum, meta, size);
			break;
		}
	}

	/**
	 * Decodes one event at pos.
	 */
	private void process(Track trk, MidiHandle bank)
	{
		if(trk.pos >= trk.size)
			return;

		byte status = trk.buffer[trk.pos++];

		// Running status: a data byte with the high bit clear reuses the last status, and pos
		// steps back so the byte is read as data. System and meta statuses are also stored as the
		// running status.
		if((status&0x80) == 0)
		{
			status = trk.status;
			trk.pos--;
		}
		else
			trk.status = status;

		if((status&0xF0) == 0xF0)
		{
			switch(status)
			{
			case midev_sysex: {
				final int slen = trk.readVarLen();
				trk.pos += slen;
				debug("MIDI Sysex (Normal) mit Länge = %d", slen);
			} break;
			// The two 7-bit bytes arrive low byte first and are combined as lsb | msb<<7.
			case midev_songpos: debug("MIDI Song-Position = %d", (short)trk.readByte() | ((short)trk.readByte() << 7));
			break;
			case midev_songsel: debug("MIDI Song-Auswahl = %d", trk.readByte());
			break;
			case midev_tunereq: debug("MIDI Stimmung angefordert, nichts zu tun?!");
			break;
			case midev_endsysex: {
				final int elen = trk.readVarLen();
				trk.pos += elen;
				debug("MIDI Sysex (Escape) mit Länge = %d", elen);
			} break;
			case midev_clock: case midev_start: case midev_continue:
			case midev_stop: case midev_actsense:
				debug("MIDI Status %d", status);
				break;
			case midev_meta: processMeta(trk);
				break;
			default: log("MIDI Status unbekannt: 0x%02x", status);
			}
		}
		else
		{
			// The low nibble is the channel. The status is then reduced to its high nibble to pick
			// the event type.
			final byte channel = (byte)(status&0xF);
			status &= 0xF0;

			switch(status)
			{
			case midev_noteoff:
			{
				final byte key = (byte)(trk.readByte() & 0x7F);
				final byte velocity = (byte)(trk.readByte() & 0x7F);
				bank.noteoff(channel, key, velocity);
				debug("MIDI Note-Aus - C%02d N%03d V%03d", channel+1, key, velocity);
			} break;
			case midev_noteon:
			{
				final byte key = (byte)(trk.readByte() & 0x7F);
				final byte velocity = (byte)(trk.readByte() & 0x7F);
				// A note-on with velocity 0 is treated as a note-off.
				if(velocity == 0)
					bank.noteoff(channel, key, velocity);
				else
					bank.noteon(channel, key, velocity);
				debug("MIDI Note-An - C%02d N%03d V%03d", channel+1, key, velocity);
			} break;
			// Aftertouch and channel pressure are only read and logged; nothing is sent to the
			// handle.
			case midev_aftertouch:
			{
				final byte key = (byte)(trk.readByte() & 0x7F);
				final byte pressure = trk.readByte();
				debug("MIDI Aftertouch - C%02d N%03d P%03d", channel+1, key, pressure);
			} break;
			case midev_control:
			{
				final byte control = (byte)(trk.readByte() & 0x7F);
				final byte value   = (byte)(trk.readByte() & 0x7F);
				bank.control(channel, control, value);
				debug("MIDI Controller - C%02d N%03d V%03d", channel+1, control, value);
			} break;
			case midev_progchg:
			{
				final byte program = (byte)(trk.readByte() & 0x7F);
				bank.progchange(channel, program);
				debug("MIDI Programm - C%02d P%03d", channel+1, program);
			} break;
			case midev_chnpressure:
			{
				final byte pressure = trk.readByte();
				debug("MIDI Kanal-Druck - C%02d P%03d", channel+1, pressure);
			} break;
			case midev_pitchbend:
			{
				// 14-bit value, LSB then MSB, centred by subtracting 8192. For example, 00 40
				// gives 8192, which becomes 0, and 7F 7F gives 16383, which becomes 8191.
				final short pb   = (short)((short)trk.readByte() | ((short)trk.readByte() << 7));
				final short pitch = (short)(pb-8192);
				bank.pitchbend(channel, pitch);
				debug("MIDI Pitch-Bend - C%02d P%03d", channel+1, pitch);
			} break;
			}
		}
	}

	/**
	 * Advances all tracks by one tick. It returns true while at least one track is still running,
	 * and only then do tick and time advance.
	 */
	private boolean tick(MidiHandle bank)
	{
		boolean end = true;

		for(Track track : tracks)
			if(!track.ending)
			{
				// A delta of d means the next event runs d ticks later. While the countdown stays
				// positive, the track counts as unfinished and is skipped.
				if(track.wait > 0)
				{
					track.wait--;
					if(track.wait > 0)
					{
						end = false;
						continue;
					}
				}

				// Runs an event and then reads the next delta, looping while the delta is 0 so
				// that all events due in the same tick run together. At pos 0, only the first
				// delta is read.
				do {
					if(track.pos > 0)
					{
						process(track, bank);
						// A track that runs out of bytes without an end-of-track meta event is
						// still marked ended, so it stops taking part.
						if(!track.ending && track.pos >= track.size)
						{
							log("MIDI Spur #%d endete zu früh", track.trknum);
							track.ending = true;
						}

						if(track.ending)
							break;
					}
					track.wait = track.readVarLen();

				} while(track.wait <= 0);

				// Tracks that have ended are skipped above, so end stays true only if every track
				// still taking part ended during this tick.
				end &= track.ending;
			}


		if(!end)
		{
			tick++;
			time += ticktime;
		}
		return !end;
	}

	/**
	 * While playing, each tick returns ticktime*1000, using the tempo as it stands after that
	 * tick's events. When the tracks end, all notes are released. After that it returns 1000 while
	 * the chip still sounds, unless nowait is set. When idle, it returns -1 without repeat, or
	 * resets and starts over.
	 */
	public long process()
	{
		if(playing || (!nowait && chip.isPlaying()))
		{
			if(playing && tick(bank))
				return (long)ticktime * 1000;

			if(playing)
			{
				playing = false;
				if(bank != null)
					bank.alloff();
			}
		}
		else if(!repeat)
			return -1;
		else
			reset();

		return 1000;
	}

	public void setDebug(final boolean debug)
	{
		if(tracks != null)
			this.debug = debug;
	}
}
