package server;

import static server.ServerTasks.await;
import static server.ServerTasks.on;
import static org.junit.jupiter.api.Assertions.*;

import client.Client;
import client.ClientStart;
import client.init.BlockMapping;
import client.init.ItemMapping;
import client.item.ItemStackClient;
import client.network.ClientPlayer;
import client.packet.CPacketAction;
import client.packet.CPacketInteract;
import client.packet.CPacketPlayerLook;
import client.packet.CPacketPlayerPosition;
import client.packet.SPacketBlockChange;
import client.packet.SPacketDestroyEntities;
import client.packet.SPacketEntity;
import client.packet.SPacketEntityTeleport;
import client.packet.SPacketMode;
import client.packet.SPacketMultiBlockChange;
import client.packet.SPacketPlayerPosLook;
import client.packet.SPacketSpawnMob;
import client.packet.SPacketWindowItems;
import common.data.ConnectState;
import common.data.Interaction;
import common.data.ItemControl;
import common.data.PlayMode;
import common.data.PlayerAction;
import common.network.NetConnection;
import common.util.ExtMath;
import common.util.LocalPos;
import common.util.Side;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import server.entity.living.Living;
import server.init.BlockMap;
import server.init.Blocks;
import server.init.ItemMap;
import server.item.ItemStack;
import server.world.World;

/**
 * Joining and hosting again as Client does them: a second player joins the host's server, and a
 * game left and hosted again comes back from its save file. Each client joins with
 * ServerTasks.join, its play handler recording what arrives.
 */
class MultiplayerTest {
	@TempDir
	Path dir;
	private final List<Server> servers = new ArrayList<>();
	private final List<Peer> peers = new ArrayList<>();

	/** One client's play handler, recording what it received. */
	private static final class Peer extends ClientPlayer {
		final NetConnection<ConnectState> conn;
		final List<PlayMode> modes = new CopyOnWriteArrayList<>();
		final BlockingQueue<Object> packets = new LinkedBlockingQueue<>();
		/** Other entities where this client places them, in 1/32 blocks. */
		final Map<Integer, List<Integer>> seen = new ConcurrentHashMap<>();
		final Map<LocalPos, String> blocks = new ConcurrentHashMap<>();

		Peer(NetConnection<ConnectState> conn) {
			super(Client.CLIENT, conn);
			this.conn = conn;
		}

		public void handleMode(SPacketMode packet) {
			this.modes.add(packet.getMode());
		}

		public void handleSpawnMob(SPacketSpawnMob packet) {
			this.seen.put(packet.getEntityID(), List.of(packet.getX(), packet.getY(), packet.getZ()));
		}

		public void handleEntityMovement(SPacketEntity packet) {
			this.seen.computeIfPresent(packet.getEntityId(), (id, pos) -> List.of(pos.get(0) + packet.getPosX(), pos.get(1) + packet.getPosY(), pos.get(2) + packet.getPosZ()));
		}

		public void handleEntityTeleport(SPacketEntityTeleport packet) {
			this.seen.put(packet.getEntityId(), List.of(packet.getX(), packet.getY(), packet.getZ()));
		}

		public void handleDestroyEntities(SPacketDestroyEntities packet) {
			for(int id : packet.getEntityIDs())
				this.seen.remove(id);
		}

		public void handleBlockChange(SPacketBlockChange packet) {
			this.blocks.put(packet.getPosition(), BlockMapping.getName(packet.getState()));
		}

		public void handleMultiBlockChange(SPacketMultiBlockChange packet) {
			for(SPacketMultiBlockChange.BlockUpdateData data : packet.getChangedBlocks())
				this.blocks.put(SPacketMultiBlockChange.getPos(packet.getChunkPosX(), packet.getChunkPosZ(), data.getPosition()), BlockMapping.getName(data.getState()));
		}

		public void handlePlayerPosLook(SPacketPlayerPosLook packet) {
			this.packets.add(packet);
		}

		public void handleWindowItems(SPacketWindowItems packet) {
			this.packets.add(packet);
		}

		<T> T next(Class<T> type) throws InterruptedException {
			final long end = System.currentTimeMillis() + 30000L;
			for(Object packet; (packet = this.packets.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;) {
				if(type.isInstance(packet))
					return type.cast(packet);
			}
			return fail("Zeit\u00fcberschreitung: " + type.getSimpleName());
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
		for(Server server : this.servers)
			end(server);
		ClientStart.window().unloadWorld();
	}

	/** Hosting: the save file is <save dir>/<user>.cdt.gz, as GuiMenu hands it to startServer. */
	private Server host(File save) throws Exception {
		final Server server = new Server(save);
		this.servers.add(server);
		await("Serverstart", server::isStarted);
		return server;
	}

	/** Leaving as Client.unload does when hosting: the hosted server ends and saves. */
	private static void end(Server server) throws Exception {
		server.end();
		await("Serverende", () -> !server.isRunning());
	}

	/** Joins until the player is in the world; a new user leaves the character editor first. */
	private Peer join(Server server, String user) throws Exception {
		final Peer peer = ServerTasks.join(server, user, Peer::new);
		this.peers.add(peer);
		await("Editor oder Welt", () -> !peer.modes.isEmpty());
		if(peer.modes.get(0) == PlayMode.CREATE)
			peer.conn.sendPacket(new CPacketAction(PlayerAction.CLOSE_EDITOR));
		await("Welt betreten", () -> peer.modes.contains(PlayMode.WORLD));
		return peer;
	}

	private static Living entity(Server server, String user) throws Exception {
		return on(server, () -> server.getPlayer(user).getPresentEntity());
	}

	/** The position in 1/32 blocks, as the clients are sent it. */
	private static List<Integer> encoded(Living entity) {
		return List.of(ExtMath.floord(entity.posX * 32.0), ExtMath.floord(entity.posY * 32.0), ExtMath.floord(entity.posZ * 32.0));
	}

	/** Walks one block along +x in steps the server takes, from where the player stands. */
	private static void walk(Peer peer, Server server, Living entity) throws Exception {
		final double[] from = on(server, () -> new double[] {entity.posX, entity.posY, entity.posZ});
		for(int n = 1; n <= 5; n++)
			peer.conn.sendPacket(new CPacketPlayerPosition(from[0] + n * 0.2, from[1], from[2], true));
		await("Bewegung", () -> on(server, () -> Math.abs(entity.posX - from[0] - 1.0) < 1.0E-6));
	}

	/** Places stone from the first slot on the ground two blocks beside the player, as a right click sends it. */
	private static LocalPos place(Peer peer, Server server, Living entity) throws Exception {
		final LocalPos ground = on(server, () -> {
			entity.setInventorySlotContents(0, new ItemStack(ItemMap.byName("stone"), 16));
			return new LocalPos(ExtMath.floord(entity.posX), ExtMath.floord(entity.posY) - 1, ExtMath.floord(entity.posZ) + 2);
		});
		peer.conn.sendPacket(new CPacketAction(PlayerAction.SLOT, 0));
		peer.conn.sendPacket(new CPacketInteract(ItemControl.PRIMARY, true, false, Interaction.BEGIN, ground, Side.UP, 0.5f, 1.0f, 0.5f));
		return ground.up();
	}

	/**
	 * While one player hosts, a second joins. Each client gets the other's spawn, sees it
	 * walk, sees the block it placed, and loses it when it leaves.
	 */
	@Test
	void joinedPlayersSeeEachOther() throws Exception {
		final Server server = this.host(this.dir.resolve("host.cdt.gz").toFile());
		on(server, () -> {
			// No mobs: one standing on a spot would block placing there.
			server.getScriptEnvironment().execute("sv mob_spawning false;recreate -s 5 flachwelt", server);
			return null;
		});
		await("Weltgenerierung", () -> on(server, () -> server.getMainWorld() != null));
		final Peer host = this.join(server, "host");
		final Peer guest = this.join(server, "guest");
		final Living hostEntity = entity(server, "host");
		final Living guestEntity = entity(server, "guest");
		await("Spawn beim Gast", () -> guest.seen.containsKey(hostEntity.getId()));
		await("Spawn beim Host", () -> host.seen.containsKey(guestEntity.getId()));
		assertFalse(host.seen.containsKey(hostEntity.getId()));

		// The host follows a walk, and a jump too far for a relative move.
		walk(guest, server, guestEntity);
		final List<Integer> moved = on(server, () -> encoded(guestEntity));
		await("Bewegung beim Host", () -> moved.equals(host.seen.get(guestEntity.getId())));
		final List<Integer> jumped = on(server, () -> {
			guestEntity.teleport(guestEntity.posX + 10.0, guestEntity.posY, guestEntity.posZ, guestEntity.rotYaw, guestEntity.rotPitch);
			return encoded(guestEntity);
		});
		await("Sprung beim Host", () -> jumped.equals(host.seen.get(guestEntity.getId())));

		final LocalPos pos = place(guest, server, guestEntity);
		await("Block beim Host", () -> "stone".equals(host.blocks.get(pos)));
		assertEquals(Blocks.stone, on(server, () -> server.getMainWorld().getState(pos).getBlock()));

		guest.conn.closeChannel("Quitting");
		await("Gast entfernt", () -> !host.seen.containsKey(guestEntity.getId()));
	}

	/**
	 * A player walks, places a block and looks around, then saves and leaves. Hosting the
	 * same file again brings the world with the block back, and the player straight into it at
	 * the same place with the rest of the stack.
	 */
	@Test
	void hostedAgainLoadsTheGameAsLeft() throws Exception {
		final File save = this.dir.resolve("alice.cdt.gz").toFile();
		final Server first = this.host(save);
		on(first, () -> {
			first.getScriptEnvironment().execute("sv mob_spawning false;recreate -s 5 flachwelt", first);
			return null;
		});
		await("Weltgenerierung", () -> on(first, () -> first.getMainWorld() != null));
		final Peer alice = this.join(first, "alice");
		final Living entity = entity(first, "alice");
		walk(alice, first, entity);
		final LocalPos pos = place(alice, first, entity);
		alice.conn.sendPacket(new CPacketPlayerLook(90.0F, 10.0F, true));
		await("Block und Blick", () -> on(first, () -> first.getMainWorld().getState(pos).getBlock() == Blocks.stone && entity.rotYaw == 90.0F));
		final double[] left = on(first, () -> new double[] {entity.posX, entity.posY, entity.posZ});
		alice.conn.closeChannel("Quitting");
		end(first);
		assertTrue(save.isFile());

		final Server second = this.host(save);
		final World world = on(second, second::getMainWorld);
		assertNotNull(world);
		assertEquals(Blocks.stone, on(second, () -> world.getState(pos).getBlock()));
		assertEquals(BlockMap.air, on(second, () -> world.getState(pos.up()).getBlock()));
		final Peer again = this.join(second, "alice");
		assertEquals(List.of(PlayMode.WORLD), again.modes);
		final SPacketPlayerPosLook at = again.next(SPacketPlayerPosLook.class);
		assertArrayEquals(left, new double[] {at.getX(), at.getY(), at.getZ()}, 1.0E-6);
		assertEquals(List.of(90.0F, 10.0F), List.of(at.getYaw(), at.getPitch()));
		final List<ItemStackClient> items = Arrays.stream(again.next(SPacketWindowItems.class).getItemStacks()).filter(Objects::nonNull).toList();
		assertEquals(List.of("stone x15"), items.stream().map(stack -> ItemMapping.getName(stack.getItem()) + " x" + stack.getSize()).toList());
	}
}
