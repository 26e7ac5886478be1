/*
 * Defines play, which reads a Standard MIDI file from the folder named by the play.folder system
 * property, checks its header, splits it into raw track chunks and sends one SPacketPlayMidi built
 * from them and the playback options to each chosen player. exec checks the file name and location
 * and reads the bytes, then getPacket does all format checks using the big-endian readers. The
 * events inside each track are not parsed here, only copied.
 */
package server.command.commands;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.command.ArgumentParser;
import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.RunException;
import server.command.UserPolicy;
import server.init.MidiBank;
import server.network.Player;
import server.packet.SPacketPlayMidi;

public class CommandPlay extends Command {
	
	/**
	 * Null when the property is unset; completion then offers nothing and exec refuses to run.
	 */
	private static final File MIDI_DIR = System.getProperty("play.folder") == null ? null : new File(System.getProperty("play.folder"));
	
	/**
	 * Reads four bytes at offset as a big-endian int, shifting after each byte but the last, e.g.
	 * bytes 00 00 00 06 give 6.
	 */
	private static int readInt(byte[] data, int offset) {
		int value = 0;
		for (int h = 0; h < 4; h++) {
			value |= (int) data[offset + h] & 0xFF;
			value <<= h < 3 ? 8 : 0;
		}
		return value;
	}
	
	/**
	 * Same read for two bytes; a set top bit comes out negative in the short, e.g. bytes 80 00
	 * give -32768.
	 */
	private static short readShort(byte[] data, int offset) {
		short value = 0;
		for (int h = 0; h < 2; h++) {
			value |= (short)((int) data[offset + h] & 0xFF);
			value <<= h < 1 ? 8 : 0;
		}
		return value;
	}
	
	/**
	 * Channel numbers are 1-based: 10 is always a drum channel, 16 is added only with -d.
	 */
	private static int[] getPercussionChannels(boolean midiCh16Drums) {
		return midiCh16Drums ? new int[] { 10, 16 } : new int[] { 10 };
	}
	
	/**
	 * Checks only the extension, case-insensitively; the content is checked later by getPacket.
	 */
	private static boolean isMidiFile(File file) {
		String name = file.getName().toLowerCase();
		if (!name.endsWith(".mid") && !name.endsWith(".midi") && !name.endsWith(".kar"))
			return false;
		return true;
	}
	
	// Parst die MIDI-Datei (und blockiert ggf. Haupt-Thread)
	private static SPacketPlayMidi getPacket(String name, byte[] data, boolean nowait, MidiBank bank, boolean keep, boolean useunkn, boolean percsw, int pbrange, int velofunc, boolean midiCh16Drums, boolean repeat) throws IOException {
		// Länge untersuchen
		int size = data.length;
		// 14 bytes is the full MThd chunk: 4 tag bytes, 4 length bytes and 6 data bytes.
		if (size < 14)
			throw new IOException("Datei zu klein");
		// Header validieren
		if (!Arrays.equals(data, 0, 4, mid_hdr, 0, 4))
			throw new IOException("Fehlerhafter Dateiheader oder falscher Dateityp");
		// The header data length must be exactly 6.
		if (readInt(data, 4) != 6)
			throw new IOException("Dateiheader mit falscher L\u00e4nge");
		// Spurenformat prüfen
		short type = readShort(data, 8); // 0 = single track, 1 und 2 = multitrack
		// Format 0 must hold exactly one track; formats 1 and 2 may hold several.
		boolean mtrack;
		if (type == 0)
			mtrack = false;
		else if (type == 1 || type == 2)
			mtrack = true;
		else
			throw new IOException("Fehlerhaftes Spurformat");
		// Passende Anzahl Spuren anhand der Metadaten holen
		byte[][] tracks = new byte[readShort(data, 10)][];
		if (tracks.length == 0)
			throw new IOException("Keine Spuren definiert");
		if (!mtrack && tracks.length > 1)
			throw new IOException("Einzelspur-Format mit mehreren Spuren");
		// Zeitformat (TPQN) auslesen
		int tpqn = readShort(data, 12); // Bit #16 = time code format flag, Bits #15-1 = MSB/LSB time code value
		// A set top bit marks SMPTE timing; readShort sign-extends it to a negative int, but the
		// mask still catches it.
		if ((tpqn & 0x8000) > 0)
			throw new IOException("SMPTE-Zeitformat nicht unterstuetzt");
		// Ticks per quarter note is a divisor for timing, so 0 is rejected.
		if (tpqn == 0)
			throw new IOException("Zeitformat teilt durch Null");
		// Spuren parsen
		int pos = 14;
		// pos starts right after the 14-byte header; each chunk is an 8-byte MTrk header with a
		// big-endian length, followed by that many bytes.
		for (short trk = 0; trk < tracks.length; trk++) {
			// Spurheader validieren
			if (pos + 8 > size)
				throw new IOException("Ende der Datei erreicht");
			if (!Arrays.equals(data, pos, pos + 4, mid_trk, 0, 4))
				throw new IOException("Fehlerhafter Spurheader");
			int trks = readInt(data, pos + 4);
			pos += 8;
			// Inhalt blocken
			if (pos + trks > size)
				throw new IOException("Spur #" + (trk + 1) + " au\u00dferhalb der Datei");
			// Each track gets its own array; bytes after the last declared track are ignored.
			System.arraycopy(data, pos, tracks[trk] = new byte[trks], 0, trks);
			pos += trks;
		}
		// The bank is sent as its enum ordinal, so reordering MidiBank changes the value sent.
		return new SPacketPlayMidi(name, tpqn, nowait, bank.ordinal(), keep, useunkn, percsw, pbrange, velofunc, getPercussionChannels(midiCh16Drums), tracks, repeat);
	}

	public CommandPlay() {
		super("play");
		// Completion lists the MIDI files in the folder, sorted and escaped for the argument
		// parser; if listFiles returns null, the list is empty.
		addString("file", false, (env, last) -> {
			File[] files = MIDI_DIR == null ? null : MIDI_DIR.listFiles(file -> isMidiFile(file));
			List<String> list = new ArrayList(); 
			if (files != null) {
				Arrays.sort(files);
				for (File file : files)
					list.add(ArgumentParser.escape(file.getName()));
			}
			return list;
		});
		addPlayerList("players", true, UserPolicy.EVERYONE);
		setParamsOptional();
		addEnum("bank", 'b', MidiBank.DMX_DMX, MidiBank.class, MidiBank.VALUES);
		addFlag("nowait", 'n');
		addFlag("keep", 'k');
		addFlag("nounknown", 'u');
		addFlag("ch16drums", 'd');
		addFlag("percsw", 'p');
		addFlag("repeat", 'r');
		// The last two options are bounded ints: pbrange 0 to 24, velofunc -128 to 127.
		addInt("pbrange", 's', 0, 24, 2);
		addInt("velofunc", 'v', -128, 127, 1);
	}
	
	/**
	 * Chunk tags compared with the first four bytes of the file and of each track header.
	 */
	private static final byte[] mid_hdr = "MThd".getBytes();
	private static final byte[] mid_trk = "MTrk".getBytes();

	public void exec(CommandEnvironment env, Executor exec, String file, List<Player> players, MidiBank bank, boolean nowait, boolean keep, boolean nounknown, boolean ch16drums, boolean percsw, boolean repeat, int pbrange, int velofunc) {
		// Checked first so no path is built when no folder is configured.
		if (MIDI_DIR == null)
			throw new RunException("Der Server hat keinen Ordner f\u00fcr MIDIs festgelegt, mit -Dplay.folder neu starten, um diesen festzulegen");
		File midi = new File(MIDI_DIR, file);
		// Rejects names that resolve anywhere but directly in the folder, e.g. "a/b.mid" has
		// parent folder/a and "../x.mid" has parent folder/.., neither equal to MIDI_DIR.
		if (!MIDI_DIR.equals(midi.getParentFile()))
			throw new RunException("Datei %s muss sich direkt im Ordner %s/ befinden", midi, MIDI_DIR);
		if (!midi.exists()) {
			// A missing file also makes the folder be created before the error is reported.
			MIDI_DIR.mkdirs();
			throw new RunException("Datei %s existiert nicht", midi);
		} else if (!isMidiFile(midi))
			throw new RunException("Datei %s ist kein MIDI", midi);
		byte[] data;
		boolean useunkn;
		try {
			// The whole file is read into memory; any read failure is wrapped into a RunException
			// naming the file.
			data = Files.readAllBytes(midi.toPath());
			useunkn = !nounknown;
		} catch (Throwable e) {
			throw new RunException(e, "Konnte Datei '%s' nicht laden", midi);
		}
		SPacketPlayMidi packet;
		try {
			// Format errors from getPacket, including reads past the array end, are caught as
			// Throwable and reported as a RunException.
			packet = getPacket(file, data, nowait, bank, keep, useunkn, percsw, pbrange, velofunc, ch16drums, repeat);
		} catch (Throwable e) {
			throw new RunException(e, "Konnte MIDI '%s' nicht laden", midi);
		}
		// The same packet object is sent to every listed player.
		for (Player player : players)
			player.sendPacket(packet);
		exec.log("MIDI '%s' an %d Spieler abgespielt", file, players.size());
	}

}
