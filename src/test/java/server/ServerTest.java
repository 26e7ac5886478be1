/*
 * Starts real servers, each on its own save file, and drives them the way lines typed on standard
 * input do, then checks worlds, saves, command errors, completion and a client that joins over
 * loopback. Work that touches server state is handed to the server thread through ServerTasks.on,
 * and conditions that only become true later are polled with await. exec runs a line as the server
 * itself, while run collects what a Console executor logs. createWorld builds the same seeded
 * Flachwelt world that most tests rely on.
 */
package server;

import static server.ServerTasks.await;
import static server.ServerTasks.on;
import static org.junit.jupiter.api.Assertions.*;

import client.Client;
import client.ClientStart;
import client.living.PlayerCharacterClient;
import client.network.ClientPlayer;
import client.packet.CPacketAction;
import client.packet.CPacketPlayerLook;
import client.packet.CPacketPlayerPosition;
import client.packet.SPacketCharacterList;
import client.packet.SPacketMapChunkBulk;
import client.packet.SPacketMode;
import client.packet.SPacketPlayerPosLook;
import common.data.Color;
import common.data.ConnectState;
import common.data.PlayMode;
import common.data.PlayerAction;
import common.network.NetConnection;
import common.network.PacketBuffer;
import common.util.LocalPos;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import server.block.Block;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.dimension.Dimension;
import server.dimension.GeneratorData;
import server.entity.Entity;
import server.entity.living.Living;
import server.init.BlockMap;
import server.init.Blocks;
import server.init.Objects;
import server.init.Presets;
import server.init.RaceMap;
import server.init.Races;
import server.init.Weather;
import server.living.CharacterData;
import server.network.OfflinePlayer;
import server.tags.TagObject;
import server.world.BlockArray;
import server.world.Chunk;
import server.world.Position;
import server.world.World;
import server.worldgen.PreChunk;
import server.worldgen.caves.CaveGenCaves;
import server.worldgen.generator.GeneratorPerlin;

/**
 * The registries come from RegisteredData, since Server.registerData runs once per JVM.
 * Each test starts its own servers on a new save file and stops them afterwards.
 */
class ServerTest {
	/**
	 * Every error line the command environment logs begins with this colour code, so each expected
	 * error line below is prefixed with it.
	 */
	private static final String RED = Color.RED.toString();

	/**
	 * JUnit makes a fresh directory for each test, so file names only have to differ within one
	 * test; a repeated name inside one test is how a second server loads what the first one wrote.
	 */
	@TempDir
	Path dir;
	/**
	 * Every server started through start is kept here, so stopServers also ends the ones left
	 * running by an assertion that failed midway.
	 */
	private final List<Server> servers = new ArrayList<>();

	/** Records what a command logs, standing at a given position like a player would. */
	private static final class Console implements Executor {
		/**
		 * Filled by log in call order; run clears it before each command and returns a copy.
		 */
		private final List<String> lines = new ArrayList<>();
		/**
		 * The base for "~" coordinates and for a missing yaw; it is null in the completion test,
		 * where no position is resolved.
		 */
		private Position pos;

		private Console(Position pos) {
			this.pos = pos;
		}

		public void log(String msg) {
			this.lines.add(msg);
		}

		public Position getExecPos() {
			return this.pos;
		}

		public void setExecPos(Position pos) {
			this.pos = pos;
		}

		public boolean isConsole() {
			return true;
		}
	}

	/**
	 * The registries must exist before start constructs the first Server.
	 */
	@BeforeAll
	static void registerData() {
		RegisteredData.register();
	}

	/**
	 * Runs even after a failed test, so no server thread or port outlives its test; servers
	 * already stopped inside a test are stopped again here.
	 */
	@AfterEach
	void stopServers() throws Exception {
		for (Server server : this.servers) {
			stop(server);
		}
	}

	/**
	 * The constructor returns before the server is up, and await polls isStarted every 20 ms for
	 * at most 60 s; adding the server to the list before waiting means one that never finishes
	 * starting is still stopped.
	 */
	private Server start(String name) throws Exception {
		final Server server = new Server(this.dir.resolve(name).toFile());
		this.servers.add(server);
		await("Serverstart", server::isStarted);
		return server;
	}

	/**
	 * end only asks for the stop; waiting until isRunning is false lets the next step read or
	 * reopen the save file only after the server has fully ended.
	 */
	private static void stop(Server server) throws Exception {
		server.end();
		await("Serverende", () -> !server.isRunning());
	}

	/** A line typed on standard input, run on the server thread with the server as executor. */
	private static void exec(Server server, String cmd) {
		// Callers must already be on the server thread, which is why every use is wrapped in on;
		// output goes to the server, not to a Console.
		server.getScriptEnvironment().execute(cmd, server);
	}

	/**
	 * Clears the console, runs the line on the server thread and returns a copy, so a later run
	 * cannot change a list already returned; for example "blah" returns the single red line saying
	 * that the command does not exist.
	 */
	private static List<String> run(Server server, Console console, String cmd) throws Exception {
		return on(server, () -> {
			console.lines.clear();
			server.getScriptEnvironment().execute(cmd, console);
			return new ArrayList<>(console.lines);
		});
	}

	/**
	 * Seed 5 is what savedWorldAndPlayersLoadBack later reads back with getSeed. The world may
	 * appear later than the command returns, so the main world is polled on the server thread
	 * until it is not null.
	 */
	private static World createWorld(Server server) throws Exception {
		on(server, () -> {
			exec(server, "recreate -s 5 flachwelt");
			return null;
		});
		await("Weltgenerierung", () -> on(server, () -> server.getMainWorld() != null));
		return on(server, server::getMainWorld);
	}

	/**
	 * Must be called on the server thread; the five entries for y 0 to 4 line up with the layer
	 * lists in commandsChangeTheWorld.
	 */
	private static List<Block> column(World world, int x, int z) {
		final List<Block> blocks = new ArrayList<>();
		for (int y = 0; y <= 4; y++) {
			blocks.add(world.getState(new LocalPos(x, y, z)).getBlock());
		}
		return blocks;
	}

	@Test
	void startsBindsAPortAndTicks() throws Exception {
		final Server server = this.start("start.cdt.gz");
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.getPort())) {
			assertTrue(socket.isConnected());
		}
		// Tasks from other threads are only run by the tick loop, on the server thread.
		assertTrue(on(server, server::isMainThread));
		// The save file is read only after the server has ended.
		stop(server);
		final File file = this.dir.resolve("start.cdt.gz").toFile();
		assertTrue(TagObject.readGZip(file).hasObject("Config"));
	}

	@Test
	void registryPayloadIsSerialisedIntoItsPacket() throws Exception {
		final ByteBuf sent = Unpooled.buffer();
		// The packet has to consist of exactly one byte array: the next line reads it, and the
		// assertion after that checks that nothing is left over.
		this.start("registry.cdt.gz").getRegistryPacket().writePacketData(new PacketBuffer(sent));
		final PacketBuffer payload = new PacketBuffer(Unpooled.wrappedBuffer(new PacketBuffer(sent).readByteArray()));
		assertEquals(0, sent.readableBytes());
		// The first non-air block in BlockMap order is the name the payload has to start with,
		// right after the count.
		final Block first = BlockMap.blocks().stream().filter(block -> block != BlockMap.air).findFirst().get();
		// Air is not counted: with air plus 200 other blocks in BlockMap, the count read is 200.
		assertEquals(BlockMap.blocks().size() - 1, payload.readVarInt());
		assertEquals(BlockMap.getName(first), payload.readString(256));
	}

	@Test
	void commandsChangeTheWorld() throws Exception {
		final Server server = this.start("commands.cdt.gz");
		final World world = createWorld(server);
		// Flachwelt: hard rock, two layers of dirt, grass; outside the generated square the filler
		// (air) reaches up to the liquid just below sea level.
		final List<Block> flat = List.of(Blocks.hard_rock, Blocks.dirt, Blocks.dirt, Blocks.grass, BlockMap.air);
		assertEquals(flat, on(server, () -> column(world, 0, 0)));
		// x = -256 and z = 255 still sit on the flat square, while x = 256 already shows the
		// outside layout.
		assertEquals(flat, on(server, () -> column(world, -256, 255)));
		assertEquals(List.of(BlockMap.air, BlockMap.air, BlockMap.air, Blocks.water, BlockMap.air), on(server, () -> column(world, 256, 0)));
		// Holds the rotation before the command, the rotation after it and the rotational period,
		// all read in one server task.
		final long[] time = on(server, () -> {
			final long before = world.dimension.getRotation();
			exec(server, "time 1000");
			return new long[] {before, world.dimension.getRotation(), world.dimension.getRotationalPeriod()};
		});
		// time adds 1000 and wraps at the period: before 23500 with a period of 24000 gives 500.
		assertEquals((time[0] + 1000L) % time[2], time[1]);
		assertEquals(Weather.RAIN, on(server, () -> {
			exec(server, "weather rain");
			return world.dimension.getWeather();
		}));
		// y 100 lies far above the flat layers, so stone there can only come from the command.
		assertEquals(Blocks.stone, on(server, () -> {
			exec(server, "block stone 0 100 0");
			return world.getState(new LocalPos(0, 100, 0)).getBlock();
		}));
	}

	@Test
	void savedWorldAndPlayersLoadBack() throws Exception {
		final Server first = this.start("save.cdt.gz");
		final World world = createWorld(first);
		on(first, () -> {
			// With time flow off (a saved variable) the time of day stays as set across the restart.
			exec(first, "sv time_flow 0");
			// -a sets an absolute time; after the restart, noon has to read as exactly half the
			// rotational period.
			exec(first, "time noon -a");
			exec(first, "block stone 0 100 0");
			exec(first, "setwarp home 1 90 1");
			// The user is built by hand, with the editor closed and one character at a fixed
			// position, then added directly, so the save has a player whose position the second
			// server can return through getOfflinePosition.
			final OfflinePlayer user = new OfflinePlayer("tester");
			final CharacterData data = new CharacterData(RaceMap.byName("high_elf"));
			data.position = new Position(12.5, 4.0, -7.5, 90.0f, 10.0f);
			user.characters.add(data);
			user.charEditor = false;
			first.addUser(user);
			// Saves explicitly while the first server is still running, before stop.
			exec(first, "save");
			return null;
		});
		stop(first);
		// Same file name, so this server loads the first one's save instead of generating
		// anything.
		final Server second = this.start("save.cdt.gz");
		final World loaded = on(second, second::getMainWorld);
		assertNotNull(loaded);
		// 5 is the seed that createWorld passed to recreate.
		assertEquals(5L, loaded.dimension.getSeed());
		assertEquals(world.dimension.getRotationalPeriod() / 2L, on(second, loaded.dimension::getRotation));
		assertEquals(Blocks.stone, on(second, () -> loaded.getState(new LocalPos(0, 100, 0)).getBlock()));
		final Position home = on(second, () -> loaded.getWarps().get("home"));
		assertEquals(List.of(1.0, 90.0, 1.0), List.of(home.x, home.y, home.z));
		final Position pos = on(second, () -> second.getOfflinePosition("tester"));
		// yaw and pitch are floats, so their expected values are float literals; otherwise the
		// boxed Float and Double elements of the two lists would not be equal.
		assertEquals(List.of(12.5, 4.0, -7.5, 90.0f, 10.0f), List.of(pos.x, pos.y, pos.z, pos.yaw, pos.pitch));
	}

	@Test
	void stopAtTheProgramsEndKeepsTheLastChanges() throws Exception {
		final Server first = this.start("hook.cdt.gz");
		createWorld(first);
		on(first, () -> {
			exec(first, "block stone 0 100 0");
			return null;
		});
		// As the shutdown hook does: stopped from another thread, and the program ends right after.
		first.stopServer();
		final Server second = this.start("hook.cdt.gz");
		assertEquals(Blocks.stone, on(second, () -> second.getMainWorld().getState(new LocalPos(0, 100, 0)).getBlock()));
	}

	@Test
	void commandLinesReportErrorsAndResolveArguments() throws Exception {
		final Server server = this.start("rules.cdt.gz");
		// The base for the "~" arithmetic below: 10.5 + 2 = 12.5, 70 + 0 = 70, -3.25 - 1.5 =
		// -4.75, with yaw 45 taken over.
		final Console console = new Console(new Position(10.5, 70.0, -3.25, 45.0f, 0.0f));
		// Runs before createWorld, while no world exists yet.
		assertEquals(List.of(RED + "Welt ist nicht vorhanden"), run(server, console, "time 10"));
		final World world = createWorld(server);
		assertEquals(List.of(RED + "Befehl 'blah' existiert nicht"), run(server, console, "blah"));
		assertEquals(List.of(RED + "Argument 'weather' muss angegeben werden"), run(server, console, "weather"));
		// Positions count words from 0 with the command name at 0, so "extra" is at position 2,
		// just as "x" is in the block command below.
		assertEquals(List.of(RED + "Position 2: Parameter 'extra' ist \u00fcberfl\u00fcssig"), run(server, console, "weather rain extra"));
		// A value that cannot be parsed gives two lines: where it failed in the command, then the
		// parser's own message.
		assertEquals(List.of(RED + "Position 2: Argument 'position': Parameter 'x' (#1) konnte nicht interpretiert werden", RED + "Ung\u00fcltige Ganzzahl 'x'"),
			run(server, console, "block stone x 100 0"));
		assertEquals(List.of(RED + "Block 'nix' existiert nicht"), run(server, console, "block nix 0 0 0"));
		// "~" counts from the executor's position without centring; a missing yaw is taken from there.
		run(server, console, "setwarp rel ~2 ~ ~-1.5");
		final Position rel = on(server, () -> world.getWarps().get("rel"));
		assertEquals(List.of(12.5, 70.0, -4.75, 45.0f), List.of(rel.x, rel.y, rel.z, rel.yaw));
		assertEquals(List.of(RED + "Warp 'rel' existiert bereits"), run(server, console, "setwarp rel 0 0 0"));
		// -r replaces the existing warp, and the old position is reported rounded down: 12.5
		// becomes 12 and -4.75 becomes -5.
		assertEquals(List.of("Alte Position 12, 70, -5 entfernt", "Warp 'rel' auf 0, 0, 0 gesetzt"), run(server, console, "setwarp rel 0 0 0 -r"));
		// "s=" keeps a result for later commands of the line; %(seed) is replaced before the line runs.
		run(server, console, "s=seed;setwarp %(s) 1 2 3;setwarp at%(seed) 1 2 3");
		// The seed is 5, so both "%(s)" and "at%(seed)" expand to the names 5 and at5.
		assertTrue(on(server, () -> world.getWarps().keySet().containsAll(List.of("5", "at5"))));
		// A value goes in as it is, "$" included.
		on(server, () -> {
			server.getScriptEnvironment().registerVariable("preis", () -> "5$");
			return null;
		});
		run(server, console, "setwarp %(preis) 1 2 3");
		assertTrue(on(server, () -> world.getWarps().containsKey("5$")));
	}

	@Test
	void completionOffersCommandsValuesAndFlags() throws Exception {
		final Server server = this.start("complete.cdt.gz");
		final CommandEnvironment env = server.getScriptEnvironment();
		// Completion needs no executor position, so null is enough here.
		final Console console = new Console(null);
		assertEquals(List.of("weather"), on(server, () -> env.complete("wea", console)));
		assertEquals(List.of("night", "noon"), on(server, () -> env.complete("time n", console)));
		// "Fl" still offers "flachwelt", so matching ignores case.
		assertEquals(List.of("flachwelt"), on(server, () -> env.complete("recreate Fl", console)));
		assertEquals(List.of("-t"), on(server, () -> env.complete("weather rain -", console)));
		// sv offers the default of an integer variable as its value.
		assertEquals(List.of("1"), on(server, () -> env.complete("sv time_flow ", console)));
		// Completion gives an empty list both for an unknown command and for an argument that
		// starts with an open quote.
		assertEquals(List.of(), on(server, () -> env.complete("nix a", console)));
		assertEquals(List.of(), on(server, () -> env.complete("weather \"r", console)));
	}

	/**
	 * Keys are chunk x, chunk z and section base y; only sections with data are included, so empty
	 * sections count in neither world. The TreeMap keeps keys sorted for readable failure
	 * messages.
	 */
	private static Map<String, String> sections(World world) {
		final Map<String, String> map = new TreeMap<>();
		for (Chunk chunk : world.getChunks()) {
			for (BlockArray arr : chunk.getStorage()) {
				if (arr.hasData()) {
					map.put(chunk.xPos + "," + chunk.zPos + "," + arr.getY(), new String(arr.getData()));
				}
			}
		}
		return map;
	}

	/**
	 * Counts entities per living species name, or per object name for the rest; merge with
	 * Integer::sum adds up duplicates.
	 */
	private static Map<String, Integer> entities(World world) {
		final Map<String, Integer> map = new TreeMap<>();
		for (Entity entity : world.getEntities()) {
			map.merge(entity instanceof Living living ? RaceMap.getName(living.species) : Objects.getName(entity.getClass()), 1, Integer::sum);
		}
		return map;
	}

	@Test
	void worldDataRoundTripKeepsBlocksAndEntities() throws Exception {
		final Server server = this.start("roundtrip.cdt.gz");
		final World world = createWorld(server);
		final List<Map<String, ?>> both = on(server, () -> {
			// Changes a section below y 0, one far up at the square's corner, and one where flat
			// ground is turned to air, so the copy has to keep each kind.
			world.setState(new LocalPos(0, -1, 0), Blocks.stone.getState());
			world.setState(new LocalPos(-256, 1535, 255), Blocks.dirt.getState());
			world.setState(new LocalPos(5, 3, 5), BlockMap.air.getState());
			final TagObject tag = new TagObject();
			world.saveData(tag);
			// A second World on the same dimension, filled only from the tag that the first one
			// saved.
			final World copy = new World(server, world.dimension);
			copy.loadData(tag);
			return List.of(sections(world), sections(copy), entities(world), entities(copy));
		});
		// Section keys use the base y of the section: y -1 lies in section -16, and x -256, y
		// 1535, z 255 lies in chunk -16, 15 at section 1520.
		assertTrue(both.get(0).keySet().containsAll(List.of("0,0,-16", "-16,15,1520", "0,0,0")));
		assertEquals(both.get(0), both.get(1));
		// Flachwelt spawns arachnoids when it is made; they are saved under their species name.
		assertTrue(both.get(2).containsKey("arachnoid"));
		assertEquals(both.get(2), both.get(3));
	}

	@Test
	void terrainOfTerraFollowsThePreset() {
		// Needs no server: the Terra preset's settings are copied into a fresh Dimension with seed
		// 5, and the chunks are generated directly.
		final Dimension dim = new Dimension();
		Presets.getPresets().stream().filter(preset -> preset.first().equals("Terra")).findFirst().get().second().copy(dim);
		dim.setSeed(5L);
		final List<PreChunk> chunks = World.generateChunksSync(dim, false);
		assertEquals(World.SIZE * World.SIZE, chunks.size());
		// getChunkIndex maps chunk coordinates to their place in the returned list.
		final PreChunk chunk = chunks.get(World.getChunkIndex(3, -5));
		assertEquals(List.of(3, -5), List.of(chunk.getX(), chunk.getZ()));
		// Stone (the filler) below, water up to just below sea level, grass (or bare stone) on land.
		for (PreChunk pre : chunks) {
			// n = 0, 17, 34 … 255 samples the chunk's diagonal: n = 17 gives local x 1, z 1, and n
			// = 255 gives 15, 15.
			for (int n = 0; n < 256; n += 17) {
				// The shifted chunk coordinate has its low four bits clear, so OR adds the local
				// offset, for negative chunks too: chunk -5 gives -80, and | 1 gives -79.
				final int x = pre.getX() << 4 | n & 15, z = pre.getZ() << 4 | n >> 4;
				// Scans down from 255 to the first block that is not air; a column that is all air
				// stops at y 0.
				int y = 255;
				while (y > 0 && pre.getState(new LocalPos(x, y, z)).getBlock() == BlockMap.air) {
					y--;
				}
				final Block top = pre.getState(new LocalPos(x, y, z)).getBlock();
				assertEquals(Blocks.stone, pre.getState(new LocalPos(x, 0, z)).getBlock());
				if (top == Blocks.water) {
					assertEquals(dim.getSeaLevel() - 1, y);
				}
				else {
					assertTrue(top == Blocks.grass || top == Blocks.stone, BlockMap.getName(top));
				}
			}
		}
	}

	/**
	 * Presets written as they are sent and read as the world screen's choice come back keep their
	 * empty caves and their terrain scales.
	 */
	@Test
	void presetSentAndReadKeepsItsGenerators() {
		// One buffer serves both write and read pairs, so each read has to consume exactly what
		// the write before it produced.
		final PacketBuffer buf = new PacketBuffer(Unpooled.buffer());
		GeneratorData.write(buf, Presets.getPresets().stream().filter(preset -> preset.first().equals("Elbenplanet Gharoth")).findFirst().get().second());
		final CaveGenCaves caves = (CaveGenCaves)GeneratorData.read(buf).getGenerator().getCaveGens().get(0);
		assertSame(BlockMap.air, caves.filler.getBlock());
		GeneratorData.write(buf, Presets.ORIGIN);
		// Compared exactly: the float has to come back bit for bit after the write and read.
		assertEquals(684.412F, ((GeneratorPerlin)GeneratorData.read(buf).getGenerator().getGenerator()).coordScale);
	}

	/** The client's play handler, recording what arrives on the client IO thread. */
	private static final class Joined extends ClientPlayer {
		/**
		 * Written on the client IO thread and read by the test thread, hence the copy-on-write
		 * lists.
		 */
		final List<PlayerCharacterClient> characters = new CopyOnWriteArrayList<>();
		final List<PlayMode> modes = new CopyOnWriteArrayList<>();
		final List<double[]> positions = new CopyOnWriteArrayList<>();
		/**
		 * Only handleMapChunkBulk writes it, on the IO thread; volatile makes each new sum visible
		 * to the test thread while await polls.
		 */
		volatile int chunks;

		Joined(NetConnection<ConnectState> conn) {
			super(Client.CLIENT, conn);
		}

		@Override
		public void handleCharacterList(SPacketCharacterList packet) {
			// Entry values can be null, which is why the test maps null to an empty name.
			for (Map.Entry<Integer, PlayerCharacterClient> entry : packet.getEntries()) {
				this.characters.add(entry.getValue());
			}
		}

		@Override
		public void handleMapChunkBulk(SPacketMapChunkBulk packet) {
			this.chunks += packet.getChunkCount();
		}

		@Override
		public void handleMode(SPacketMode packet) {
			this.modes.add(packet.getMode());
		}

		@Override
		public void handlePlayerPosLook(SPacketPlayerPosLook packet) {
			// The first entry is the spawn position sent on entering the world; any later entry
			// would be a correction from the server.
			this.positions.add(new double[] {packet.getX(), packet.getY(), packet.getZ()});
		}
	}

	/**
	 * Hosting from the menu: a client joins the server over loopback through handshake and
	 * registry, gets its character and the chunks in the editor, enters the world, walks and
	 * looks around, and the server takes the moves.
	 */
	@Test
	void hostedClientGetsTheWorldAndWalks() throws Exception {
		final Server server = this.start("host.cdt.gz");
		createWorld(server);
		final Joined joined = ServerTasks.join(server, "tester", Joined::new);
		final NetConnection<?> conn = joined.getConnection();
		// A new user gets all chunks, then the editor with a character named after its species
		// (an empty name would stand for an empty slot).
		final int total = on(server, () -> server.getMainWorld().getChunks().length);
		await("Chunks und Editor", () -> joined.chunks >= total && joined.modes.contains(PlayMode.CREATE));
		assertEquals(List.of(Races.human.display), joined.characters.stream().map(chr -> chr == null ? "" : chr.name()).toList());

		conn.sendPacket(new CPacketAction(PlayerAction.CLOSE_EDITOR));
		// Waits for both the world mode and the spawn position, since the steps below start from
		// that position.
		await("Welt betreten", () -> joined.modes.contains(PlayMode.WORLD) && !joined.positions.isEmpty());
		final Living entity = on(server, () -> server.getPlayer("tester").getPresentEntity());
		// The player is not inside a block, and the ground below collides; a free direction to walk.
		final double[] step = on(server, () -> {
			final World world = entity.worldObj;
			if (!world.getCollidingBoundingBoxes(entity, entity.getEntityBoundingBox()).isEmpty()
					|| world.getCollidingBoundingBoxes(entity, entity.getEntityBoundingBox().offset(0.0, -2.0, 0.0)).isEmpty()) {
				return null;
			}
			// Four half-block moves along x or z are tried in order, and the first whose shifted
			// box collides with nothing is used; if none is free, null fails the assertNotNull
			// below.
			for (double[] dir : new double[][] {{0.5, 0.0}, {-0.5, 0.0}, {0.0, 0.5}, {0.0, -0.5}}) {
				if (world.getCollidingBoundingBoxes(entity, entity.getEntityBoundingBox().offset(dir[0], 0.0, dir[1])).isEmpty()) {
					return dir;
				}
			}
			return null;
		});
		assertNotNull(step);
		final double[] spawn = joined.positions.get(0);
		// Six packets cover the step in fifths, from n = 0 to 5: with a step of 0.5, each one
		// moves 0.1 blocks and the last ends at the spawn plus the step.
		for (int n = 0; n <= 5; n++) {
			conn.sendPacket(new CPacketPlayerPosition(spawn[0] + step[0] * n / 5.0, spawn[1], spawn[2] + step[1] * n / 5.0, true));
		}
		conn.sendPacket(new CPacketPlayerLook(90.0F, 10.0F, true));
		// Polled on the server thread until the entity stands within 1e-6 of the target and has
		// taken the yaw and pitch from the look packet.
		await("Bewegung", () -> on(server, () -> Math.abs(entity.posX - spawn[0] - step[0]) < 1.0E-6
				&& Math.abs(entity.posZ - spawn[2] - step[1]) < 1.0E-6 && entity.rotYaw == 90.0F && entity.rotPitch == 10.0F));
		// No correction came back, and the connection is still open.
		assertEquals(1, joined.positions.size());
		assertTrue(conn.isChannelOpen());
		conn.closeChannel("Test beendet");
		// The world the client loaded is unloaded from the window again.
		ClientStart.window().unloadWorld();
	}
}
