package common.assets;

/**
 * One FM operator of an instrument, as read from a bank file. Offset is the note transpose in
 * semitones and detune a fine pitch shift.
 */
public class Operator {
	public final int mult;
	public final int level;
	public final int waveform;
	public final int attack;
	public final int decay;
	public final int sustain;
	public final int release;
	public final boolean tremolo;
	public final boolean vibrato;
	public final boolean sustaining;
	public final boolean ksr;
	public final int ksl;
	public final int offset;
	public final int detune;

	public Operator(int mult, int level, int waveform, int attack, int decay, int sustain, int release, boolean tremolo, boolean vibrato,
			boolean sustaining, boolean ksr, int ksl, int offset, int detune) {
		this.mult = mult;
		this.level = level;
		this.waveform = waveform;
		this.attack = attack;
		this.decay = decay;
		this.sustain = sustain;
		this.release = release;
		this.tremolo = tremolo;
		this.vibrato = vibrato;
		this.sustaining = sustaining;
		this.ksr = ksr;
		this.ksl = ksl;
		this.offset = offset;
		this.detune = detune;
	}
}
