/*
 * Declares a closed set of MIDI instrument banks as static constants. Each maps a bank name and
 * file extension to a melodic bank path and an optional percussion bank path under banks/. The
 * name and display text go to the Enumeration superclass, and VALUES is filled from
 * values(MidiBank.class) after all constants exist.
 */
package server.init;

import common.util.Enumeration;

public class MidiBank extends Enumeration<MidiBank> {
	/**
	 * Three-argument constants have no percussion bank, so DMX_DMX gets melodic
	 * "banks/dmx_dmx.op2" and percussion null.
	 */
	public static final MidiBank DMX_DMX       = new MidiBank("dmx_dmx",        "op2",    "DMX"        );
	public static final MidiBank DMX_DOOM1     = new MidiBank("dmx_doom1",      "op2",    "DMX DOOM I" );
	public static final MidiBank DMX_DOOM2     = new MidiBank("dmx_doom2",      "op2",    "DMX DOOM II");
	public static final MidiBank DMX_RAPTOR    = new MidiBank("dmx_raptor",     "op2",    "DMX Raptor" );
	public static final MidiBank DMX_STRIFE    = new MidiBank("dmx_strife",     "op2",    "DMX Strife" );
	public static final MidiBank WOLFINSTEIN   = new MidiBank("wolfinstein",    "op2",    "Wolfenstein");
	/**
	 * Four-argument constants name a separate percussion bank that shares the extension, so STD_O3
	 * gets "banks/std_o3.o3" and "banks/std_drums_o3.o3".
	 */
	public static final MidiBank STD_O3        = new MidiBank("std_o3",         "std_drums_o3", "o3",    "SB3");
	public static final MidiBank STD_SB        = new MidiBank("std_sb",         "std_drums_sb", "sb",    "SB" );
	public static final MidiBank HMI_144       = new MidiBank("hmi_144",        "hmi_drums_144", "bnk",  "HMI-144");
	public static final MidiBank CYBERPUCK     = new MidiBank("cyberpuck",      "tmb",    "Cyberpuck");
	public static final MidiBank D3DTIMBR      = new MidiBank("d3dtimbr",       "tmb",    "D3D");
	public static final MidiBank D3DTIMBR_MOD  = new MidiBank("d3dtimbr_mod",   "tmb",    "D3D Mod");
	public static final MidiBank GMOCONEL      = new MidiBank("gmoconel",       "tmb",    "GMOConel");
	public static final MidiBank GMOPL_MOD     = new MidiBank("gmopl_mod",      "tmb",    "GM Mod");
	public static final MidiBank SWTIMBR       = new MidiBank("swtimbr",        "tmb",    "SWTimbr");
	public static final MidiBank TMB_DEFAULT   = new MidiBank("tmb_default",    "tmb",    "TMB");
	public static final MidiBank WALLENCE      = new MidiBank("wallence",       "tmb",    "Wallence");
	public static final MidiBank FAT2          = new MidiBank("fat2",           "op3",    "FatMan 2OP");
	public static final MidiBank FAT4          = new MidiBank("fat4",           "op3",    "FatMan 4OP");
	public static final MidiBank OP2X2         = new MidiBank("op2x2",          "op3",    "2x2OP");
	public static final MidiBank WALLACE       = new MidiBank("wallace",        "op3",    "Wallace");
	public static final MidiBank EARTHSIEG     = new MidiBank("earthsieg",      "ad",     "Earthsieg");
	public static final MidiBank WARCRAFT      = new MidiBank("warcraft",       "ad",     "Warcraft");
	public static final MidiBank NEMESIS       = new MidiBank("nemesis",        "opl",    "Nemesis");

	/**
	 * Static fields initialize in textual order, so VALUES must stay below every constant; moved
	 * above them, it would run while they are still null.
	 */
	public static final MidiBank[] VALUES = values(MidiBank.class);



	/**
	 * Relative path "banks/<name>.<extension>", set for every bank.
	 */
	public final String melodic;
	/**
	 * Null for banks created without a percussion name, so callers must check it before loading.
	 */
	public final String percussion;

	/**
	 * Creates a new MidiBank with the given values
	 *
	 * @param name - The MidiBank's Name
	 * @param percussion - The MidiBank's Percussion Bank Name, or null
	 * @param extension - The MidiBank's File Extension
	 * @param display - The MidiBank's Display-Name
	 */
	private MidiBank(String name, String percussion, String extension, String display) {
		super(name, display);

		this.melodic = "banks/" + name + "." + extension;
		// The percussion file takes the same extension as the melodic one, so a bank cannot mix
		// formats.
		this.percussion = (percussion == null) ? null : "banks/" + percussion + "." + extension;
	}
	// Shortcut Constructor that does not set the percussion value.
	private MidiBank(String name, String extension, String display) {
		this(name, null, extension, display);
	}

	@Override
	public String toString() {
		// Returns the name field inherited from Enumeration, not this class's display text.
		return this.name;
	}
}
