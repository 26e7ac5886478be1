package server;

import static server.ServerTasks.await;
import static server.ServerTasks.on;
import static org.junit.jupiter.api.Assertions.*;

import client.Client;
import client.ClientStart;
import client.network.ClientPlayer;
import client.packet.CPacketAction;
import client.packet.CPacketComplete;
import client.packet.CPacketMessage;
import client.packet.SPacketMessage;
import client.packet.SPacketMode;
import client.packet.SPacketTabComplete;
import common.data.Color;
import common.data.ConnectState;
import common.data.ConsoleType;
import common.data.MessageType;
import common.data.PlayMode;
import common.data.PlayerAction;
import common.network.NetConnection;
import common.util.LocalPos;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import server.effect.Effect;
import server.entity.living.Living;
import server.init.Weather;
import server.world.Position;

/**
 * The console and chat as players meet them: a line typed into GuiConsole goes to the server as a
 * message packet (commands without their "/"), runs in the command environment as that player, and
 * the answers come back as messages; Tab sends a completion request with what the player points at
 * and gets the choices back. Two clients over loopback stand where the console would send and
 * receive (its send needs the game's player), as in MultiplayerTest.
 */
class ConsoleTest {
	@TempDir
	Path dir;
	private Server server;
	private final List<Peer> peers = new ArrayList<>();

	/** One client's play handler, recording what it received. */
	private static final class Peer extends ClientPlayer {
		final NetConnection<ConnectState> conn;
		final List<PlayMode> modes = new CopyOnWriteArrayList<>();
		final BlockingQueue<Object> packets = new LinkedBlockingQueue<>();

		Peer(NetConnection<ConnectState> conn) {
			super(Client.CLIENT, conn);
			this.conn = conn;
		}

		public void handleMode(SPacketMode packet) {
			this.modes.add(packet.getMode());
		}

		public void handleMessage(SPacketMessage packet) {
			this.packets.add(packet);
		}

		public void handleTabComplete(SPacketTabComplete packet) {
			this.packets.add(packet);
		}

		/** Sends a console line as Client.exec does and returns the next message of that type, without colours. */
		String send(String line, ConsoleType type) throws InterruptedException {
			this.conn.sendPacket(new CPacketMessage(line.startsWith("/") ? MessageType.COMMAND : MessageType.CHAT, line.startsWith("/") ? line.substring(1) : line));
			return this.next(type);
		}

		String next(ConsoleType type) throws InterruptedException {
			final long end = System.currentTimeMillis() + 30000L;
			for(Object packet; (packet = this.packets.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;) {
				if(packet instanceof SPacketMessage msg && msg.getType() == type)
					return Color.stripCodes(msg.getMessage());
			}
			return fail("Zeit\u00fcberschreitung: " + type);
		}

		List<String> complete(String text, int entity, LocalPos pos) throws InterruptedException {
			this.conn.sendPacket(new CPacketComplete(text, entity, pos));
			final long end = System.currentTimeMillis() + 30000L;
			for(Object packet; (packet = this.packets.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;) {
				if(packet instanceof SPacketTabComplete comp)
					return Arrays.asList(comp.getMatches());
			}
			return fail("Zeit\u00fcberschreitung: Vervollst\u00e4ndigung");
		}
	}

	@BeforeAll
	static void register() {
		RegisteredData.register();
	}

	@AfterEach
	void leave() throws Exception {
		for(Peer peer : this.peers)
			peer.conn.closeChannel("Test beendet");
		if(this.server != null) {
			this.server.end();
			await("Serverende", () -> !this.server.isRunning());
		}
		ClientStart.window().unloadWorld();
	}

	/** Joins until the player is in the world. */
	private Peer join(String user) throws Exception {
		final Peer peer = ServerTasks.join(this.server, user, Peer::new);
		this.peers.add(peer);
		await("Editor", () -> peer.modes.contains(PlayMode.CREATE));
		peer.conn.sendPacket(new CPacketAction(PlayerAction.CLOSE_EDITOR));
		await("Welt betreten", () -> peer.modes.contains(PlayMode.WORLD));
		return peer;
	}

	@Test
	void commandsAndCompletionFromTheConsole() throws Exception {
		this.server = new Server(this.dir.resolve("alice.cdt.gz").toFile());
		await("Serverstart", this.server::isStarted);
		on(server, () -> {
			this.server.getScriptEnvironment().execute("recreate -s 5 flachwelt", this.server);
			return null;
		});
		await("Weltgenerierung", () -> on(server, () -> this.server.getMainWorld() != null));
		final Peer alice = this.join("alice");
		final Peer bob = this.join("bob");
		final Living alices = on(server, () -> this.server.getPlayer("alice").getPresentEntity());
		final Living bobs = on(server, () -> this.server.getPlayer("bob").getPresentEntity());

		assertEquals("Wetter zu Regen ge\u00e4ndert", alice.send("/weather rain", ConsoleType.CONSOLE));
		assertEquals(Weather.RAIN, on(server, () -> this.server.getMainWorld().dimension.getWeather()));
		assertEquals("Befehl 'blah' existiert nicht", alice.send("/blah", ConsoleType.CONSOLE));
		// Player arguments default to the sender, who is also told in the feed.
		assertEquals("Statuseffekte wurden hinzugef\u00fcgt", alice.send("/god", ConsoleType.FEED));
		assertTrue(on(server, () -> alices.hasEffect(Effect.PUNCHING)));
		// A command run as another player answers the one who typed it.
		assertEquals("Als bob: Startwert: 5", alice.send("/~ bob seed", ConsoleType.CONSOLE));
		// Chat without "/" goes to everyone, under the speaker's name.
		assertEquals("[" + bobs.getRawName() + "] hallo", bob.send("hallo", ConsoleType.CHAT));
		assertEquals("[" + bobs.getRawName() + "] hallo", alice.next(ConsoleType.CHAT));

		assertEquals(List.of("weather"), alice.complete("wea", -1, null));
		assertEquals(List.of("alice", "bob", "*"), alice.complete("god ", -1, null));
		// Running as someone else offers only the other players.
		assertEquals(List.of("bob"), alice.complete("~ ", -1, null));
		// Coordinates complete from the block pointed at, entities first from the one pointed at.
		assertEquals(List.of("4"), alice.complete("block stone 3 ", -1, new LocalPos(3, 4, 5)));
		assertEquals("#" + bobs.getId(), alice.complete("tp ", bobs.getId(), null).get(0));
		assertEquals(List.of(), alice.complete(" wea", -1, null));

		// Someone who left can still be reached where he was.
		bob.conn.closeChannel("Test beendet");
		await("Verlassen", () -> on(server, () -> this.server.getPlayer("bob") == null));
		final Position left = on(server, () -> this.server.getOfflinePosition("bob"));
		assertEquals(String.format("%s nach %d, %d, %d teleportiert", alices.getRawName(), (int)left.x(), (int)left.y(), (int)left.z()), alice.send("/offlinetp bob", ConsoleType.CONSOLE));
	}
}
