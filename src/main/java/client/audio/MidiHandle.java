/*
 * Maps MIDI channel events onto a fixed pool of OPL voices that all 16 channels share. Each
 * Channel holds up to 64 keys, and notes[] maps a MIDI note to its key slot, with -1 meaning free.
 * A key may point at a Voice. noteon goes through pressKey to getVoice, which picks an instrument,
 * programs the OPL channel's operators and keys it on. releaseKey frees the key and its voice.
 * Voices are handed out round-robin from index, and used counts how many are sounding. When every
 * voice is busy, keep makes new notes silent; otherwise the voice at index is taken over.
 */
package client.audio;

import common.assets.Instrument;
import common.assets.Operator;

import java.util.Arrays;

public class MidiHandle
{
	public class Channel
	{
		final Key[] keys = new Key[BANK_MAX];
		final int[] notes = new int[128];
		/**
		 * pbank holds bank select MSB in bits 7–13 and LSB in bits 0–6. A value of 128 selects the
		 * drum lookup, and MSB 1 with LSB 0 also gives 128.
		 */
		int keyindex, active, pbank, pan, volume, pitch, program;

		Channel(final boolean drum)
		{
			Arrays.fill(notes, -1);
			volume = 127;
			pbank = (drum ? 128 : 0);
			for(int z = 0; z < keys.length; ++z)
				keys[z] = new Key();
		}
	}

	public class Key
	{
		/**
		 * A velocity of 0 marks the key slot as free.
		 */
		int velocity;
		Voice voice;
	}

	public class Voice
	{
		final OPLChip.OPLChannel opl;
		Channel channel;
		/**
		 * A note of -1 marks the voice as idle.
		 */
		int note = -1;

		Voice(final OPLChip.OPLChannel opl)
		{
			this.opl = opl;
		}
	}

	private static final int BANK_MAX = 64;

	public final Channel[] channels = new Channel[16];
	public final Voice[] voices;
	public final Instrument[] instruments;
	public int index, used;
	public final boolean keep, useunkn, percsw, percussion[];
	public final int pbrange;

	public MidiHandle(final OPLChip chip, Instrument[] instr,
		final boolean keep, final boolean useunkn, final boolean percsw,
			final int pbrange, final int[] percussion)
	{
		this.keep = keep;
		this.useunkn = useunkn;
		this.percsw = percsw;
		this.pbrange = pbrange;
		this.percussion = new boolean[16];
		// Percussion channels are given 1-based, and out-of-range numbers are ignored.
		for(int ch : percussion)
			if(ch >= 1 && ch <= this.percussion.length)
				this.percussion[ch-1] = true;
		instruments = instr;
		voices = new Voice[chip.channel.length];
		reset(chip);
	}

	public void reset(final OPLChip chip)
	{
		index = 0;
		used = 0;
		for(int z = 0; z < channels.length; ++z)
			channels[z] = new Channel(percussion[z]);
		for(int z = 0; z < voices.length; ++z)
			voices[z] = new Voice(chip.channel[z]);
	}

	private void releaseVoice(final Channel ch, final Voice voice)
	{
		// Releasing an idle voice does nothing, so used is decremented once per sounding voice.
		if(voice.note == -1)
			return;
		voice.opl.key(false);
		voice.note = -1;
		--used;
	}

	private Voice releaseKey(final Channel ch, final int note)
	{
		if(ch.active == 0)
			return null;
		if(ch.notes[note] == -1)
			return null;
		Key key = ch.keys[ch.notes[note]];
		ch.notes[note] = -1;
		--ch.active;
		if(key.voice != null)
			releaseVoice(ch, key.voice);
		key.velocity = 0;
		return key.voice;
	}

	private Voice getVoice(final Channel ch, final int note, final int velocity)
	{
		final boolean useunkn = this.useunkn, keep = this.keep;
		final Instrument[] instruments = this.instruments;
		final Instrument instr;
		// The drum bank indexes instruments by 128+note, so the array needs up to 256 entries. A
		// melodic bank other than 0 gives a null voice unless useunkn is set.
		if(ch.pbank == 128)
			instr = instruments[128+note];
		else
		{
			if(ch.pbank != 0 && !useunkn)
				return null;
			instr = instruments[ch.program];
		}
		if(instr.ops.length == 0)
			return null;

		// When the pool is full and keep is off, the key that owns the voice at index is released,
		// which frees that voice and lowers used.
		if(used == voices.length)
		{
			if(keep)
				return null;
			releaseKey(voices[index].channel, voices[index].note);
		}

		final int vi = index;
		// Searches forward from index, wrapping around, for an idle voice.
		while(voices[index].note != -1)
		{
			if((++index) >= voices.length)
				index = 0;
			if(vi == index)
			{
				if(keep)
					return null;
				releaseKey(voices[index].channel, voices[index].note);
				break;
			}
		}

		final Voice voice = voices[index];
		if((++index) >= voices.length)
			index = 0;

		voice.channel = ch;
		voice.note = note;
		voice.opl.setAlgo(instr.algo, instr.feedback1, instr.feedback2);
		voice.opl.setLevel(velocity, ch.volume, ch.pan);

		// Operator o programs slot o, so the OPL channel must have at least as many slots as the
		// instrument has operators.
		for(int o = 0; o < instr.ops.length; ++o)
		{
			final Operator op = instr.ops[o];
			OPLChip.OPLSlot slot = voice.opl.slots[o];
			slot.setFlags(op.tremolo, op.vibrato, op.sustaining, op.ksr);
			slot.setMultiplier(op.mult);
			slot.setKSL(op.ksl);
			slot.setLevel(op.level);
			slot.setEnvelope(op.attack, op.decay, op.sustain, op.release);
			slot.setWaveform(op.waveform);
			slot.setOffset(op.offset);
			slot.setDetune(op.detune);
			// Fixed-pitch instruments pass percnum; all others pass -1.
			slot.setFixed(instr.fixed ? instr.percnum : -1);
			slot.setNote(note);
			slot.setPitch(ch.pitch);
		}

		voice.opl.key(true);
		++used;
		return voice;
	}

	private Voice pressKey(final Channel ch, final int note, final int velocity)
	{
		// Pressing a note that is already held releases it first.
		if(ch.notes[note] != -1)
			releaseKey(ch, note);
		if(ch.active == BANK_MAX)
			return null;

		final int ki = ch.keyindex;
		do {
			if(ch.keys[ch.keyindex].velocity == 0)
			{
				Voice voice = getVoice(ch, note, velocity);
				// The key is recorded even when getVoice returned null, so a later note-off still
				// brings active back down.
				ch.notes[note] = ch.keyindex;
				++ch.active;
				Key key = ch.keys[ch.keyindex];
				key.velocity = velocity;
				key.voice = voice;
				return voice;
			}
			if((++ch.keyindex) == BANK_MAX)
				ch.keyindex = 0;

		} while(ki != ch.keyindex);
		return null;
	}

	private void notesoff(final Channel ch)
	{
		int h;
		// Stops early once no keys remain active.
		for(h = 0; h < ch.notes.length && ch.active > 0; ++h)
			releaseKey(ch, h);
	}

	private void levelupdate(final Channel ch)
	{
		int h, done;
		// Counts only keys that have a voice, so the scan may walk all 64 slots when some held
		// keys are silent.
		for(h = 0, done = 0;
			h < BANK_MAX && done < ch.active; ++h)
		{
			Key key = ch.keys[h];
			if(key.velocity != 0 && key.voice != null)
			{
				key.voice.opl.setLevel(key.velocity, ch.volume, ch.pan);
				done++;
			}
		}
	}

	private void frequpdate(final Channel ch)
	{
		int h, done;
		for(h = 0, done = 0;
			h < BANK_MAX && done < ch.active; ++h)
		{
			Key key = ch.keys[h];
			if(key.velocity != 0 && key.voice != null)
			{
				for(OPLChip.OPLSlot slot : key.voice.opl.slots)
					slot.setPitch(ch.pitch);
				done++;
			}
		}
	}

	public void noteon(int channel, int note, int velocity)
	{
		final Channel ch = channels[channel];
		pressKey(ch, note, velocity);
	}

	public void noteoff(int channel, int note, int velocity)
	{
		final Channel ch = channels[channel];
		releaseKey(ch, note);
	}

	public void progchange(int channel, int program)
	{
		final Channel ch = channels[channel];
		ch.program = program;
		notesoff(ch);
	}

	public void pitchbend(int channel, int pitch)
	{
		final int pbrange = this.pbrange;
		final Channel ch = channels[channel];
		// Scales -8192..8191 to pitch/8191*pbrange*10000. For example, with pbrange 2, a full
		// upward bend gives 20000 and a full downward bend gives -20002.
		ch.pitch = (int)((double)pitch/8191.0*(double)pbrange*10000.0);
		frequpdate(ch);
	}

	public void control(int channel, int control, int value)
	{
		final boolean percsw = this.percsw;
		final boolean[] percussion = this.percussion;
		final Channel ch = channels[channel];
		switch(control)
		{
		case 0:
			// Bank select is ignored on percussion channels unless percsw is set. Either way, the
			// channel's notes are released.
			if(percsw || !percussion[channel])
			{
				ch.pbank &= 0x7F;
				ch.pbank |= ((value << 7)&0x3F80);
			}
			notesoff(ch);
			break;
		case 7:
			ch.volume = value;
			levelupdate(ch);
			break;
		case 10:
			// Pan is centred at 64, giving -64..63.
			ch.pan = value-64;
			levelupdate(ch);
			break;
		case 32:
			if(percsw || !percussion[channel])
			{
				ch.pbank &= 0x3F80;
				ch.pbank |= (value&0x7F);
			}
			notesoff(ch);
			break;
		// Controller reset restores the default bank, full volume and centre pan. Other controller
		// numbers are ignored.
		case 121:
			ch.pbank = percussion[channel] ? (128) : (0);
			ch.volume = 127;
			ch.pan = 0;
			notesoff(ch);
			levelupdate(ch);
			break;
		case 123:
			notesoff(ch);
			break;
		}
	}

	public void alloff()
	{
		for(int h = 0; h < 16; ++h)
			notesoff(channels[h]);
	}
}
