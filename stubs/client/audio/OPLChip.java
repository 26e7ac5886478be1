/*
 * A plain stand-in for an OPL3 FM chip emulator, which is not rebuilt here. It keeps the members
 * the MIDI player uses (channels of four operator slots, the connection algorithms, keying,
 * levels) and renders the voices with simple FM synthesis: table waveforms, phase modulation
 * between the slots, feedback, an ADSR envelope in the chip's attenuation units (0 = loudest,
 * 511 = silent), tremolo and vibrato. It does not reproduce the chip's exact sound.
 */
package client.audio;

public class OPLChip
{
	public interface ModGen
	{
		int getModulation();
	}

	private static final ModGen ZERO = () -> 0;
	private static final int ATTACK = 0, DECAY = 1, SUSTAIN = 2, RELEASE = 3, OFF = 4;
	// Frequency multipliers of the chip, doubled (0 means one half).
	private static final int[] MULT = {1, 2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 20, 24, 24, 30, 30};
	private static final int[] KSL_ROM = {0, 32, 40, 45, 48, 51, 53, 55, 56, 58, 59, 60, 61, 62, 63, 64};
	private static final int[] KSL_SHIFT = {8, 1, 2, 0};
	private static final float[][] WAVES = new float[8][1024];
	// Amplitude for each attenuation step of 0.1875 dB.
	private static final float[] ATTN = new float[1024];

	static
	{
		for(int z = 0; z < 1024; z++)
		{
			double x = z / 1024.0;
			double sin = Math.sin(2.0 * Math.PI * x);
			boolean first = x < 0.5;
			WAVES[0][z] = (float)sin;
			WAVES[1][z] = first ? (float)sin : 0.0f;
			WAVES[2][z] = (float)Math.abs(sin);
			WAVES[3][z] = (z & 0x100) == 0 ? (float)Math.abs(sin) : 0.0f;
			WAVES[4][z] = first ? (float)Math.sin(4.0 * Math.PI * x) : 0.0f;
			WAVES[5][z] = first ? (float)Math.abs(Math.sin(4.0 * Math.PI * x)) : 0.0f;
			WAVES[6][z] = first ? 1.0f : -1.0f;
			WAVES[7][z] = first ? (float)Math.pow(2.0, -32.0 * x) : -(float)Math.pow(2.0, -32.0 * (1.0 - x));
			ATTN[z] = (float)Math.pow(10.0, -(double)z * 0.1875 / 20.0);
		}
	}

	public class OPLSlot implements ModGen
	{
		public boolean key;
		public int eg_rout = 511;

		private boolean tremolo, vibrato, sustaining, ksr;
		private int mult = 1, ksl, level, attack, decay, sustain, release, waveform, offset, detune, fixed = -1, note, pitch;
		private ModGen mod = ZERO;
		private int feedback;
		private int stage = OFF;
		private double eg = 511.0, phase, step, attackRate, decayStep, releaseStep;
		private int kslAtt;
		private int out, prev;

		public int getModulation()
		{
			return this.out;
		}

		public void setFlags(boolean tremolo, boolean vibrato, boolean sustaining, boolean ksr)
		{
			this.tremolo = tremolo;
			this.vibrato = vibrato;
			this.sustaining = sustaining;
			this.ksr = ksr;
			this.update();
		}

		public void setMultiplier(int mult)
		{
			this.mult = mult & 0x0F;
			this.update();
		}

		public void setKSL(int ksl)
		{
			this.ksl = ksl & 0x03;
			this.update();
		}

		public void setLevel(int level)
		{
			this.level = level & 0x3F;
		}

		public void setEnvelope(int attack, int decay, int sustain, int release)
		{
			this.attack = attack & 0x0F;
			this.decay = decay & 0x0F;
			this.sustain = sustain & 0x0F;
			this.release = release & 0x0F;
			this.update();
		}

		public void setWaveform(int waveform)
		{
			this.waveform = waveform & 0x07;
		}

		/**
		 * Transpose in semitones.
		 */
		public void setOffset(int offset)
		{
			this.offset = offset;
			this.update();
		}

		/**
		 * Fine tune in 1/64 semitones.
		 */
		public void setDetune(int detune)
		{
			this.detune = detune;
			this.update();
		}

		/**
		 * A fixed note (drum) that is played whatever note is keyed, or -1.
		 */
		public void setFixed(int fixed)
		{
			this.fixed = fixed;
			this.update();
		}

		public void setNote(int note)
		{
			this.note = note;
			this.update();
		}

		/**
		 * Pitch bend in 1/10000 semitones.
		 */
		public void setPitch(int pitch)
		{
			this.pitch = pitch;
			this.update();
		}

		private void update()
		{
			double note = (this.fixed >= 0 ? this.fixed : this.note) + this.offset + this.pitch / 10000.0 + this.detune / 64.0;
			double freq = 440.0 * Math.pow(2.0, (note - 69.0) / 12.0);
			this.step = freq * MULT[this.mult] * 0.5 / OPLChip.this.samplerate;
			// Block and frequency number as the chip would hold them, for key scaling.
			int block = 0;
			int fnum = (int)(freq * 1048576.0 / 49716.0);
			while(fnum >= 1024 && block < 7)
			{
				fnum >>= 1;
				++block;
			}
			fnum = Math.min(fnum, 1023);
			int ksl = (KSL_ROM[fnum >> 6] << 2) - ((8 - block) << 5);
			this.kslAtt = ksl < 0 ? 0 : ksl >> KSL_SHIFT[this.ksl];
			int rof = (block << 1) | ((fnum >> (OPLChip.this.nts != 0 ? 8 : 9)) & 1);
			if(!this.ksr)
				rof >>= 2;
			// Times for the full range of 96 dB, halved every 4 rate steps.
			int rate = this.attack == 0 ? 0 : Math.min(63, this.attack * 4 + rof);
			this.attackRate = rate == 0 ? 0.0 : (rate >= 60 ? 1.0 : 1.0 - Math.pow(512.0, -1.0 / this.time(2.826, rate)));
			rate = this.decay == 0 ? 0 : Math.min(63, this.decay * 4 + rof);
			this.decayStep = rate == 0 ? 0.0 : 511.0 / this.time(39.28, rate);
			rate = this.release == 0 ? 0 : Math.min(63, this.release * 4 + rof);
			this.releaseStep = rate == 0 ? 0.0 : 511.0 / this.time(39.28, rate);
		}

		private double time(double seconds, int rate)
		{
			return Math.max(1.0, seconds * Math.pow(2.0, -(double)(rate - 4) / 4.0) * OPLChip.this.samplerate);
		}

		private void keyOn()
		{
			this.key = true;
			this.phase = 0.0;
			this.stage = ATTACK;
		}

		private void keyOff()
		{
			this.key = false;
			if(this.stage != OFF)
				this.stage = RELEASE;
		}

		private void silence()
		{
			this.key = false;
			this.stage = OFF;
			this.eg = 511.0;
			this.eg_rout = 511;
			this.out = this.prev = 0;
		}

		private void envelope()
		{
			double sl = this.sustain == 15 ? 496.0 : this.sustain << 4;
			switch(this.stage)
			{
			case ATTACK:
				this.eg -= (this.eg + 1.0) * this.attackRate;
				if(this.eg <= 0.0)
				{
					this.eg = 0.0;
					this.stage = DECAY;
				}
				break;
			case DECAY:
				this.eg += this.decayStep;
				if(this.eg >= sl)
				{
					this.eg = sl;
					this.stage = SUSTAIN;
				}
				break;
			case SUSTAIN:
				// Without the sustaining flag the sound dies away while the key is still held.
				if(!this.sustaining)
					this.eg += this.releaseStep;
				break;
			case RELEASE:
				this.eg += this.releaseStep;
				break;
			}
			if(this.eg >= 511.0)
			{
				this.eg = 511.0;
				if(this.stage != ATTACK)
					this.stage = OFF;
			}
			this.eg_rout = (int)this.eg;
		}

		private void generate(double vib, int trem)
		{
			this.envelope();
			if(this.stage == OFF)
			{
				this.out = this.prev = 0;
				return;
			}
			this.phase += this.vibrato ? this.step * vib : this.step;
			this.phase -= (int)this.phase;
			int mod = this.feedback == 0 ? this.mod.getModulation() : (this.out + this.prev) >> (9 - this.feedback);
			int att = this.eg_rout + (this.level << 2) + this.kslAtt + (this.tremolo ? trem : 0);
			this.prev = this.out;
			this.out = att >= ATTN.length ? 0 : (int)(WAVES[this.waveform][((int)(this.phase * 1024.0) + mod) & 1023] * 4095.0f * ATTN[att]);
		}
	}

	public class OPLChannel
	{
		public final OPLSlot[] slots = new OPLSlot[4];
		public final ModGen[] out = new ModGen[4];
		public final int[] level = new int[2];

		private int ops = 2;

		private OPLChannel()
		{
			for(int z = 0; z < this.slots.length; z++)
				this.slots[z] = new OPLSlot();
			this.setAlgo(0, 0, 0);
		}

		/**
		 * 0 and 1: two slots, FM or both to the output; 4 to 7: four slots in the chip's four
		 * connections; 8 to 11: two two-slot voices, bit 0 and bit 1 choosing FM or output for each.
		 */
		public void setAlgo(int algo, int feedback1, int feedback2)
		{
			OPLSlot[] s = this.slots;
			ModGen[] out;
			for(OPLSlot slot : s)
			{
				slot.mod = ZERO;
				slot.feedback = 0;
			}
			s[0].feedback = feedback1 & 0x07;
			if(algo >= 8)
			{
				s[2].feedback = feedback2 & 0x07;
				if((algo & 1) == 0)
					s[1].mod = s[0];
				if((algo & 2) == 0)
					s[3].mod = s[2];
				out = (algo & 3) == 0 ? new ModGen[] {s[1], s[3]} : ((algo & 3) == 1 ? new ModGen[] {s[0], s[1], s[3]} : ((algo & 3) == 2 ? new ModGen[] {s[1], s[2], s[3]} : s));
				this.ops = 4;
			}
			else if(algo >= 4)
			{
				switch(algo & 3)
				{
				case 0:
					s[1].mod = s[0];
					s[2].mod = s[1];
					s[3].mod = s[2];
					out = new ModGen[] {s[3]};
					break;
				case 1:
					s[1].mod = s[0];
					s[3].mod = s[2];
					out = new ModGen[] {s[1], s[3]};
					break;
				case 2:
					s[2].mod = s[1];
					s[3].mod = s[2];
					out = new ModGen[] {s[0], s[3]};
					break;
				default:
					s[2].mod = s[1];
					out = new ModGen[] {s[0], s[2], s[3]};
					break;
				}
				this.ops = 4;
			}
			else
			{
				if((algo & 1) == 0)
					s[1].mod = s[0];
				out = (algo & 1) == 0 ? new ModGen[] {s[1]} : new ModGen[] {s[0], s[1]};
				this.ops = 2;
			}
			for(int z = 0; z < this.out.length; z++)
				this.out[z] = z < out.length ? out[z] : ZERO;
		}

		/**
		 * Velocity and volume 0 to 127, pan -64 (left) to 63 (right); the levels are 65536 for
		 * full output.
		 */
		public void setLevel(int velocity, int volume, int pan)
		{
			double gain = OPLChip.this.velocity(velocity / 127.0) * volume / 127.0;
			this.level[0] = (int)(65536.0 * gain * Math.min(1.0, (64 - pan) / 64.0));
			this.level[1] = (int)(65536.0 * gain * Math.min(1.0, (64 + pan) / 64.0));
		}

		/**
		 * Keys the slots of the current algorithm on, or all of them off.
		 */
		public void key(boolean on)
		{
			for(int z = 0; z < this.slots.length; z++)
			{
				if(!on)
					this.slots[z].keyOff();
				else if(z < this.ops)
					this.slots[z].keyOn();
				else
					this.slots[z].silence();
			}
		}

		private boolean isPlaying()
		{
			for(OPLSlot slot : this.slots)
				if(slot.stage != OFF)
					return true;
			return false;
		}
	}

	public final OPLChannel[] channel;

	private final int samplerate;
	private final int velofunc;
	private final int nts;
	private final boolean deeptrem;
	private final boolean deepvib;
	private double lfo;

	/**
	 * velofunc shapes the velocity: 0 ignores it, n > 0 gives (v/127)^n, n < 0 gives 1 - (1 -
	 * v/127)^-n. nts picks the frequency bit used for key scaling, deeptrem and deepvib the deeper
	 * tremolo (4.8 dB instead of 1 dB) and vibrato (14 instead of 7 cents).
	 */
	public OPLChip(int samplerate, int voices, int velofunc, int nts, boolean deeptrem, boolean deepvib)
	{
		this.samplerate = samplerate;
		this.velofunc = velofunc;
		this.nts = nts;
		this.deeptrem = deeptrem;
		this.deepvib = deepvib;
		this.channel = new OPLChannel[voices];
		for(int z = 0; z < voices; z++)
			this.channel[z] = new OPLChannel();
	}

	private double velocity(double velocity)
	{
		return this.velofunc == 0 ? 1.0 : (this.velofunc > 0 ? Math.pow(velocity, this.velofunc) : 1.0 - Math.pow(1.0 - velocity, -this.velofunc));
	}

	public void reset()
	{
		this.lfo = 0.0;
		for(OPLChannel chn : this.channel)
			for(OPLSlot slot : chn.slots)
				slot.silence();
	}

	public boolean isPlaying()
	{
		for(OPLChannel chn : this.channel)
			if(chn.isPlaying())
				return true;
		return false;
	}

	/**
	 * Renders the next stereo sample into buf[0] (left) and buf[1] (right).
	 */
	public void generate(short[] buf)
	{
		this.lfo += 1.0 / this.samplerate;
		double vib = Math.pow(2.0, (this.deepvib ? 14.0 : 7.0) * Math.sin(2.0 * Math.PI * 6.07 * this.lfo) / 1200.0);
		int trem = (int)((this.deeptrem ? 4.8 : 1.0) / 0.1875 * (0.5 + 0.5 * Math.sin(2.0 * Math.PI * 3.7 * this.lfo)));
		int left = 0;
		int right = 0;
		for(OPLChannel chn : this.channel)
		{
			if(!chn.isPlaying())
				continue;
			for(OPLSlot slot : chn.slots)
				slot.generate(vib, trem);
			int accm = 0;
			for(ModGen mod : chn.out)
				accm += mod.getModulation();
			left += accm * chn.level[0] >> 16;
			right += accm * chn.level[1] >> 16;
		}
		buf[0] = (short)Math.max(-32768, Math.min(32767, left));
		buf[1] = (short)Math.max(-32768, Math.min(32767, right));
	}
}
