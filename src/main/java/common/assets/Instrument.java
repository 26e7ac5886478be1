package common.assets;

/**
 * An FM instrument of a MIDI bank: 2 or 4 operators, the feedback of both voices and the
 * connection algorithm. A fixed instrument (drum) always plays the note percnum.
 */
public class Instrument {
	public final int feedback1;
	public final int feedback2;
	public final int algo;
	public final Operator[] ops;
	public boolean fixed;
	public int percnum;
	public String name;

	/**
	 * An empty slot without operators, which plays nothing.
	 */
	public Instrument() {
		this(0, 0, 0, new Operator[0]);
	}

	public Instrument(int feedback1, int feedback2, int algo, Operator[] ops) {
		this.feedback1 = feedback1;
		this.feedback2 = feedback2;
		this.algo = algo;
		this.ops = ops;
	}

	public void setFixed(int percnum) {
		this.fixed = true;
		this.percnum = percnum;
	}

	public void setName(String name) {
		this.name = name;
	}
}
