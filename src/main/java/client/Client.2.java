package client;

import client.audio.AudioInterface;
import client.audio.Sound;
import client.audio.SoundManager;
import client.block.BlockClient;
import client.block.DisplayHandlers;
import client.dimension.DimensionClient;
import client.dimension.GenInfo;
import client.entity.EntityClient;
import client.entity.living.LivingClient;
import client.gui.Gui;
import client.gui.GuiLoading;
import client.gui.GuiMenu;
import client.gui.ingame.GuiContainer;
import client.init.ArmorMapping;
import client.init.BlockMapping;
import client.init.CraftMapping;
import client.init.EffectMapping;
import client.init.ItemMapping;
import client.init.ObjectMapping;
import client.init.PartMapping;
import client.init.RaceMapping;
import client.init.Renders;
import client.init.SoundMapping;
import client.item.ItemClient;
import client.living.LivingClassClient;
import client.living.PlayerCharacterClient;
import client.network.ClientPlayer;
import client.network.ClientSyncHandler;
import client.network.ProtocolClient;
import client.packet.HPacketHandshake;
import client.packet.RPacketRegistry;
import client.renderer.EffectRenderer;
import client.renderer.RenderManager;
import client.renderer.Renderer;
import client.renderer.SpecialRenderer;
import client.renderer.TextureManager;
import client.renderer.data.ModelCompiler;
import client.renderer.data.PartTexture;
import client.renderer.data.SimpleTexture;
import client.renderer.data.Texture;
import client.renderer.data.TextureMap;
import client.renderer.item.ItemRenderer;
import client.renderer.item.RenderItem;
import client.window.Draw;
import client.world.BlockArrayClient;
import client.world.StateClient;
import client.world.WorldClient;

import common.assets.Instrument;
import common.assets.Model;
import common.assets.Part;
import common.assets.PartSlot;
import common.data.ConnectState;
import common.data.ItemCategory;
import common.log.Log;
import common.net.Networking;
import common.net.channel.Channel;
import common.net.channel.ChannelInitializer;
import common.net.handler.ReadTimeoutHandler;
import common.net.util.concurrent.Future;
import common.net.util.concurrent.GenericFutureListener;
import common.net.util.concurrent.NioEventLoopGroup;
import common.network.IThreadListener;
import common.network.NetConnection;
import common.network.NetHandler;
import common.network.PacketDecoder;
import common.network.PacketEncoder;
import common.network.PacketPrepender;
import common.network.PacketSplitter;
import common.network.ProtocolHandler;
import common.util.LocalPos;
import common.util.Pair;
import common.util.Triplet;
import common.util.Vec3;

import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.net.IDN;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import server.Server;

public class Client implements IThreadListener {

	// CRASH ----------------------------------------------------------------------------------------------------------
	private static boolean crashed;

	private static void setupCrashHandler(File crashReportDir) {
		// Setting the crash.nodump property turns off report files, but the handler still exits
		// with status 1.
		boolean saveReports = System.getProperty("crash.nodump") == null;
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				System.err.println("Fehler in Thread '" + thread.getName() + "'");
				e.printStackTrace(System.err);
				// If a crash is already being handled, a further uncaught exception exits at once
				// instead of writing a second report.
				if (crashed) {
					// Sicherheitshalber
					System.exit(1);
				}
				if (e instanceof OutOfMemoryError) System.gc();
				if (e instanceof OutOfMemoryError) System.gc();
				// Threads with default "Thread-" names are only logged and the process keeps
				// running, unless the error is an OutOfMemoryError.
				if (thread.getName().startsWith("Thread-") && !(e instanceof OutOfMemoryError)) return;

				System.err.println("Beende!");
				crashed = true;
				if (saveReports) {
					PrintStream ps = null;
					File report = null;
					try {
						Date date = new Date();
						crashReportDir.mkdirs();
						// The file name is built from "tcr_crash-", the time as
						// dd.MM.yyyy_HH.mm.ss, and ".txt". Reports from different processes in the
						// same second share a name.
						File file = new File(crashReportDir, "TCR".toLowerCase() + "_crash" + "-" + new SimpleDateFormat("dd.MM.yyyy_HH.mm.ss").format(date) + ".txt");
						FileOutputStream out = new FileOutputStream(file);
						ps = new PrintStream(out);
						ThreadMXBean bean = ManagementFactory.getThreadMXBean();
						ThreadInfo[] info = bean.dumpAllThreads(true, true);

						StringBuilder sb = new StringBuilder();
						Error error = new Error();
						for (ThreadInfo threadinfo : info) {
							if (threadinfo.getThreadId() == thread.threadId()) error.setStackTrace(threadinfo.getStackTrace());
							sb.append(threadinfo);
						}

						ps.println("************************************************ " + new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(date) + " ************************************************");
						ps.println();
						ps.println("\"Wie haste das denn nu wieder geschafft, Bursche?\"");
						ps.println("Unerwarteter Fehler in Thread '" + thread.getName() + "':");
						e.printStackTrace(ps);
						ps.println();
						ps.println("---------------------------------------------- Thread-Dump (" + info.length + " Threads) ---------------------------------------------");
						ps.println();
						ps.print(sb.toString());
						ps.println("*********************************************************************************************************************");
						report = file;
					} catch (Throwable t) {
						System.err.println("Konnte Absturzbericht nicht speichern:");
						t.printStackTrace(System.err);
					} finally {
						if (ps != null)
							ps.close();
					}

					if (report != null) {
						System.err.println("Absturzbericht gespeichert unter " + report.getPath());
						try {
							// Failing to open the report is only logged, so the exit below still
							// happens.
							Desktop.getDesktop().browse(report.toURI());
						} catch (Throwable err) {
							System.err.println("Konnte " + report + " nicht öffnen: " + err);
						}
					}
				}
				System.exit(1);
			}
		});
	}

	// PROGRAM --------------------------------------------------------------------------------------------------------
	public static void main(String[] args) {
		long time = System.currentTimeMillis();
		if (System.getProperty("os.name").startsWith("Mac")) {
			panic("Inkompatibles Betriebssystem", "Ein Linux-, oder Microsoft Windows-System ist\nerforderlich, um dieses Programm auszuführen.\nApple Mac OS (X) wird nicht unterstützt.");
		}
		Thread.currentThread().setName("Render thread");
		// The root locale keeps number and text formatting the same on every system.
		Locale.setDefault(Locale.ROOT);
		// An explicitly set play.folder is kept. Otherwise it defaults to a TCR-MIDIs folder in
		// the music directory.
		if (System.getProperty("play.folder") == null) System.setProperty("play.folder", getXdgDirectory("MUSIC") + File.separator + "TCR-MIDIs");
		// ImageIO then caches streams in memory rather than in temporary files.
		ImageIO.setUseCache(false);
		// The handler is installed before logging and mappings start, so crashes during startup
		// are reported too. Reports are written to the desktop directory.
		setupCrashHandler(new File(getXdgDirectory("DESKTOP")));
		// Instanziere Logger
		Log.init();
		Log.SYSTEM.info("Java " + System.getProperty("java.version"));
		Log.SYSTEM.info("Starte TCR Build #42 (Protokoll #14)");
		// Lade Mappings
		ObjectMapping.register();
		Server.registerData();
		// After a crash the hook does nothing. Otherwise it stops the local server and flushes the
		// log.
		Runtime.getRuntime().addShutdownHook(new Thread("Game Shutdown Thread") {

			@Override
			public void run() {
				if (!crashed) {
					try {
						Server server = CLIENT.server;
						if (server != null) server.stopServer();
						Log.flushLog();
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}

		});
		Log.setSync(CLIENT);
		CLIENT.run(time);
	}

	// INSTANCE -------------------------------------------------------------------------------------------------------
	/** Thread auf dem Renderer */
	private final Thread thread = Thread.currentThread();
	/** Netty Event Loop Group */
	private final NioEventLoopGroup eventGroup = new NioEventLoopGroup("Client IO");
	/** Queue of tasks to do on the render thread */
	private final Queue<Runnable> tasks = new ArrayDeque<>();
	/** Save Verzeichnis */
	private final File saveDir = new File(System.getProperty("save.directory", System.getProperty("user.home") + File.separator + "." + "TCR".toLowerCase()));
	/** Spielerliste in Tabulatormenü */
	public final Map<String, Integer> playerList = new TreeMap<>();
	public final List<PlayerCharacterClient> characterList = new ArrayList<>();
	public final Map<LocalPos, List<LocalPos>> toReceiver = new HashMap<>();
	public final Map<LocalPos, LocalPos> toSender = new HashMap<>();
	/** Array von Itemslots, bei denen zuletzt Items ausgewählt wurden */
	public final int[] lastSelection = new int[ItemCategory.values().length];
	/**
	 * Ist der Spieler in CharacterCreation?
	 */
	public boolean charEditor, loadingWorld, freecam, servercam, isDm;
	/**
	 * This is volatile so that writes are visible to threads other than the render thread.
	 */
	public volatile boolean worldLight;
	/**
	 * A value of -1 means no tick time has been recorded since the world was unloaded.
	 */
	private int lastTickTime = -1, renderTicks;
	// settings
	public int thirdPersonView, selectedCharacter = 0, ping = -1;
	// statistics
	private long tickStart;
	public long lastWritten, lastRead, lastRateUpdate, connectedTime;
	/** Items */
	private RenderItem renderItem;
	private ItemRenderer itemRenderer;
	private TextureMap textureMap;
	public EffectRenderer effectRenderer;
	public Renderer renderer;
	/** GUI */
	public Gui open;
	private SoundManager soundManager;
	// GAME
	private NetConnection connection;
	private EntityClient viewEntity;
	private String serverInfo;
	private AudioInterface audio;
	private ClientPlayer handler;
	/** Aktuelle Welt */
	public WorldClient world;
	/** Aktueller Spieler */
	public LivingClient player;
	public String characterDesc;
	public LivingClassClient characterClass;
	public ItemCategory itemSelection = null;
	public ItemClient lastItem = null;
	public LocalPos connectPos;
	public GenInfo mainGenInfo;
	public DimensionClient mainDimension;
	public DimensionClient rootDimension;
	private Triplet<Integer, Integer, BlockArrayClient[]>[] rootChunks;
	private Vec3 rootPos;
	/** This can't be deleted */
	public Draw.Framebuffer framebuffer;
	// SERVER
	private Server server;

	// INSTANCIATING ------------------------------------------------------------------------------------------------------------------------------------------
	public static final Client CLIENT = new Client();

	// --------------------------------------------------------------------------------------------------------------------------------------------------------
	private Client() {}

	/**
	 * Läuft ein eigener Server?
	 */
	public boolean isHosting() {
		if (this.server != null) return true;
		return false;
	}

	public File getSaveDirectory() {
		return this.saveDir;
	}

	/**
	 * Startet den Server
	 */
	public void startServer(File database, String user) {
		if (this.server == null) {
			this.server = new Server(database);
			// This screen polls the server on every update. If the server stops before it starts,
			// the reference is dropped and the menu returns. Once the server is started, connect
			// opens its own loading screen.
			show(new GuiLoading(false, "Starte Server ...") {

				@Override
				public void updateScreen() {
					if (Client.this.server != null && Client.this.server.isRunning()) {
						if (Client.this.server.isStarted()) connect(null, Client.this.server.getPort(), user);
					} else {
						Client.this.server = null;
						show(GuiMenu.INSTANCE);
					}
				}

			});
		}
	}

	/**
	 * Beendet den Server
	 */
	public void endServer() {
		if (this.server != null) {
			this.server.end();
			// Ending is not immediate, so the menu is shown only once the server reports that it
			// is no longer running.
			show(new GuiLoading(false, "Beende Server ...") {

				@Override
				public void updateScreen() {
					if (Client.this.server == null || !Client.this.server.isRunning()) {
						Client.this.server = null;
						show(GuiMenu.INSTANCE);
					}
				}

			});
		}
	}

	// RUN -----------------------------------------------------------------------------------------
	private NetConnection connect(InetAddress address, int port) {
		// Inbound data passes timeout, splitter and decoder in that order. Outbound packets run
		// from the tail, so the encoder serialises first and the prepender then adds the frame
		// length. With no reads for 30 seconds the timeout handler fires.
		final ProtocolHandler<ConnectState> handler = ProtocolClient.makeHandler();
		final NetConnection<ConnectState> connect = new NetConnection<>(handler);
		Networking.connect(this.eventGroup, new ChannelInitializer<Channel>() {

			@Override
			protected void initChannel(Channel channel) throws Exception {
				channel.pipeline().addLast("timeout", new ReadTimeoutHandler(30)).addLast("splitter", new PacketSplitter()).addLast("decoder", new PacketDecoder(handler)).addLast("prepender", new PacketPrepender())
						.addLast("encoder", new PacketEncoder(handler)).addLast("packet_handler", connect);
			}

		}, address, port);

		return connect;
	}

	public void connect(String address, int port, String user) {
		this.show(new GuiLoading(false, "Verbinde zu " + (address == null ? "localhost" : address) + ":" + port + " ..."));
		Log.NETWORK.info("Verbinde zu " + (address == null ? "localhost" : address) + ":" + port);

		// The lookup and connect run on their own thread so the render thread does not block.
		// Every result is handed back through schedule, so client state is changed only on the
		// render thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				final NetConnection connection;

				try {
					// A null address means the loopback interface. Other names go through
					// IDN.toASCII so internationalised host names resolve.
					connection = connect(address == null ? InetAddress.getLoopbackAddress() : InetAddress.getByName(IDN.toASCII(address)), port);
					connection.setNetHandler(new ClientSyncHandler(connection, Client.this));
					// The protocol number 14 must match the server's, and it is the same number
					// that main logs at startup.
					connection.sendPacket(new HPacketHandshake(14, user), new GenericFutureListener<Future<? super Void>>() {

						@Override
						public void operationComplete(Future<? super Void> u) throws Exception {
							connection.setConnectionState(ConnectState.SYNC);
							connectedTime = System.currentTimeMillis();
							schedule(() -> {
								Gui open;
								if ((open = CLIENT.open) instanceof GuiLoading) {
									GuiLoading load = (GuiLoading) open;
									// The registry screen replaces the loading screen only if that
									// screen is not an online one.
									if (!load.isOnline()) CLIENT.show(new GuiLoading(false, "Empfange Registry ..."));
								}
							});
						}
					});
				} catch (UnknownHostException u) {
					Log.NETWORK.error(u, "Konnte nicht zu Server verbinden");
					schedule(new Runnable() {
						public void run() {
							disconnected("Unbekannter Hostname: " + (address == null ? "localhost" : address));
						}
					});
					return;
				} catch (Exception e) {
					Log.NETWORK.error(e, "Konnte nicht zu Server verbinden");
					schedule(new Runnable() {
						public void run() {
							// When a RuntimeException wraps a non-runtime cause, the cause's text
							// is shown instead of the wrapper's.
							disconnected((e instanceof RuntimeException && !(e.getCause() instanceof RuntimeException) ? e.getCause() : e).toString());
						}
					});
					return;
				}
				// The connection field is set only after the handshake was queued without
				// throwing.
				schedule(new Runnable() {
					public void run() {
						Client.this.connection = connection;
					}
				});
			}
		}, "Server connector").start();
	}

	public void clearRegistry() {
		BlockMapping.clear();
		PartMapping.clear();
		RaceMapping.clear();
		EffectMapping.clear();
		ItemMapping.clear();
		ArmorMapping.clear();
		CraftMapping.clear();
		SoundMapping.clear();
		ObjectMapping.clear();
		DimensionClient.clear();
	}

	/**
	 * The order matters here: unloadServerTextures walks PartMapping to delete part textures, so
	 * it must run before clearRegistry empties that mapping. This also needs init to have run,
	 * because soundManager and audio are dereferenced without a null check.
	 */
	public void unloadWorld() {
		this.worldLight = false;
		ClientPlayer netHandler = getNetHandler();
		if (netHandler != null) netHandler.cleanup();
		this.handler = null;
		this.charEditor = this.loadingWorld = false;
		this.characterDesc = null;
		this.characterClass = null;
		this.viewEntity = null;
		this.servercam = this.freecam = false;
		this.connection = null;
		this.world = null;
		this.resetWorld();
		this.player = null;
		this.serverInfo = null;
		Arrays.fill(this.lastSelection, 0);
		this.itemSelection = null;
		this.lastItem = null;
		this.lastTickTime = -1;
		this.selectedCharacter = 0;
		this.playerList.clear();
		this.characterList.clear();
		this.toReceiver.clear();
		this.toSender.clear();
		this.connectPos = null;
		this.soundManager.stopSounds();
		this.audio.alMidi(null);
		this.unloadServerTextures();
		this.clearRegistry();
		// The tick target and ping go back to their defaults of 20 and -1 for the next connection.
		this.setTicTarget(20);
		this.isDm = false;
		this.renderTicks = 0;
		this.ping = -1;
		this.connectedTime = 0;
		this.lastRateUpdate = this.lastRead = this.lastWritten = 0;
		this.thirdPersonView = 0;
		this.rootDimension = null;
		this.rootChunks = null;
		this.rootPos = null;
		this.mainGenInfo = null;
		this.mainDimension = null;
	}

	public void setRoot(DimensionClient root, Triplet<Integer, Integer, BlockArrayClient[]>[] chunks, Vec3 pos) {
		this.rootDimension = root;
		this.rootChunks = chunks;
		this.rootPos = pos;
	}

	/**
	 * The server textures must be set before the models compile against the atlas. Null entries
	 * are counted as missing instead of failing the load.
	 */
	public void loadServerTextures(RPacketRegistry.TextureInfo[] textures, Map<StateClient, Model> stateCache, Map<ItemClient, Model> itemCache, List<Pair<String, byte[]>> sounds, Instrument[][] banks) {
		TextureManager.setServerTextures(textures);
		ModelCompiler.compileModels(this.textureMap, stateCache, itemCache);

		for (PartSlot slot : PartSlot.VALUES) {
			for (Part part : PartMapping.getParts(slot)) {
				TextureManager.loadTexture("part/" + part.texture, new PartTexture(part));
			}
		}

		int missing = 0;
		for (RPacketRegistry.TextureInfo texture : textures) {
			if (texture == null) missing++;
			else {
				String id = texture.id();
				// Ids under blocks/, items/ and npc/ get no SimpleTexture of their own here.
				if (!id.startsWith("blocks/") && !id.startsWith("items/") && !id.startsWith("npc/")) TextureManager.loadTexture(id, new SimpleTexture(true, id));
			}
		}

		for (BlockClient block : BlockMapping.blocks()) {
			if (block.getDisplayType() != null) {
				block.setDisplayHandler(DisplayHandlers.get(block.getDisplayType(), block.getDisplayColor()));
			}
		}
		
		SoundManager.loadSounds(sounds, banks);
		if (missing > 0) Log.NETWORK.warn("Server hat %d fehlende Texturen gesendet", missing);
		// Set to 20 once loading is done.
		this.renderTicks = 20;
	}

	/**
	 * This relies on PartMapping still holding the server's parts, so it must run before
	 * clearRegistry.
	 */
	public void unloadServerTextures() {
		for (PartSlot slot : PartSlot.VALUES) {
			for (Part part : PartMapping.getParts(slot)) {
				TextureManager.deleteTexture("part/" + part.texture);
			}
		}

		SpecialRenderer.unloadTextures();
		TextureManager.clearServerTextures();
		SoundManager.unloadSounds();
	}

	// -------------------------------------------------------------------------------------------

	public void init() {
		this.soundManager = new SoundManager(this);
		this.textureMap = new TextureMap();
		TextureManager.loadTexture("atlas/blocks", this.textureMap);
		this.renderItem = new RenderItem();
		Renders.registerRenderers(RenderManager.RENDERS, RenderManager.MODELS, this.renderItem);
		this.itemRenderer = new ItemRenderer(this);
		this.renderer = new Renderer(this);
		this.effectRenderer = new EffectRenderer();
		DisplayHandlers.register();
		TextureManager.loadTexture(Gui.FONT.getTexture(), Gui.FONT);
		TextureManager.loadTexture(Gui.SMALLFONT.getTexture(), Gui.SMALLFONT);
		TextureManager.loadTexture("internal/background", new SimpleTexture(false, "background.png"));
		this.framebuffer = Draw.createFramebuffer(false);
		// The wrapper reads the current framebuffer on every call, so a recreated framebuffer is
		// picked up. deleteGlTexture deletes nothing here.
		TextureManager.loadTexture("internal/framebuffer", new Texture() {

			@Override
			public int getGlTextureId() {
				return Client.this.framebuffer.texture();
			}

			@Override
			public int deleteGlTexture() {
				return -1;
			}

		});
	}

	public void start() {		
		this.tickStart = System.nanoTime();
		
		// Execute tasks
		synchronized (this.tasks) {
			// The whole queue is drained under the lock. A failing task is logged and the loop
			// goes on. ThreadQuickExitException is dropped without a log entry.
			while (true) {
				if (this.tasks.isEmpty()) break;
				Runnable task = this.tasks.poll();
				try {
					task.run();
				} catch (Throwable e) {
					if (!(e instanceof NetHandler.ThreadQuickExitException)) {
						Log.SYSTEM.error(e, "Fehler beim Ausführen von Render-Task " + task);
					}
				}
			}
		}
	}

	private void toggleDmMode() {
		this.isDm = !this.isDm;
		Gui open;
		// Only an open container screen has its tab refreshed to match the new mode.
		if((open = this.open) instanceof GuiContainer) {
			GuiContainer container = (GuiContainer) open;
			container.updateTab();
		}
		this.soundManager.playSound(new Sound());
	}

}
