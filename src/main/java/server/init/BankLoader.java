/*
 * Reads FM synthesizer instrument banks in several binary formats from classpath resources and
 * serializes them into a packet buffer. loadBanks walks MidiBank.VALUES, and for each entry
 * readBank loads the melodic file and optionally a separate percussion file whose upper 128 slots
 * replace those of the first. bnk_read_bank picks a format reader by file extension; each reader
 * validates size and header through bnk_read_mhbank, then decodes fixed-layout records into
 * Operator and Instrument objects. A successfully read bank is a 256-slot array in which slots 0
 * to 127 hold melodic programs and 128 to 255 percussion, and writeBank relies on all 256 slots
 * being filled. Any read failure is logged and yields null, which loadBanks replaces with a bank
 * of default instruments.
 */
package server.init;

import common.assets.Instrument;
import common.assets.Operator;
import common.log.Log;
import common.network.PacketBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import server.packet.RPacketRegistry;

/**
 * Holds only static decoders; being abstract it cannot be instantiated directly.
 */
public abstract class BankLoader {
	
	/**
	 * Validates a raw file and returns its payload: the length must be at least the header length
	 * plus minsize, and the header bytes must match exactly. The remainder after the header is cut
	 * to maxsize when maxsize is positive. For example, an 11908-byte file with an 8-byte header
	 * and size 11900 yields a new 11900-byte array starting at byte 8. A short file or header
	 * mismatch is logged and returns null.
	 */
	private static byte[] bnk_read_mhbank(byte[] raw, String filename, int minsize, int maxsize, byte[] hdr) {
		int size = raw.length;
		if(size < (hdr == null ? 0 : hdr.length) + minsize) {
			Log.SOUND.error("Fehler beim Lesen von Bank-Datei '%s': Datei zu klein", filename);
			return null;
		}
		if(hdr != null) {
			if(!Arrays.equals(raw, 0, hdr.length, hdr, 0, hdr.length)) {
				Log.SOUND.error("Fehler beim Lesen von Bank-Datei '%s': Fehlerhafter Dateiheader oder falscher Dateityp", filename);
				return null;
			}
			size -= hdr.length;
		}
		// Trailing bytes beyond maxsize are dropped rather than rejected; a maxsize of zero or
		// less leaves the length unbounded.
		size = maxsize > 0 && size > maxsize ? maxsize : size;
		// Without a header and without truncation the input array itself is returned, not a copy,
		// so the result may share storage with raw.
		if(size != raw.length) {
			byte[] data = new byte[size];
			System.arraycopy(raw, hdr == null ? 0 : hdr.length, data, 0, data.length);
			return data;
		}
		return raw;
	}
	
	private static byte[] bnk_read_mbank(byte[] raw, String filename, int minsize, int maxsize) {
		return bnk_read_mhbank(raw, filename, minsize, maxsize, null);
	}
	
	/**
	 * Minimum and maximum are the same, so longer payloads are truncated and shorter ones
	 * rejected.
	 */
	private static byte[] bnk_read_hbank(byte[] raw, String filename, int size, byte[] hdr) {
		return bnk_read_mhbank(raw, filename, size, size, hdr);
	}

	/**
	 * Headerless: requires at least size bytes and keeps only the first size.
	 */
	private static byte[] bnk_read_sbank(byte[] raw, String filename, int size) {
		return bnk_read_mhbank(raw, filename, size, size, null);
	}

	/**
	 * Reads an unsigned 16-bit little-endian value: the first pass takes the byte at offset+1 and
	 * shifts it up by 8, and the second ORs in the byte at offset without shifting. Bytes 0x34,
	 * 0x12 give 0x1234. The char result lies in 0..65535; dmx_read_instr casts it to short when it
	 * needs a signed value.
	 */
	private static char dmx_read_uint16(byte[] data, int offset) {
		int h;
		char value = 0;
		for(h = 0; h < 2; h++) {
			value |= (char) (data[offset + 1 - h] & 0xFF);
			value <<= h < 1 ? 8 : 0;
		}
		return value;
	}
	
	/**
	 * Decodes one 36-byte record: 4 bytes of flags, second-voice detune and percussion note, then
	 * one or two 16-byte voice blocks. Each voice block holds two 7-byte operator groups; byte 6
	 * of the first group carries feedback and connection, and bytes 14 and 15 a signed transpose.
	 * Drums are marked fixed even without flag bit 0.
	 */
	private static Instrument dmx_read_instr(byte[] data, int offset, boolean drum) {
		boolean fixed = (data[offset + 0] & 0x01) != 0 || drum;
		boolean op2x2 = (data[offset + 0] & 0x04) != 0;
		// Stored with a bias of 128, so byte 0x80 means no detune and 0x7E means -2.
		int ch2detune = (data[offset + 2] & 0xFF) - 128;
		int percnum = data[offset + 3] & 0x7F;
		offset += 4;
		int ch, op;
		Operator[] ops = new Operator[op2x2 ? 4 : 2];
		int[] fb = new int[2];
		// Two-voice instruments start at 8 and get one bit per voice from its connection bit, so
		// connections 1 and 0 give 8|1 = 9; single-voice instruments end up 0 or 1.
		int algo = op2x2 ? 8 : 0;
		for(ch = 0; ch < (op2x2 ? 2 : 1); ch++) {
			// Signed transpose plus 12, so a stored -12 becomes 0; it is read per voice and shared
			// by both operators of that voice.
			int transpose = (short) dmx_read_uint16(data, offset + 14) + 12; 
			for(op = 0; op < 2; op++) {
				boolean tremolo = (data[offset + op * 7 + 0] & 0x80) != 0;
				boolean vibrato = (data[offset + op * 7 + 0] & 0x40) != 0;
				boolean sustaining = (data[offset + op * 7 + 0] & 0x20) != 0;
				boolean ksr = (data[offset + op * 7 + 0] & 0x10) != 0;
				int mult = data[offset + op * 7 + 0] & 0x0F;
				int attack = ((data[offset + op * 7 + 1] & 0xFF) >> 4) & 0x0F;
				int decay = data[offset + op * 7 + 1] & 0x0F;
				int sustain = ((data[offset + op * 7 + 2] & 0xFF) >> 4) & 0x0F;
				int release = data[offset + op * 7 + 2] & 0x0F;
				int waveform = data[offset + op * 7 + 3] & 0x07;
				int ksl = ((data[offset + op * 7 + 4] & 0xFF) >> 6) & 0x03;
				int level = data[offset + op * 7 + 5] & 0x3F;
				// Only the second voice's operators carry the detune.
				int detune = ch == 1 ? ch2detune : 0;
				ops[ch * 2 + op] = new Operator(mult, level, waveform,
						attack, decay, sustain, release, tremolo,
						vibrato, sustaining, ksr, ksl, transpose, detune);
			}
			fb[ch] = (data[offset + 6] >> 1) & 0x07;
			algo |= (data[offset + 6] & 0x01) != 0 ? 1 << ch : 0;
			// The caller steps by 36 on its own, so this advance only matters for reaching the
			// second voice.
			offset += 16;
		}
		Instrument ins = new Instrument(fb[0], fb[1], algo, ops);
		if(fixed)
			ins.setFixed(percnum);
		return ins;
	}
	
	/**
	 * The payload after the 8-byte header is 175 instrument records of 36 bytes followed by 175
	 * names of 32 bytes, 11900 bytes in all.
	 */
	private static Instrument[] dmx_read_bank(byte[] raw, String filename) {
		byte[] data = bnk_read_hbank(raw, filename, 35 * 34 * 10, "#OPL_II#".getBytes());
		if(data == null)
			return null;
		// Slots the file does not cover (128 to 162 and 210 to 255) keep default instruments, so
		// every entry is non-null.
		Instrument[] instr = new Instrument[256];
		for(int i = 0; i < instr.length; i++)
			instr[i] = new Instrument();
		int offset = 0;
		for(int i = 0; i < 175; i++) {
			// The first 128 records fill melodic slots 0 to 127; the remaining 47 are drums
			// shifted by 35, so record 128 lands in slot 163 and record 174 in slot 209.
			instr[i < 128 ? i : i + 35] = dmx_read_instr(data, offset, i >= 128);
			offset += 36;
		}
		// Names use the same slot mapping and order as the records, so both loops must stay
		// aligned.
		for(int len, i = 0; i < 175; i++) {
			Instrument ins = instr[i < 128 ? i : i + 35];
			// Name length stops at the first zero byte or at 32, whichever comes first.
			for(len = 0; len < 32 && data[offset + len] != 0; len++);
			ins.setName(new String(data, offset, len).trim());
			offset += 32;
		}
		return instr;
	}
	
	/**
	 * Decodes one 13-byte record where the two operators' values are interleaved in byte pairs:
	 * flags at 0 and 1, scaling and level at 2 and 3, attack and decay at 4 and 5, sustain and
	 * release at 6 and 7, waveform at 8 and 9. Byte 10 is feedback and connection; byte 11 is a
	 * signed transpose for melodic entries or the percussion note for drums, whose transpose is 0.
	 */
	private static Instrument tmb_read_instr(byte[] data, int offset, boolean drum) {
		int op, transpose = drum ? 0 : data[offset + 11];
		Operator[] ops = new Operator[2];
		for(op = 0; op < 2; op++) {
			boolean tremolo = (data[offset + op + 0] & 0x80) != 0;
			boolean vibrato = (data[offset + op + 0] & 0x40) != 0;
			boolean sustaining = (data[offset + op + 0] & 0x20) != 0;
			boolean ksr = (data[offset + op + 0] & 0x10) != 0;
			int mult = data[offset + op + 0] & 0x0F;
			int attack = ((data[offset + op + 4] & 0xFF) >> 4) & 0x0F;
			int decay = data[offset + op + 4] & 0x0F;
			int sustain = ((data[offset + op + 6] & 0xFF) >> 4) & 0x0F;
			int release = data[offset + op + 6] & 0x0F;
			int waveform = data[offset + op + 8] & 0x07;
			int ksl = ((data[offset + op + 2] & 0xFF) >> 6) & 0x03;
			int level = data[offset + op + 2] & 0x3F;
			ops[op] = new Operator(mult, level, waveform,
					attack, decay, sustain, release, tremolo,
					vibrato, sustaining, ksr, ksl, transpose, 0);
		}
		// Single two-operator voice, so the second feedback is 0 and the algorithm is just the
		// connection bit.
		Instrument ins = new Instrument((data[offset + 10] >> 1) & 0x07, 0, data[offset + 10] & 0x01, ops);
		if(drum)
			ins.setFixed(data[offset + 11] & 0x7F);
		return ins;
	}
	
	/**
	 * No header and exactly 256 records covering both halves, so no default prefill is needed;
	 * records at index 128 and above are drums.
	 */
	private static Instrument[] tmb_read_bank(byte[] raw, String filename) {
		byte[] data = bnk_read_sbank(raw, filename, 256 * 13);
		if(data == null)
			return null;
		Instrument[] instr = new Instrument[256];
		int offset = 0;
		for(int i = 0; i < 256; i++) {
			instr[i] = tmb_read_instr(data, offset, i >= 128);
			offset += 13;
		}
		return instr;
	}
	
	/**
	 * Decodes one 52-byte record: a 28-byte name in which 0x1A bytes become spaces, the percussion
	 * note at byte 35, and from byte 36 the same interleaved register layout as tmb_read_instr.
	 */
	private static Instrument sb_read_instr(byte[] data, int offset, boolean drum) {
		int h;
		char[] name = new char[28];
		for(h = 0; h < 28; h++)
			name[h] = data[offset + h] == 0x1A ? ' ' : (char) data[offset + h];
		int percnum = data[offset + 35] & 0x7F;
		offset += 36;
		int op;
		Operator[] ops = new Operator[2];
		for(op = 0; op < 2; op++) {
			boolean tremolo = (data[offset + op + 0] & 0x80) != 0;
			boolean vibrato = (data[offset + op + 0] & 0x40) != 0;
			boolean sustaining = (data[offset + op + 0] & 0x20) != 0;
			boolean ksr = (data[offset + op + 0] & 0x10) != 0;
			int mult = data[offset + op + 0] & 0x0F;
			int attack = ((data[offset + op + 4] & 0xFF) >> 4) & 0x0F;
			int decay = data[offset + op + 4] & 0x0F;
			int sustain = ((data[offset + op + 6] & 0xFF) >> 4) & 0x0F;
			int release = data[offset + op + 6] & 0x0F;
			int waveform = data[offset + op + 8] & 0x07;
			int ksl = ((data[offset + op + 2] & 0xFF) >> 6) & 0x03;
			int level = data[offset + op + 2] & 0x3F;
			ops[op] = new Operator(mult, level, waveform,
					attack, decay, sustain, release, tremolo,
					vibrato, sustaining, ksr, ksl, 0, 0);
		}
		Instrument ins = new Instrument((data[offset + 10] >> 1) & 0x07, 0, data[offset + 10] & 0x01, ops);
		if(drum)
			ins.setFixed(percnum);
		ins.setName(new String(name).trim());
		return ins;
	}
	
	/**
	 * 128 records of 52 bytes fill either the melodic half or, when drum is set, the percussion
	 * half; the other half stays default.
	 */
	private static Instrument[] sb_read_bank(byte[] raw, String filename, boolean drum) {
		byte[] data = bnk_read_sbank(raw, filename, 128 * 52);
		if(data == null)
			return null;
		Instrument[] instr = new Instrument[256];
		for(int i = 0; i < instr.length; i++)
			instr[i] = new Instrument();
		int offset = 0;
		for(int i = 0; i < 128; i++) {
			instr[i + (drum ? 128 : 0)] = sb_read_instr(data, offset, drum);
			offset += 52;
		}
		return instr;
	}
	
	/**
	 * Like sb_read_instr but for 60-byte records: a first byte of 0x34 marks a four-operator
	 * instrument, whose second voice follows 11 bytes after the first.
	 */
	private static Instrument sb3_read_instr(byte[] data, int offset, boolean drum) {
		int h;
		char[] name = new char[28];
		for(h = 0; h < 28; h++)
			name[h] = data[offset + h] == 0x1A ? ' ' : (char) data[offset + h];
		int percnum = data[offset + 35] & 0x7F;
		boolean op4 = data[offset + 0] == 0x34;
		offset += 36;
		int ch, op;
		Operator[] ops = new Operator[op4 ? 4 : 2];
		int[] fb = new int[2];
		// Four-operator algorithms start at 4; the first voice's connection bit goes to bit 1 and
		// the second's to bit 0, so connections 1 and 0 give 6. Two-operator instruments use the
		// connection bit alone.
		int algo = op4 ? 4 : 0;
		for(ch = 0; ch < (op4 ? 2 : 1); ch++) {
			for(op = 0; op < 2; op++) {
				boolean tremolo = (data[offset + op + 0] & 0x80) != 0;
				boolean vibrato = (data[offset + op + 0] & 0x40) != 0;
				boolean sustaining = (data[offset + op + 0] & 0x20) != 0;
				boolean ksr = (data[offset + op + 0] & 0x10) != 0;
				int mult = data[offset + op + 0] & 0x0F;
				int attack = ((data[offset + op + 4] & 0xFF) >> 4) & 0x0F;
				int decay = data[offset + op + 4] & 0x0F;
				int sustain = ((data[offset + op + 6] & 0xFF) >> 4) & 0x0F;
				int release = data[offset + op + 6] & 0x0F;
				int waveform = data[offset + op + 8] & 0x07;
				int ksl = ((data[offset + op + 2] & 0xFF) >> 6) & 0x03;
				int level = data[offset + op + 2] & 0x3F;
				ops[ch * 2 + op] = new Operator(mult, level, waveform,
						attack, decay, sustain, release, tremolo,
						vibrato, sustaining, ksr, ksl, 0, 0);
			}
			fb[ch] = (data[offset + 10] >> 1) & 0x07;
			algo |= op4 ? (data[offset + 10] & 0x01) << (1 - ch) : data[offset + 10] & 0x01;
			offset += 11;
		}
		Instrument ins = new Instrument(fb[0], fb[1], algo, ops);
		if(drum)
			ins.setFixed(percnum);
		ins.setName(new String(name).trim());
		return ins;
	}
	
	/**
	 * 128 records of 60 bytes placed in one half, chosen by drum as in sb_read_bank.
	 */
	private static Instrument[] sb3_read_bank(byte[] raw, String filename, boolean drum) {
		byte[] data = bnk_read_sbank(raw, filename, 128 * 60);
		if(data == null)
			return null;
		Instrument[] instr = new Instrument[256];
		for(int i = 0; i < instr.length; i++)
			instr[i] = new Instrument();
		int offset = 0;
		for(int i = 0; i < 128; i++) {
			instr[i + (drum ? 128 : 0)] = sb3_read_instr(data, offset, drum);
			offset += 60;
		}
		return instr;
	}
	
	/**
	 * Decodes one 24-byte record: byte 0 bit 0 selects four operators, byte 1 is the percussion
	 * note, then one or two 11-byte voices. Each operator has a 6-byte group ordered flags,
	 * scaling and level, attack and decay, sustain and release, waveform; byte 5 of the first
	 * group carries feedback and connection.
	 */
	private static Instrument op3_read_instr(byte[] data, int offset, boolean drum) {
		int percnum = data[offset + 1] & 0x7F;
		boolean op4 = (data[offset + 0] & 0x01) != 0;
		offset += 2;
		int ch, op;
		Operator[] ops = new Operator[op4 ? 4 : 2];
		int[] fb = new int[2];
		int algo = op4 ? 4 : 0;
		for(ch = 0; ch < (op4 ? 2 : 1); ch++) {
			for(op = 0; op < 2; op++) {
				boolean tremolo = (data[offset + op * 6 + 0] & 0x80) != 0;
				boolean vibrato = (data[offset + op * 6 + 0] & 0x40) != 0;
				boolean sustaining = (data[offset + op * 6 + 0] & 0x20) != 0;
				boolean ksr = (data[offset + op * 6 + 0] & 0x10) != 0;
				int mult = data[offset + op * 6 + 0] & 0x0F;
				int attack = ((data[offset + op * 6 + 2] & 0xFF) >> 4) & 0x0F;
				int decay = data[offset + op * 6 + 2] & 0x0F;
				int sustain = ((data[offset + op * 6 + 3] & 0xFF) >> 4) & 0x0F;
				int release = data[offset + op * 6 + 3] & 0x0F;
				int waveform = data[offset + op * 6 + 4] & 0x07;
				int ksl = ((data[offset + op * 6 + 1] & 0xFF) >> 6) & 0x03;
				int level = data[offset + op * 6 + 1] & 0x3F;
				ops[ch * 2 + op] = new Operator(mult, level, waveform,
						attack, decay, sustain, release, tremolo,
						vibrato, sustaining, ksr, ksl, 0, 0);
			}
			fb[ch] = (data[offset + 5] >> 1) & 0x07;
			algo |= op4 ? (data[offset + 5] & 0x01) << (1 - ch) : data[offset + 5] & 0x01;
			offset += 11;
		}
		Instrument ins = new Instrument(fb[0], fb[1], algo, ops);
		if(drum)
			ins.setFixed(percnum);
		return ins;
	}
	
	/**
	 * After the header the payload needs at least 16 bytes and is cut to 6160; bytes 8 to 15 hold
	 * little-endian melodic count, drum count, first melodic slot and first drum slot, and records
	 * start at 16.
	 */
	private static Instrument[] op3_read_bank(byte[] raw, String filename) {
		byte[] data = bnk_read_mhbank(raw, filename, 16, 176 * 35, "Junglevision Patch File\032".getBytes());
		if(data == null)
			return null;
		Instrument[] instr = new Instrument[256];
		for(int i = 0; i < instr.length; i++)
			instr[i] = new Instrument();
		int offset = 8;
		int nmelo = dmx_read_uint16(data, offset + 0);
		int ndrum = dmx_read_uint16(data, offset + 2);
		int omelo = dmx_read_uint16(data, offset + 4);
		int odrum = dmx_read_uint16(data, offset + 6);
		offset += 8;
		// Rejects banks whose records would overrun the data or whose count plus starting slot
		// exceeds 128 in either half; 128 melodic and 47 drum records need 175 * 24 + 16 = 4216
		// bytes.
		if((nmelo + ndrum) * 24 + 16 > data.length || omelo + nmelo > 128 || odrum + ndrum > 128) {
			Log.SOUND.error("Fehler beim Verarbeiten von Bank-Datei '%s': Ende der Daten erreicht", filename);
			return null;
		}
		for(int i = 0; i < nmelo; i++) {
			instr[i + omelo] = op3_read_instr(data, offset, false);
			offset += 24;
		}
		for(int i = 0; i < ndrum; i++) {
			instr[i + odrum + 128] = op3_read_instr(data, offset, true);
			offset += 24;
		}
		return instr;
	}
	
	/**
	 * Decodes one record of isize bytes, not counting its 2-byte length prefix: byte 0 is the
	 * percussion note and register data follows. Records under 12 bytes yield a default
	 * instrument, and 23 or more bytes mean four operators.
	 */
	private static Instrument ad_read_instr(byte[] data, int offset, boolean drum, int isize) {
		if(isize < 12)
			return new Instrument();
		int ch;
		int feedback, algo, percnum = data[offset + 0] & 0x7F;
		boolean op4 = isize >= 23;
		offset++;
		feedback = (data[offset + 5] >> 1) & 0x07;
		// The four-operator algorithm is 4 plus the connection bit moved to bit 1 plus bit 7 of
		// the same byte as bit 0, so 0x81 gives 7; only the first voice's feedback is kept.
		algo = op4
				? 4 | ((data[offset + 5] & 0x01) << 1) | ((data[offset + 5] & 0x80) != 0 ? 1 : 0)
				: data[offset + 5] & 0x01;
		int op;
		Operator[] ops = new Operator[op4 ? 4 : 2];
		for(ch = 0; ch < (op4 ? 2 : 1); ch++) {
			for(op = 0; op < 2; op++) {
				boolean tremolo = (data[offset + op * 6 + 0] & 0x80) != 0;
				boolean vibrato = (data[offset + op * 6 + 0] & 0x40) != 0;
				boolean sustaining = (data[offset + op * 6 + 0] & 0x20) != 0;
				boolean ksr = (data[offset + op * 6 + 0] & 0x10) != 0;
				int mult = data[offset + op * 6 + 0] & 0x0F;
				int attack = ((data[offset + op * 6 + 2] & 0xFF) >> 4) & 0x0F;
				int decay = data[offset + op * 6 + 2] & 0x0F;
				int sustain = ((data[offset + op * 6 + 3] & 0xFF) >> 4) & 0x0F;
				int release = data[offset + op * 6 + 3] & 0x0F;
				int waveform = data[offset + op * 6 + 4] & 0x07;
				int ksl = ((data[offset + op * 6 + 1] & 0xFF) >> 6) & 0x03;
				int level = data[offset + op * 6 + 1] & 0x3F;
				ops[ch * 2 + op] = new Operator(mult, level, waveform,
						attack, decay, sustain, release, tremolo,
						vibrato, sustaining, ksr, ksl, 0, 0);
			}
			offset += 11;
		}
		Instrument ins = new Instrument(feedback, 0, algo, ops);
		if(drum)
			ins.setFixed(percnum);
		return ins;
	}
	
	/**
	 * Headerless data of up to 5122 bytes opening with 6-byte index entries of program, bank and a
	 * little-endian data offset; a program of 0xFF ends the index successfully.
	 */
	private static Instrument[] ad_read_bank(byte[] raw, String filename) {
		byte[] data = bnk_read_mbank(raw, filename, 2, 256 * 20 + 2);
		if(data == null)
			return null;
		Instrument[] instr = new Instrument[256];
		for(int i = 0; i < instr.length; i++)
			instr[i] = new Instrument();
		int isize, bank, prog;
		int offset = 0;
		int i, offs;
		for(i = 0; i * 6 < data.length; i++) {
			prog = data[offset + 0] & 0xFF;
			if(prog == 0xFF)
				return instr;
			// Other programs of 128 and above, and banks other than 0x00 for melodic or 0x7F for
			// percussion, are skipped without error.
			if(prog >= 128) {
				offset += 6;
				continue;
			}
			bank = data[offset + 1] & 0xFF;
			if(bank != 0x00 && bank != 0x7F) {
				offset += 6;
				continue;
			}
			offs = dmx_read_uint16(data, offset + 2);
			// The record at offs begins with its own 16-bit size including that prefix; the prefix
			// and the whole record must fit in the data and the size must be at least 2.
			if(offs + 2 > data.length || offs + (isize = dmx_read_uint16(data, offs)) > data.length || isize < 2) {
				Log.SOUND.error("Fehler beim Verarbeiten von Bank-Datei '%s': Ende der Daten erreicht", filename);
				return null;
			}
			// A later entry for the same program and bank overwrites an earlier one.
			instr[prog + (bank == 0x7F ? 128 : 0)] = ad_read_instr(data, offs + 2, bank == 0x7F, isize - 2);
			offset += 6;
		}
		// Running out of data before a 0xFF terminator is treated as truncation.
		Log.SOUND.error("Fehler beim Verarbeiten von Bank-Datei '%s': Ende der Daten erreicht", filename);
		return null;
	}
	
	/**
	 * Decodes a 28-byte record where each register field has its own byte: each operator has a
	 * 13-byte group with scaling at 0, multiplier 1, feedback 2, attack 3, sustain 4, sustaining
	 * 5, decay 6, release 7, level 8, tremolo 9, vibrato 10 and key scale rate 11; the two
	 * waveforms sit at bytes 26 and 27.
	 */
	private static Instrument bk_read_instr(byte[] data, int offset, boolean drum, int percnum) {
		int op;
		Operator[] ops = new Operator[2];
		for(op = 0; op < 2; op++) {
			boolean tremolo = (data[offset + op * 13 + 9] & 0x01) != 0;
			boolean vibrato = (data[offset + op * 13 + 10] & 0x01) != 0;
			boolean sustaining = (data[offset + op * 13 + 5] & 0x01) != 0;
			boolean ksr = (data[offset + op * 13 + 11] & 0x01) != 0;
			int mult = data[offset + op * 13 + 1] & 0x0F;
			int attack = data[offset + op * 13 + 3] & 0x0F;
			int decay = data[offset + op * 13 + 6] & 0x0F;
			int sustain = data[offset + op * 13 + 4] & 0x0F;
			int release = data[offset + op * 13 + 7] & 0x0F;
			int waveform = data[offset + 26 + op] & 0x07;
			int ksl = data[offset + op * 13 + 0] & 0x03;
			int level = data[offset + op * 13 + 8] & 0x3F;
			ops[op] = new Operator(mult, level, waveform,
					attack, decay, sustain, release, tremolo,
					vibrato, sustaining, ksr, ksl, 0, 0);
		}
		// Feedback comes from the first operator group; the connection is bit 0 of byte 25
		// inverted, so a stored 0 gives algorithm 1.
		Instrument ins = new Instrument(data[offset + 2] & 0x07, 0, (data[offset + 25] & 0x01) ^ 1, ops);
		if(drum)
			ins.setFixed(percnum);
		return ins;
	}
	
	/**
	 * The data must have at least 28 bytes and is cut to 10780; bytes 2 to 7 must read ADLIB- and
	 * the little-endian instrument count sits at byte 10.
	 */
	private static Instrument[] bk_read_bank(byte[] raw, String filename, boolean drum) {
		int i, pos, ndata;
		byte[] data = bnk_read_mbank(raw, filename, 28, 256 * 42 + 28);
		if(data == null)
			return null;
		if(!Arrays.equals(data, 2, 8, "ADLIB-".getBytes(), 0, 6)) {
			Log.SOUND.error("Fehler beim Lesen von Bank-Datei '%s': Fehlerhafter Dateiheader oder falscher Dateityp", filename);
			return null;
		}
		Instrument[] instr = new Instrument[256];
		for(i = 0; i < instr.length; i++)
			instr[i] = new Instrument();
		int offset = 8;
		int ninst = dmx_read_uint16(data, offset + 2);
		offset += 20;
		// The count must leave room for its 12-byte name entries and 30-byte records after the
		// 28-byte header.
		if(ninst * 42 + 28 > data.length) {
			Log.SOUND.error("Fehler beim Verarbeiten von Bank-Datei '%s': Ende der Daten erreicht", filename);
			return null;
		}
		// Skips the name table; record i pairs with name entry i at 28 + i * 12, whose third byte
		// supplies the percussion note and whose bytes 3 to 10 the name.
		offset += ninst * 12;
		for(pos = 0, i = 0; i < ninst; i++) {
			// Records with a nonzero first byte are skipped without using a slot, so accepted ones
			// are packed: with three records and the second skipped, records 0 and 2 land in slots
			// 0 and 1.
			if(data[offset + 0] != 0x00) {
				offset += 30;
				continue;
			}
			ndata = i * 12 + 28;
			instr[pos + (drum ? 128 : 0)] = bk_read_instr(data, offset + 2, drum, data[ndata + 2] & 0x7F);
			instr[pos + (drum ? 128 : 0)].setName(new String(data, ndata + 3, 8).trim());
			// Stops once the half holds 128 instruments.
			if(++pos == 128)
				return instr;
			offset += 30;
		}
		return instr;
	}
	
	/**
	 * Chooses the decoder by the case-insensitive text after the last dot; a name with no dot or
	 * ending in a dot is rejected. The drum flag only matters for sb, o3 and bnk, whose files fill
	 * one half, while the other formats place percussion themselves.
	 */
	private static Instrument[] bnk_read_bank(byte[] raw, String name, boolean drum) {
		int dot = name.lastIndexOf('.');
		if(dot >= 0 && dot != name.length() - 1) {
			String ext = name.substring(dot + 1);
			if(ext.equalsIgnoreCase("dmx") || ext.equalsIgnoreCase("op2") || ext.equalsIgnoreCase("lmp"))
				return dmx_read_bank(raw, name);
			if(ext.equalsIgnoreCase("tmb"))
				return tmb_read_bank(raw, name);
			if(ext.equalsIgnoreCase("sb"))
				return sb_read_bank(raw, name, drum);
			if(ext.equalsIgnoreCase("o3"))
				return sb3_read_bank(raw, name, drum);
			if(ext.equalsIgnoreCase("op3"))
				return op3_read_bank(raw, name);
			if(ext.equalsIgnoreCase("ad") || ext.equalsIgnoreCase("opl"))
				return ad_read_bank(raw, name);
			if(ext.equalsIgnoreCase("bnk"))
				return bk_read_bank(raw, name, drum);
			Log.SOUND.error("Format von Bank-Datei '%s' unbekannt", name);
			return null;
		}
		Log.SOUND.error("Bank-Datei '%s' hat keine Erweiterung", name);
		return null;
	}
	
	/**
	 * Loads the classpath resource at path, reading the whole stream into a byte array before
	 * decoding; a missing resource or read error is logged and returns null.
	 */
	@SuppressWarnings("resource")
	private static Instrument[] readBank(String path, boolean drum){
        InputStream in = RPacketRegistry.class.getResourceAsStream("/" + path);
        if(in == null) {
        	Log.SOUND.error("Fehler beim Lesen von Bank-Datei '%s': Datei nicht gefunden", path);
        	return null;
        }
        byte[] data;
		try {
			data = RegistrySerializer.read(in);
		} catch (IOException e) {
			Log.SOUND.error(e, "Fehler beim Lesen von Bank-Datei '%s'", path);
			return null;
		}
        return bnk_read_bank(data, path, drum);
	}
	
	/**
	 * The percussion file is decoded with the opposite drum flag, so with usedrum false a
	 * single-half format lands in slots 128 to 255, which then overwrite the main bank's. If the
	 * percussion file fails the result is null, and if the main file fails the percussion file is
	 * never read.
	 */
	private static Instrument[] readBank(String filename, String drumname, boolean usedrum){
		Instrument[] ins1 = readBank(filename, usedrum);
		if(ins1 != null && drumname != null) {
	    	Instrument[] ins2 = readBank(drumname, !usedrum);
	    	if(ins2 == null)
	    		return null;
			// Copies references, so the result shares Instrument objects with ins2.
			System.arraycopy(ins2, 128, ins1, 128, 128);
		}
		return ins1;
	}
	
	/**
	 * Serializes exactly 256 slots, so bank needs at least 256 non-null entries. Per instrument it
	 * writes both feedbacks, the algorithm, the fixed flag, the percussion note and the operator
	 * count, then per operator its envelope and level bytes, a flag byte, the scaling value and
	 * two shorts.
	 */
	private static void writeBank(PacketBuffer buf, Instrument[] bank) {
		for(int z = 0; z < 256; z++) {
			Instrument instr = bank[z];
			buf.writeByte(instr.feedback1);
			buf.writeByte(instr.feedback2);
			buf.writeByte(instr.algo);
			buf.writeBoolean(instr.fixed);
			buf.writeByte(instr.percnum);
			buf.writeByte(instr.ops.length);
			for(Operator op : instr.ops) {
				buf.writeByte(op.mult);
				buf.writeByte(op.level);
				buf.writeByte(op.waveform);
				buf.writeByte(op.attack);
				buf.writeByte(op.decay);
				buf.writeByte(op.sustain);
				buf.writeByte(op.release);
				// Packs the four switches as bits 0 to 3 in the order tremolo, vibrato,
				// sustaining, key scale rate; a reader must use the same order.
				byte flags = 0;
				flags |= op.tremolo ? 0x01 : 0x00;
				flags |= op.vibrato ? 0x02 : 0x00;
				flags |= op.sustaining ? 0x04 : 0x00;
				flags |= op.ksr ? 0x08 : 0x00;
				buf.writeByte(flags);
				buf.writeByte(op.ksl);
				buf.writeShort(op.offset);
				buf.writeShort(op.detune);
			}
		}
	}
	
	public static void loadBanks(PacketBuffer buf) {
		// The count comes first and each MidiBank value then writes one bank in VALUES order.
		buf.writeVarInt(MidiBank.VALUES.length);
		Instrument[] data;
		for(MidiBank bank : MidiBank.VALUES) {
			Log.SOUND.trace("Lade Bank %s", bank);
			data = readBank(bank.melodic, bank.percussion, false);
			// A failed bank is still written so the stream stays aligned with the count; all 256
			// slots share one default Instrument.
			if(data == null) {
				data = new Instrument[256];
				Arrays.fill(data, new Instrument());
			}
			writeBank(buf, data);
		}
	}

}
