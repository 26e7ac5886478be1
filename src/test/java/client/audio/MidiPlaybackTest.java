package client.audio;

import static org.junit.jupiter.api.Assertions.*;

import client.Client;
import client.ClientStart;
import client.network.ClientPlayer;
import client.network.ProtocolClient;
import common.assets.Instrument;
import common.assets.Operator;
import common.data.ConnectState;
import common.network.NetConnection;
import common.network.PacketDecoder;
import common.network.PacketEncoder;
import common.network.PacketPrepender;
import common.network.PacketSplitter;
import common.network.ProtocolHandler;

import io.netty.channel.embedded.EmbeddedChannel;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.junit.jupiter.api.Test;

import server.command.commands.CommandPlay;
import server.init.MidiBank;
import server.network.Player;
import server.network.ProtocolServer;

class MidiPlaybackTest {
	/**
	 * /play for a file in the server's MIDI folder (play.folder, set for the tests in the pom): the
	 * packet CommandPlay sends goes over the wire to the client's ClientPlayer, which hands the song
	 * to the client's audio interface. Its mix fills the buffers the line would be given with sound
	 * until the song (four beats at 120 BPM) has ended and died away.
	 */
	@Test
	void playedSongIsMixedUntilItEnds() throws Exception {
		// A note on channel 1 and a drum on channel 10 on each beat.
		final Sequence seq = new Sequence(Sequence.PPQ, 96);
		final Track track = seq.createTrack();
		for(int z = 0; z < 4; z++) {
			track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60 + z * 4, 100), z * 96L));
			track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60 + z * 4, 0), z * 96L + 90L));
			track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 9, 36, 100), z * 96L));
			track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 9, 36, 0), z * 96L + 40L));
		}
		final File dir = new File(System.getProperty("play.folder"));
		dir.mkdirs();
		MidiSystem.write(seq, 0, new File(dir, "test.mid"));
		// The bank files are not in this checkout (the registry brings empty instruments), so the
		// default bank is one that sounds, put in place as the registry's are.
		final Operator mod = new Operator(1, 63, 0, 15, 4, 2, 5, false, false, true, false, 0, 0, 0);
		final Operator car = new Operator(1, 0, 0, 15, 4, 2, 5, false, false, true, false, 0, 0, 0);
		final Instrument[] bank = new Instrument[256];
		for(int z = 0; z < bank.length; z++) {
			bank[z] = new Instrument(0, 0, 0, new Operator[] {mod, car});
			if(z >= 128)
				bank[z].setFixed(36);
		}
		SoundManager.loadSounds(List.of(), new Instrument[][] {bank});
		final Client gm = ClientStart.window();
		final AudioInterface audio = gm.getAudioInterface();
		// Sound is off in the tests: the interface is marked open as start() marks it with a line.
		final Field open = AudioInterface.class.getDeclaredField("open");
		open.setAccessible(true);
		open.setBoolean(audio, true);

		// "/play test.mid tester" with the command's defaults; the player's messages come after the song.
		final ProtocolHandler<ConnectState> out = ProtocolServer.makeHandler();
		final NetConnection<ConnectState> sent = new NetConnection<>(out);
		final EmbeddedChannel server = new EmbeddedChannel(new PacketPrepender(), new PacketEncoder<>(out), sent);
		final Player player = new Player(null, sent, "tester");
		new CommandPlay().exec(null, player, "test.mid", List.of(player), MidiBank.DMX_DMX, false, false, false, false, false, false, 2, 1);
		final ProtocolHandler<ConnectState> in = ProtocolClient.makeHandler();
		final NetConnection<ConnectState> conn = new NetConnection<>(in);
		conn.setConnectionState(ConnectState.PLAY);
		conn.setNetHandler(new ClientPlayer(gm, conn));
		new EmbeddedChannel(new PacketSplitter(), new PacketDecoder<>(in), conn).writeInbound(server.readOutbound());

		final Method mix = AudioInterface.class.getDeclaredMethod("mix", byte[].class);
		mix.setAccessible(true);
		final Field frames = AudioInterface.class.getDeclaredField("frameSize");
		frames.setAccessible(true);
		final byte[] data = new byte[frames.getInt(audio) * 4];
		int mixed = 0, loud = 0;
		while(audio.alGetMidi() != null && mixed < AudioInterface.SAMPLERATE * 10) {
			mix.invoke(audio, data);
			for(int n = 0; n < data.length; n += 4) {
				if((data[n] | data[n + 1] | data[n + 2] | data[n + 3]) != 0)
					++loud;
			}
			mixed += data.length / 4;
		}
		open.setBoolean(audio, false);
		assertNull(audio.alGetMidi(), "Zeit\u00fcberschreitung: Lied");
		// The last note ends after 1.97 s; the chip's release may sound on.
		assertTrue(mixed > AudioInterface.SAMPLERATE * 197 / 100, "Samples: " + mixed);
		assertTrue(loud > AudioInterface.SAMPLERATE, "H\u00f6rbare Samples: " + loud);
	}
}
