package client.audio;

import static org.junit.jupiter.api.Assertions.*;

import common.assets.Instrument;
import common.assets.Operator;
import common.network.PacketBuffer;

import io.netty.buffer.Unpooled;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.junit.jupiter.api.Test;

class MidiPlaybackTest {
	/** A song as the play command sends it: one track of four notes on channel 1 and a drum on channel 10 per beat, 120 BPM. */
	private static client.packet.SPacketPlayMidi packet() throws Exception {
		Sequence seq = new Sequence(Sequence.PPQ, 96);
		Track track = seq.createTrack();
		for(int z = 0; z < 4; z++) {
			track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60 + z * 4, 100), z * 96L));
			track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60 + z * 4, 0), z * 96L + 90L));
			track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 9, 36, 100), z * 96L));
			track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 9, 36, 0), z * 96L + 40L));
		}
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		MidiSystem.write(seq, 0, file);
		byte[] data = file.toByteArray();
		// The body of the only track follows the 14 byte file header and the 8 byte track header.
		byte[][] tracks = {Arrays.copyOfRange(data, 22, data.length)};
		PacketBuffer buf = new PacketBuffer(Unpooled.buffer());
		new server.packet.SPacketPlayMidi("test.mid", 96, false, 0, false, true, false, 2, 1, new int[] {10, 16}, tracks, false).writePacketData(buf);
		client.packet.SPacketPlayMidi packet = new client.packet.SPacketPlayMidi();
		packet.readPacketData(buf);
		return packet;
	}

	/** Plays the song through the chip as the audio thread does; returns the non-silent samples, or -1 if it did not end within 10 s. */
	private static int play(MidiDecoder midi) {
		short[] sample = new short[2];
		long wait = 0L;
		int loud = 0;
		for(int n = 0; n < AudioInterface.SAMPLERATE * 10; n++) {
			while(wait <= 0L) {
				long next = midi.process();
				if(next < 0L)
					return loud;
				wait += next * (long)AudioInterface.SAMPLERATE;
			}
			midi.chip.generate(sample);
			if(sample[0] != 0 || sample[1] != 0)
				++loud;
			wait -= 1000000000L;
		}
		return -1;
	}

	@Test
	void playedSongSoundsWithABankAndEndsSilentWithoutOne() throws Exception {
		Operator mod = new Operator(1, 63, 0, 15, 4, 2, 5, false, false, true, false, 0, 0, 0);
		Operator car = new Operator(1, 0, 0, 15, 4, 2, 5, false, false, true, false, 0, 0, 0);
		Instrument[] bank = new Instrument[256];
		for(int z = 0; z < bank.length; z++) {
			bank[z] = new Instrument(0, 0, 0, new Operator[] {mod, car});
			if(z >= 128)
				bank[z].setFixed(36);
		}
		MidiDecoder midi = new MidiDecoder(packet(), 16, bank);
		int loud = play(midi);
		assertTrue(loud > AudioInterface.SAMPLERATE, "Hörbare Samples: " + loud);
		assertEquals(500000, midi.uspb);
		assertEquals(4 * 96 - 6, midi.tick);
		assertFalse(midi.chip.isPlaying());

		// Missing bank files give empty instruments: the song still runs to its end, without sound.
		Instrument[] empty = new Instrument[256];
		Arrays.fill(empty, new Instrument());
		assertEquals(0, play(new MidiDecoder(packet(), 16, empty)));
	}
}
