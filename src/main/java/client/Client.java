/*
 * Runs the whole game client as one singleton on the render thread. run() opens the window, loads
 * the annotated settings from the config file, starts audio and then loops once per frame: it
 * drains tasks queued by other threads, reads input, runs as many fixed-rate ticks as the elapsed
 * time owes, renders the world and the HUD, saves dirty settings, swaps buffers and polls window
 * events. A server connection is opened on a background thread through a Netty pipeline, and its
 * packets are processed inside tick(). Background threads (connector, screenshot writer, network
 * callbacks) hand their results back through schedule(), so the world, player, 192 x 192 chunk
 * grid and message overlays are only changed on the render thread.
 */
package client;

import client.audio.AudioInterface;
import client.audio.MidiDecoder;
import client.audio.MidiHandle;
import client.audio.OPLChip;
import client.audio.Sound;
import client.audio.SoundManager;
import client.audio.Volume;
import client.block.BlockClient;
import client.block.DisplayHandler;
import client.block.DisplayHandlers;
import client.block.TileEntityClient;
import client.dimension.DimensionClient;
import client.dimension.GenInfo;
import client.entity.EntityClient;
import client.entity.effect.CameraClient;
import client.entity.item.MinecartClient;
import client.entity.living.LivingClient;
import client.gui.Gui;
import client.gui.GuiConsole;
import client.gui.GuiInfo;
import client.gui.GuiLoading;
import client.gui.GuiMenu;
import client.gui.Style;
import client.gui.character.GuiChar;
import client.gui.character.GuiCharacters;
import client.gui.element.Area;
import client.gui.element.Field;
import client.gui.element.InventoryButton;
import client.gui.ingame.GuiContainer;
import client.gui.ingame.GuiRename;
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
import client.init.StatusEffectClient;
import client.input.Bind;
import client.input.Button;
import client.input.KeyEvent;
import client.input.Keysym;
import client.input.Wheel;
import client.item.ItemClient;
import client.item.ItemStackClient;
import client.living.LivingClassClient;
import client.living.PlayerCharacterClient;
import client.network.ClientPlayer;
import client.network.ClientSyncHandler;
import client.network.ProtocolClient;
import client.packet.CPacketAction;
import client.packet.CPacketInput;
import client.packet.CPacketInteract;
import client.packet.CPacketMessage;
import client.packet.CPacketPlayerPosLook;
import client.packet.HPacketHandshake;
import client.packet.RPacketRegistry;
import client.renderer.DrawBuf;
import client.renderer.Drawing;
import client.renderer.EffectRenderer;
import client.renderer.RenderManager;
import client.renderer.Renderer;
import client.renderer.Shader;
import client.renderer.SpecialRenderer;
import client.renderer.TextureManager;
import client.renderer.chunk.RenderChunk;
import client.renderer.data.ModelCompiler;
import client.renderer.data.PartTexture;
import client.renderer.data.SimpleTexture;
import client.renderer.data.Texture;
import client.renderer.data.TextureMap;
import client.renderer.item.ItemRenderer;
import client.renderer.item.RenderItem;
import client.util.CrosshairType;
import client.util.Message;
import client.util.MipmapType;
import client.util.PerfSection;
import client.vars.BaseVar;
import client.vars.BoolVar;
import client.vars.CVar;
import client.vars.CVarCategory;
import client.vars.ColorVar;
import client.vars.EnumVar;
import client.vars.FloatVar;
import client.vars.IntVar;
import client.vars.StringVar;
import client.vars.Variable;
import client.window.Draw;
import client.world.BlockArrayClient;
import client.world.ChunkClient;
import client.world.ChunkEmpty;
import client.world.HitPositionClient;
import client.world.StateClient;
import client.world.WorldClient;
import common.assets.Instrument;
import common.assets.Model;
import common.assets.Part;
import common.assets.PartSlot;
import common.assets.Sounds;
import common.assets.Textures;
import common.data.CameraType;
import common.data.Color;
import common.data.CommonFlag;
import common.data.ConnectState;
import common.data.Constants;
import common.data.Energy;
import common.data.Interaction;
import common.data.ItemCategory;
import common.data.ItemControl;
import common.data.MessageType;
import common.data.ParticleType;
import common.data.PlayerAction;
import common.data.Property;
import common.log.Log;
import common.log.LogLevel;
import common.net.Networking;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.handler.timeout.ReadTimeoutHandler;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;
import common.net.util.concurrent.NioEventLoopGroup;
import common.network.IThreadListener;
import common.network.NetConnection;
import common.network.NetHandler;
import common.network.PacketDecoder;
import common.network.PacketEncoder;
import common.network.PacketPrepender;
import common.network.PacketSplitter;
import common.network.ProtocolHandler;
import common.util.BoundingBox;
import common.util.CharValidator;
import common.util.Enumerable;
import common.util.ExtMath;
import common.util.IntHashMap;
import common.util.LocalPos;
import common.util.MutablePos;
import common.util.Pair;
import common.util.Random;
import common.util.Side;
import common.util.Triplet;
import common.util.Vec3;
import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.net.IDN;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import server.Server;

@SuppressWarnings("unused")
public class Client implements IThreadListener {
	/**
	 * Callback for the win_sync setting; regVars creates it by reflection through its no-argument
	 * constructor, so it reaches the client through the static singleton and forwards the new
	 * value to sync(), which picks vsync, a frame cap or no limit.
	 */
	public static class SyncFunction implements IntVar.IntFunction {
		@Override
		public void apply (IntVar cv, int value) {
			CLIENT.sync(value);
		}
	}

	/**
	 * Callback for the gui_theme setting; rescale() ends by calling show() on the open screen
	 * again, which re-runs its init() so the new theme takes effect at once.
	 */
	public static class StyleFunction implements EnumVar.EnumFunction<Style> {
		@Override
		public void apply (EnumVar cv, Style value) {
			CLIENT.rescale();
		}
	}

	/**
	 * Callback for gui_scale; rescale() turns the preferred scale into the scale that actually
	 * fits the window and re-initialises the open screen.
	 */
	public static class RedrawFunction implements IntVar.IntFunction {
		@Override
		public void apply (IntVar cv, int value) {
			CLIENT.rescale();
		}
	}

	/**
	 * Callback for mid_debug_events; setMidiDebug() copies the new flag to the current MIDI
	 * decoder, if one is playing.
	 */
	public static class MidiDebugFunction implements BoolVar.BoolFunction {
		@Override
		public void apply (BoolVar cv, boolean value) {
			CLIENT.setMidiDebug();
		}
	}

	/**
	 * Callback for con_loglevel; the chosen level is handed straight to Log, so lower-priority
	 * messages stop reaching the console at once.
	 */
	public static class LevelFunction implements EnumVar.EnumFunction<LogLevel> {
		@Override
		public void apply (EnumVar cv, LogLevel value) {
			Log.setLevel(value);
		}
	}

	/**
	 * Callback for chunk_view_distance; only marks the renderer's entity display list dirty, and
	 * it does nothing until the renderer exists.
	 */
	public static class DistanceFunction implements IntVar.IntFunction {
		@Override
		public void apply (IntVar cv, int value) {
			CLIENT.applyDistance();
		}
	}

	/**
	 * Callback for developer_mode; updateDevMode() only acts when the mode is switched off,
	 * clearing every debug toggle the debug keys may have set.
	 */
	public static class DevModeFunction implements BoolVar.BoolFunction {
		@Override
		public void apply (BoolVar cv, boolean value) {
			CLIENT.updateDevMode();
		}
	}

	public static final String VERSION = "TCR Build #42";
	/**
	 * Same size as the limit log() applies to the console buffer; once a new line would push the
	 * buffer past 32768 characters, the oldest lines are cut.
	 */
	public static final int LOG_BUFFER = 32768;
	/**
	 * Lower bounds for the win_width and win_height settings; rescale(), run() and the window
	 * setup use the same 1240 x 760 figures as literals.
	 */
	public static final int MIN_WIDTH = 1240, MIN_HEIGHT = 760;

	/**
	 * Evaluates to 2,000,000, the same figure doTicks uses literally for both the tick backlog cap
	 * and the per-frame tick time limit (tick units of one million and microseconds,
	 * respectively).
	 */
	private static final long TIC_TIMEOUT = 1000000L + 1000000L;

	/**
	 * Spinner frames for the MIDI overlay; drawMidiInfo picks one with tick >> 5 & 3, so the glyph
	 * changes every 32 MIDI ticks and repeats every 128.
	 */
	private static final char[] WHEEL_CHARS = new char[] {'/', '-', '\\', '|'};

	/**
	 * Same value as the offset added to chunk coordinates when they are turned into a chunkMapping
	 * index.
	 */
	private static final int OFFSET = 96;

	/**
	 * Same value as the row length of the chunkMapping grid.
	 */
	private static final int STRIDE = 192;

	/**
	 * Prints the error framed on stderr, also shows it in a modal dialog when a display is
	 * available, and then exits the JVM with status 1, so it never returns to its caller.
	 */
	private static void panic (String info, String msg) {
		System.err.println("#################################################################");
		System.err.println("*** " + info + " ***");
		System.err.println(msg);
		System.err.println("#################################################################");

		if (!GraphicsEnvironment.isHeadless())
			JOptionPane.showMessageDialog(null, msg, info, JOptionPane.ERROR_MESSAGE);

		System.exit(1);
	}

	/**
	 * Action run for a developer key combination; it receives the key that was pressed.
	 */
	private interface DebugRunner
	{
		void execute(final Keysym key);
	}

	/**
	 * One entry of the debug key table: the key, its action and the help text listed by the H
	 * combination.
	 */
	private record DebugFunction (Keysym key, DebugRunner runner, String help) {}

	// CRASH ----------------------------------------------------------------------------------------------------------
	private static boolean crashed = false;

	/**
	 * Installs the default handler for uncaught exceptions on every thread that has none of its
	 * own. Unnamed threads (default names starting "Thread-") only get their trace printed, except
	 * on OutOfMemoryError; any other thread ends the program, first writing a crash report with a
	 * dump of all threads and opening it in the desktop's default viewer. The flag `crashed` also
	 * stops the shutdown hook from trying to stop the server or flush the log after a crash.
	 */
	private static void setupCrashHandler(File crashReportDir) {
		// Read once when the handler is installed; starting the JVM with -Dcrash.nodump skips
		// writing the report file but still exits.
		boolean saveReports = System.getProperty("crash.nodump") == null;
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				System.err.println("Fehler in Thread '" + thread.getName() + "'");
				e.printStackTrace(System.err);
				// A second uncaught exception, for example one thrown while the first report is
				// being written, skips everything else and exits at once.
				if (crashed) {
					// Sicherheitshalber
					System.exit(1);
				}
				// Two collections after an OutOfMemoryError try to free enough heap to build the
				// report below; the same check is repeated on the next line.
				if (e instanceof OutOfMemoryError) System.gc();
				if (e instanceof OutOfMemoryError) System.gc();
				// Exceptions in default-named threads that are not out-of-memory errors leave the
				// program running; the trace above is all that is recorded.
				if (thread.getName().startsWith("Thread-") && !(e instanceof OutOfMemoryError)) return;

				System.err.println("Beende!");
				// Set before the report is written so a crash inside the report code takes the
				// immediate exit path above.
				crashed = true;
				if (saveReports) {
					PrintStream ps = null;
					File report = null;
					try {
						Date date = new Date();
						crashReportDir.mkdirs();
						// The name carries the time to the second, so two crashes in the same
						// second write to the same file.
						File file = new File(crashReportDir, "TCR".toLowerCase() + "_crash" + "-" + new SimpleDateFormat("dd.MM.yyyy_HH.mm.ss").format(date) + ".txt");
						FileOutputStream out = new FileOutputStream(file);
						ps = new PrintStream(out);
						ThreadMXBean bean = ManagementFactory.getThreadMXBean();
						// Dumps every live thread including held monitors and synchronizers; each
						// ThreadInfo's text is appended to the thread dump section of the report.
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
						// Closing in finally releases the file even when building or writing the
						// report throws.
						if (ps != null)
							ps.close();
					}

					// report is only set after the whole report was written, so a failed write
					// neither prints a path nor tries to open a file.
					if (report != null) {
						System.err.println("Absturzbericht gespeichert unter " + report.getPath());
						try {
							// Opening the report is best effort: on a headless system or a desktop
							// without a browse action the error is only printed, and the exit
							// below still runs.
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
		// Start time for the startup duration that run() logs once the main menu is shown.
		long time = System.currentTimeMillis();
		// Refuses to start on macOS: panic shows the message and exits with status 1.
		if (System.getProperty("os.name").startsWith("Mac")) {
			panic("Inkompatibles Betriebssystem", "Ein Linux-, oder Microsoft Windows-System ist\nerforderlich, um dieses Programm auszuführen.\nApple Mac OS (X) wird nicht unterstützt.");
		}
		// The singleton, and with it the `thread` field, was built during class initialisation on
		// this same thread, so renaming it here keeps isMainThread() true for the render loop.
		Thread.currentThread().setName("Render thread");
		Locale.setDefault(Locale.ROOT);
		// Sets the MIDI folder default only when no -Dplay.folder was given on the command line.
		if (System.getProperty("play.folder") == null) System.setProperty("play.folder", getXdgDirectory("MUSIC") + File.separator + "TCR-MIDIs");
		// Keeps ImageIO streams in memory instead of writing temporary cache files, for example
		// while the screenshot writer saves a PNG.
		ImageIO.setUseCache(false);
		// Crash reports are written into the user's desktop folder as resolved by getXdgDirectory.
		setupCrashHandler(new File(getXdgDirectory("DESKTOP")));
		// Instanziere Logger
		Log.init();
		Log.SYSTEM.info("Java " + System.getProperty("java.version"));
		Log.SYSTEM.info("Starte TCR Build #42 (Protokoll #14)");
		// Lade Mappings
		ObjectMapping.register();
		// Registers the server-side data as well, which the integrated server started by
		// startServer uses.
		Server.registerData();
		// On a normal JVM exit the integrated server is stopped and pending log lines are flushed;
		// after a crash the hook does nothing because the crash handler already exited.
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
		// Hands the client to Log as its IThreadListener; the client implements schedule() and the
		// log() override that fills the console buffer.
		Log.setSync(CLIENT);
		CLIENT.run(time);
	}

	// INSTANCE -------------------------------------------------------------------------------------------------------
	private final Thread thread = Thread.currentThread();
	/**
	 * Netty event loop group that carries the socket IO of every server connection opened by
	 * connect(InetAddress, int).
	 */
	private final NioEventLoopGroup eventGroup = new NioEventLoopGroup("Client IO");

	/**
	 * Work posted from other threads; every access synchronizes on the queue itself, and start()
	 * drains it at the top of each frame.
	 */
	private final Queue<Runnable> tasks = new ArrayDeque<>();
	/**
	 * Boss health bars keyed by entity id with the time of their last update; the TreeMap draws
	 * them in id order, renderWorldHud drops entries older than ten seconds or whose entity is
	 * gone, and setBossStatus admits at most five.
	 */
	private final Map<Integer, Long> bars = new TreeMap<>();

	/**
	 * Settings keyed by name; the TreeMap makes save() write and the "#" console command list them
	 * in alphabetical order.
	 */
	private final Map<String, CVar> cvars = new TreeMap<>();
	/**
	 * Debug key table; iteration follows Keysym's natural order, which is the order the H help
	 * text lists them in.
	 */
	private final Map<Keysym, DebugFunction> debug = new TreeMap<>();

	/**
	 * The four message overlays hold their newest line at index 0; addMessage caps console and
	 * chat at 64 lines, the feed at 32 and the hotbar line list at 8.
	 */
	private final List<Message> console = new ArrayList<>();
	private final List<Message> chat = new ArrayList<>();
	private final List<Message> feed = new ArrayList<>();
	private final List<Message> hotbar = new ArrayList<>();

	/**
	 * Config file path: -Dconfig.file if given, otherwise a dot-file in the home directory.
	 */
	private final File config = new File(System.getProperty("config.file", System.getProperty("user.home") + File.separator + '.' + "TCR".toLowerCase() + "rc"));
	private final File saveDir = new File(System.getProperty("save.directory", System.getProperty("user.home") + File.separator + '.' + "TCR".toLowerCase()));
	private final File screenshotDir = new File(System.getProperty("screenshot.directory", getXdgDirectory("PICTURES") + File.separator + "TCR" + "-Screenshots"));

	/**
	 * Hotbar category keys; renderWorldHud labels category button z with entry z, so this list has
	 * to keep the same order as ItemCategory's values.
	 */
	private final Pair<Bind, ItemCategory>[] keyBindsHotbar = new Pair[] {
		new Pair<>(Bind.SELECT_USEABLE, ItemCategory.USEABLE),
		new Pair<>(Bind.SELECT_TOOL, ItemCategory.TOOL),
		new Pair<>(Bind.SELECT_WEAPON, ItemCategory.WEAPON),
		new Pair<>(Bind.SELECT_THROWABLE, ItemCategory.THROWABLE),
		new Pair<>(Bind.SELECT_CONSUMABLE, ItemCategory.CONSUMABLE),
		new Pair<>(Bind.SELECT_PLACEABLE, ItemCategory.PLACEABLE)
	};

	/**
	 * Indexes 0 to 3 are the object (pointed-at) controls and 4 to 7 the item controls; tick()
	 * treats an index at or beyond ItemControl.values().length as an item action, so the layout
	 * assumes four controls, matching the action arrays of twice that size.
	 */
	private final Pair<Bind, ItemControl>[] keyBindsAction = new Pair[] {
		new Pair<>(Bind.PRIMARY_OBJECT, ItemControl.PRIMARY),
		new Pair<>(Bind.SECONDARY_OBJECT, ItemControl.SECONDARY),
		new Pair<>(Bind.TERTIARY_OBJECT, ItemControl.TERTIARY),
		new Pair<>(Bind.QUARTERNARY_OBJECT, ItemControl.QUARTERNARY),
		new Pair<>(Bind.PRIMARY_ITEM, ItemControl.PRIMARY),
		new Pair<>(Bind.SECONDARY_ITEM, ItemControl.SECONDARY),
		new Pair<>(Bind.TERTIARY_ITEM, ItemControl.TERTIARY),
		new Pair<>(Bind.QUARTERNARY_ITEM, ItemControl.QUARTERNARY)
	};

	/**
	 * Ring buffers of 240 samples each, one pixel wide each in the lagometer: tickTimes holds
	 * profiled server tick times, frames the frame durations in nanoseconds.
	 */
	private final int[] tickTimes = new int[240];
	private final long[] frames = new long[240];

	public final Map<String, Integer> playerList = new TreeMap<>();
	public final List<PlayerCharacterClient> characterList = new ArrayList<>();

	public final Map<LocalPos, List<LocalPos>> toReceiver = new HashMap<>();
	public final Map<LocalPos, LocalPos> toSender = new HashMap<>();
	public final Set<EntityClient> entityList = new HashSet<>();

	/**
	 * 192 x 192 grid of loaded chunks for chunk x and z in [-96, 96); the slot of (x, z) is (z +
	 * 96) * 192 + (x + 96), so (-96, -96) is slot 0 and (95, 95) is slot 36863, the last of 36864.
	 */
	private final ChunkClient[] chunkMapping = new ChunkClient[36864];
	/**
	 * Last hotbar slot used per item category, indexed by ordinal; category() starts its search
	 * there when the category is chosen again.
	 */
	public final int[] lastSelection = new int[ItemCategory.values().length];

	private final String javaVersion = System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ')';
	/**
	 * Per keyBindsAction index: actions records a press, actionsDown a held key; inputGui ORs them
	 * in each frame so a press between two ticks survives until tick() reads and clears them.
	 * actionsSent keeps the last Interaction sent so tick() can emit BEGIN, REPEAT and END.
	 */
	private final boolean[] actions = new boolean[ItemControl.values().length * 2];
	private final boolean[] actionsDown = new boolean[ItemControl.values().length * 2];
	private final Interaction[] actionsSent = new Interaction[ItemControl.values().length * 2];

	private boolean showHud = true, cfgDirty, debugPlayer, mouseFirst, nograb = System.getProperty("mouse.nograb") != null, syncLimited, vsync;
	private boolean screenshot, saving, drawFps, drawDebug;
	public boolean jump, sneak;
	public boolean debugCamEnable, debugWorld, zooming, sprint, renderOutlines, setGamma, xrayActive, tileOverlay;
	public boolean cameraUsed, charEditor, loadingWorld, fullscreen, interrupted, freecam, servercam, isDm, showInfo;

	/**
	 * Volatile so the change is visible across threads; it is false while a world is being
	 * replaced and set to true once the new world and its renderers are ready.
	 */
	public volatile boolean worldLight;
	private int chunkLoadTimer, tickTarget, tickFrame, mouseRawX, mouseRawY;
	public int scale = 1;
	/**
	 * -1 means the tick profiler is off; setLastTick ignores server times until the T debug key
	 * sets it to 0.
	 */
	private int lastTickTime = -1;
	private int tickIndex, lastIndex, frameCounter, frameIndex, lastSelected;
	private int itemUseCooldown, itemUseCooldownMax, renderTicks;
	public int thirdPersonView;
	public int chunksUpdated, selectedCharacter = 0, timeFlow, ping = -1;

	public float gravity;
	public int fbRawX, fbRawY, fbX, fbY, mouseX, mouseY;

	private long lastTicked = 0, debugUpdateTime = System.currentTimeMillis(), tickStart, frameLast, frameWait, startNanoTime = System.nanoTime();
	/**
	 * tmr_* values are microsecond readings from Log.rtime(); tick_torun counts owed ticks with
	 * one tick equal to 1,000,000, and tick_stime, tick_ftime and tick_time are microseconds.
	 */
	private long tmr_current, tmr_last, tmr_delta, tmr_update, tmr_frames, tick_torun, tick_done, tick_time, tick_stime, tick_ftime, tick_update;
	private long syncLimit;
	public long lastWritten, lastRead, lastRateUpdate, connectedTime;

	private float deltaX, deltaY, framerate, tickrate;
	public float moveStrafe, moveForward, zoomLevel;
	/**
	 * tickFraction is the part of a tick left over after doTicks, between 0 and 1, used to
	 * interpolate rendering; managedX, managedY and managedZ are where updateChunks last marked
	 * chunks, reset to Short.MIN_VALUE to force a full pass.
	 */
	private double tickFraction, managedX, managedY, managedZ;

	private RenderItem renderItem;
	private ItemRenderer itemRenderer;
	private TextureMap textureMap;

	public EffectRenderer effectRenderer;
	public Renderer renderer;
	public Gui open;

	private SoundManager soundManager;
	private NetConnection connection;

	private EntityClient viewEntity, pointedEntity;
	private String serverInfo;
	private AudioInterface audio;
	private String buffer = "";
	private ClientPlayer handler;

	public WorldClient world;
	public LivingClient player;
	public HitPositionClient pointed;
	public LocalPos pointedLiquid, lookedBlock;
	public Draw.DisplayMode vidMode;
	public String characterDesc;
	public LivingClassClient characterClass;
	public ItemCategory itemSelection = null;
	public ItemClient lastItem = null;

	public LocalPos connectPos;
	public GenInfo mainGenInfo;
	public DimensionClient mainDimension;
	private ChunkClient emptyChunk, outsideChunk;
	public DimensionClient rootDimension;

	/**
	 * Chunk columns of the character editor dimension as (chunk x, chunk z, block data), installed
	 * by initCharEditor.
	 */
	@SuppressWarnings("unchecked")
	private Triplet<Integer, Integer, BlockArrayClient[]>[] rootChunks;
	private Vec3 rootPos;

	private List<EntityClient> entities, unloaded;
	private List<TileEntityClient> tiles;
	private IntHashMap<EntityClient> entityIds;

	public Draw.Framebuffer framebuffer;

	private Server server;

	@Variable (name = "con_timestamps", category = CVarCategory.CONSOLE, display = "Zeiten")
	private boolean conTimestamps = false;

	@Variable (name = "con_loglevel", category = CVarCategory.CONSOLE, display = "Ausgabe", callback = LevelFunction.class)
	private LogLevel level = LogLevel.INFO;

	@Variable (name = "con_autoclose", category = CVarCategory.CONSOLE, display = "Schließen")
	public boolean conAutoclose = true;

	/**
	 * -1 renders unlimited, 0 uses vsync and a positive value caps the frame rate at that many
	 * frames per second, as sync() decides.
	 */
	@Variable (name = "win_sync", min = -1f, max = 16384f, category = CVarCategory.WINDOW, callback = SyncFunction.class, display = "Maximale Bildrate")
	public int sync = 0;

	@Variable (name = "win_width", min = MIN_WIDTH, max = 65536f, category = CVarCategory.WINDOW, display = "Fensterbreite")
	private int sizeX = 1280;

	@Variable (name = "win_height", min = MIN_HEIGHT, max = 65536f, category = CVarCategory.WINDOW, display = "Fensterhöhe")
	private int sizeY = 800;

	@Variable (name = "win_pos_x", min = -65536f, max = 65536f, category = CVarCategory.WINDOW, display = "Fenster X-Position")
	private int savedX = Integer.MIN_VALUE;

	@Variable (name = "win_pos_y", min = -65536f, max = 65536f, category = CVarCategory.WINDOW, display = "Fenster Y-Position")
	private int savedY = Integer.MIN_VALUE;

	/**
	 * Multiplies raw cursor movement in mouse() before it turns the camera; 1 passes pixels
	 * through unchanged.
	 */
	@Variable (name = "phy_sensitivity", min = 0.01f, max = 10f, precision = 2, category = CVarCategory.INPUT, display = "Mausempfindlichkeit", unit = "%")
	private float sensitivity = 1f;

	@Variable (name = "gui_dclick_delay", min = 150f, max = 750f, category = CVarCategory.INPUT, display = "Doppelklick bei", unit = "ms")
	public int dclickDelay = 250;

	@Variable (name = "gui_scroll_lines", min = 1f, max = 10f, category = CVarCategory.INPUT, display = "Scrollbreite", unit = "Zeilen")
	public int scrollLines = 3;

	/**
	 * Preferred GUI scale; rescale() lowers the working scale until the scaled window is at least
	 * 1240 x 760.
	 */
	@Variable (name = "gui_scale", min = 1f, max = 5f, category = CVarCategory.GUI, callback = RedrawFunction.class, display = "Skalierung", unit = "x")
	public int scaleVar = 1;

	@Variable (name = "gui_theme", category = CVarCategory.GUI, callback = StyleFunction.class, display = "Design")
	public Style style = Style.DEFAULT;

	@Variable (name = "hud_margin", min = 0f, max = 120f, category = CVarCategory.GUI, unit = "px", display = "Seitenabstand der HUD")
	private int hudMargin = 4;

	/**
	 * Seconds a message stays in an overlay; drawOverlay multiplies it by 1,000,000 to compare
	 * with the microsecond timer.
	 */
	@Variable (name = "overlay_fadeout", min = 1f, max = 60f, category = CVarCategory.GUI, display = "Anzeigedauer", unit = "s")
	private int hudFadeout = 8;

	@Variable (name = "overlay_enabled", category = CVarCategory.GUI, display = "Nachrichten-Overlay")
	private boolean hudOverlay = true;

	@Variable (name = "chat_permanent", category = CVarCategory.GUI, display = "Chat immer einblenden")
	private boolean chatPermanent = false;

	/**
	 * Shifted into the alpha byte of the overlay background, so 64 gives 0x40000000.
	 */
	@Variable (name = "overlay_opacity", min = 0f, max = 255f, category = CVarCategory.GUI, display = "Deckkraft Hintergrund")
	private int hudOpacity = 64;

	/**
	 * renderWorldHud draws a positive size as two crossing bars, a negative size as the crosshair
	 * texture, and nothing for size 0.
	 */
	@Variable (name = "crosshair_style", category = CVarCategory.GUI, display = "Fadenkreuz")
	private CrosshairType crosshair = CrosshairType.MOSAIC;

	@Variable (name = "info_overlay", category = CVarCategory.GUI, display = "Informations-Overlay")
	private boolean infoOverlay = true;

	@Variable (name = "draw_fov", min = 20f, max = 160f, precision = 1, category = CVarCategory.RENDER, display = "Sichtfeld (FOV)", unit = "°")
	public float fov = 90f;

	@Variable (name = "draw_thirdperson_distance", min = 1f, max = 16f, precision = 1, category = CVarCategory.RENDER, display = "Entfernung 3. Person")
	public float thirdPersonDistance = 3.5f;

	@Variable (name = "draw_walking", category = CVarCategory.RENDER, display = "Laufbewegung anzeigen")
	public boolean showWalking = true;

	/**
	 * In chunks; updateChunks uses it as the radius of the chunk cube it refreshes, and update()
	 * limits the light check radius to it times 16.
	 */
	@Variable (name = "chunk_view_distance", min = 2f, max = 32f, category = CVarCategory.RENDER, callback = DistanceFunction.class, display = "Sichtweite", unit = "Chunks")
	public int renderDistance = 8;

	@Variable (name = "draw_downfall_range", min = 0f, max = 15f, category = CVarCategory.RENDER, display = "Niederschlag-Radius")
	public int downfallRange = 4;

	@Variable (name = "draw_void_particles", category = CVarCategory.RENDER, display = "Partikel in der Tiefe")
	private boolean voidParticles = true;

	@Variable (name = "draw_fog", category = CVarCategory.RENDER, display = "Nebel")
	public boolean fog = true;

	@Variable (name = "draw_tex_anisotropic", min = 1f, max = 16f, precision = 1, category = CVarCategory.RENDER, display = "Anisotrope Filterung")
	private float anisotopicFiltering = 16f;

	@Variable (name = "draw_tex_mipmaps", category = CVarCategory.RENDER, display = "Mipmaps")
	private MipmapType mipmapType = MipmapType.LINEAR;

	@Variable (name = "draw_tex_filter", category = CVarCategory.RENDER, display = "Texturfilterung")
	private boolean textureFiltering = true;

	@Variable (name = "developer_mode", category = CVarCategory.SYSTEM, callback = DevModeFunction.class, display = "Entwicklermodus")
	public boolean developerMode = false;

	@Variable (name = "snd_enabled", category = CVarCategory.SOUND, display = "Tonausgabe")
	private boolean soundEnabled = true;

	/**
	 * Buffer and frame sizes are only read when startSound opens the audio device, so changes
	 * apply after a sound restart.
	 */
	@Variable (name = "snd_buffer_size", min = 0f, max = 1048576f, category = CVarCategory.SOUND, display = "Puffer")
	private int soundBufferSize = 16384;

	@Variable (name = "snd_frame_size", min = 2f, max = 8192f, category = CVarCategory.SOUND, display = "Intervall")
	private int soundFrameSize = 32;

	@Variable (name = "mid_opl_voices", min = 4f, max = 192f, category = CVarCategory.SOUND, display = "OPL-Stimmen")
	public int midiVoices = 64;

	@Variable (name = "mid_debug_events", category = CVarCategory.SOUND, callback = MidiDebugFunction.class, display = "MIDI-Debug")
	public boolean midiDebug = false;

	@Variable (name = "mid_overlay", category = CVarCategory.SOUND, display = "MIDI-Infos anzeigen")
	public boolean midiOverlay = false;

	@Variable (name = "chunk_build_time", min = 1f, max = 100f, category = CVarCategory.RENDER, display = "Zeit für Chunk-Bau", unit = "ms")
	public int maxBuildTime = 8;

	/**
	 * Number of random light checks update() makes per frame around the player.
	 */
	@Variable (name = "chunk_light_updates", min = 0f, max = 10000f, category = CVarCategory.RENDER, display = "Licht-Updates / Frame")
	private int lightUpdates = 300;

	@Variable (name = "chunk_light_range", min = 5f, max = 512f, category = CVarCategory.RENDER, display = "Radius Licht-Updates")
	private int lightRange = 32;

	/**
	 * When set, Draw.flush() runs right before each buffer swap.
	 */
	@Variable (name = "vsync_flush", category = CVarCategory.RENDER, display = "Puffer leeren")
	private boolean glFlush = false;

	@Variable (name = "draw_wireframe", category = CVarCategory.RENDER, display = "Gitter-Render-Modus")
	private boolean wireframe = false;

	@Variable (name = "srv_last_address", max = 128f, category = CVarCategory.SYSTEM, display = "Letzte Server-Adresse")
	public String lastAddr = "";

	/**
	 * Both settings are recorded after connecting; the validator limits which characters the user
	 * name may contain.
	 */
	@Variable (name = "srv_last_user", max = 16f, category = CVarCategory.SYSTEM, validator = Constants.UserValidator.class, display = "Letzter Server-Nutzer")
	public String lastUser = "";

	/* Stat tracking */
	private int lastHp, lastMax;
	/**
	 * Signed share of max health for the damage and heal trail: positive while recently lost
	 * health is shown, negative while recently gained health is shown, decaying toward zero in
	 * updateStats.
	 */
	private float lostHp;

	// INSTANCIATING ------------------------------------------------------------------------------------------------------------------------------------------
	public static final Client CLIENT = new Client();

	// --------------------------------------------------------------------------------------------------------------------------------------------------------
	private Client() {}

	/**
	 * Läuft ein eigener Server?
	 */
	public boolean isHosting() {
		// The integrated server reference is non-null from startServer until the loading screen of
		// endServer sees it stopped.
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
		// Does nothing when a server is already running. The loading screen's updateScreen is
		// polled each tick: once the server reports it has started, connect() replaces this screen
		// with its own, so the call happens once; if the server stops running first, the reference
		// is dropped and the main menu returns.
		if (this.server == null) {
			this.server = new Server(database);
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
		// Asks the server to end, then polls each tick until it is no longer running before
		// clearing the reference and returning to the main menu.
		if (this.server != null) {
			this.server.end();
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
		// Builds the channel pipeline: inbound bytes pass the 30 second read timeout, the frame
		// splitter and the packet decoder before reaching the connection; outbound packets leave
		// through the encoder and then the length prepender, since Netty runs outbound handlers in
		// reverse order.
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

	/**
	 * Shows a loading screen, then resolves and connects on a separate thread so a slow host
	 * lookup cannot stall rendering. IDN.toASCII turns an internationalised host name into its
	 * ASCII form; a null address means the loopback interface. Failures and the finished
	 * connection are both handed back through schedule(), so the connection field is only written
	 * on the render thread.
	 */
	public void connect(String address, int port, String user) {
		this.show(new GuiLoading(false, "Verbinde zu " + (address == null ? "localhost" : address) + ":" + port + " ..."));
		Log.NETWORK.info("Verbinde zu " + (address == null ? "localhost" : address) + ":" + port);

		new Thread(new Runnable() {

			@Override
			public void run() {
				final NetConnection connection;

				try {
					connection = connect(address == null ? InetAddress.getLoopbackAddress() : InetAddress.getByName(IDN.toASCII(address)), port);
					connection.setNetHandler(new ClientSyncHandler(connection, Client.this));
					// Sends the handshake with protocol number 14; once the write completes, the
					// connection switches to the SYNC state and the connect time is recorded.
					connection.sendPacket(new HPacketHandshake(14, user), new GenericFutureListener<Future<? super Void>>() {

						@Override
						public void operationComplete(Future<? super Void> u) throws Exception {
							connection.setConnectionState(ConnectState.SYNC);
							connectedTime = System.currentTimeMillis();
							schedule(() -> {
								Gui open;
								// Only replaces a loading screen that is not already an online
								// one, so a screen opened meanwhile by the user or the server
								// stays.
								if ((open = CLIENT.open) instanceof GuiLoading) {
									GuiLoading load = (GuiLoading) open;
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
							// A RuntimeException that merely wraps a checked exception shows the
							// wrapped cause, for example an IOException's text instead of the
							// wrapper's.
							disconnected((e instanceof RuntimeException && !(e.getCause() instanceof RuntimeException) ? e.getCause() : e).toString());
						}
					});
					return;
				}
				schedule(new Runnable() {
					public void run() {
						// Assigned on the render thread so tick() can pump this connection's
						// packets before any world exists.
						Client.this.connection = connection;
					}
				});
			}
		}, "Server connector").start();
	}

	/**
	 * Clears every mapping received from the server, so the next connection starts from an empty
	 * registry.
	 */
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
	 * Returns the client to its state before connecting. The network handler is cleaned up before
	 * its reference is dropped, resetWorld() runs while the renderer still exists, the tick rate
	 * goes back to 20 per second and a pending model color update is cancelled by zeroing
	 * renderTicks.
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
	 * Installs the assets the server sent: block and item models are compiled into the block
	 * atlas, every body part gets its own texture, and other textures are loaded singly except ids
	 * under blocks/, items/ and npc/. Null entries count as missing. renderTicks = 20 makes tick()
	 * recolor the models on the 20th tick from now.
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
		this.renderTicks = 20;
	}

	/**
	 * Undoes loadServerTextures: part textures, special renderer textures, server textures and
	 * sounds are released.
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
		// Order matters: the block atlas must exist before it is loaded, the item renderer before
		// the render registry that receives it, and the framebuffer before the texture that wraps
		// it.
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
		// Wraps the framebuffer so GUI code can draw it by name; the id is fetched on every call
		// so it follows resizes, and deleting is a no-op because run() frees the framebuffer
		// itself.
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
		// Frame start time, passed to renderWorld as the time already spent this frame.
		this.tickStart = System.nanoTime();

		// Execute tasks
		synchronized (this.tasks) {
			// Runs queued tasks while holding the queue lock, so other threads calling schedule()
			// wait until the queue is empty; a task calling schedule() itself runs at once because
			// it is on the render thread. ThreadQuickExitException is the normal way a handler
			// leaves early and is not logged.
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

	/**
	 * Toggles DM mode, refreshes the tab of an open container screen and plays a sound as
	 * feedback.
	 */
	private void toggleDmMode() {
		this.isDm = !this.isDm;
		Gui open;
		if((open = this.open) instanceof GuiContainer) {
			GuiContainer container = (GuiContainer) open;
			container.updateTab();
		}
		this.soundManager.playSound(new Sound());
	}

	public void inputGui()
	{
		// With a screen open, only the item keys that make sense there are read, and only when no
		// text field or text area has focus; the action flags and zoom are then cleared so nothing
		// fires behind the screen. Without a screen, the game keys are read and action presses are
		// collected for the next tick.
		if (open != null)
		{
			// Gameplay keys
			if (!(open.selected instanceof Field) && !(open.selected instanceof Area))
			{
				if (Bind.DISPOSE.isPressed())
					open.dropItem();
				else if (Bind.RENAME.isPressed() && isDm)
					open.renameItem();

				if (Bind.DMMODE.isPressed() && world != null)
					this.toggleDmMode();
			}

			Arrays.fill(this.actions, false);
			Arrays.fill(this.actionsDown, false);
			this.zooming = false;
		}
		else
		{
			if (Bind.PERSPECTIVE.isPressed() && this.viewEntity == this.player)
			{
				// Cycles first person, third person and the other third-person view (0, 1, 2);
				// with the debug camera on, view 2 is skipped, so 1 goes straight back to 0.
				if (++this.thirdPersonView > 2)
					this.thirdPersonView = 0;

				if (this.debugCamEnable && this.thirdPersonView == 2)
					this.thirdPersonView = 0;

				this.renderer.setDisplayListEntitiesDirty();
			}
			if (Bind.INFOMODE.isPressed())
				showInfo = !showInfo;
			if (Bind.DMMODE.isPressed())
				toggleDmMode();

			// Gameplay keys
			if (Bind.SELECT_PREV.isPressed() && this.viewEntity == this.player)
				category(-1);
			if (Bind.SELECT_NEXT.isPressed() && this.viewEntity == this.player)
				category(1);
			if (Bind.DESELECT.isPressed() && this.viewEntity == this.player)
				category(null);

			// Zooming
			boolean hadZoom = this.zooming;
			// Watching another entity always zooms; the starting zoom level is 1 for another
			// entity and 2 for the player.
			this.zooming = Bind.ZOOM.isDown() || this.viewEntity != this.player;

			if (this.zooming && !hadZoom)
				this.zoomLevel = this.viewEntity != this.player ? 1.0f : 2.0f;

			// Hotbar and item actions
			if (this.viewEntity == this.player)
			{

				for (Pair<Bind, ItemCategory> bind : this.keyBindsHotbar)
					if (bind.first().isPressed())
						category(bind.second());

				// Player & DM controls
				if (Bind.THROW.isPressed())
					this.player.throwItem();
				else if (Bind.DISPOSE.isPressed())
					this.player.dropOneItem(ctrl());
				else if (Bind.RENAME.isPressed() && isDm)
				{
					ItemStackClient stack = this.player.getHeldItem();

					if (stack != null)
						show(new GuiRename(-1, stack, null));
				}

				// actions has eight slots, the same as keyBindsAction, so index i reads the key of
				// pair i.
				for (int i = 0; i < actions.length; ++i)
				{
					this.actions[i] |= this.keyBindsAction[i].first().isPressed();
					this.actionsDown[i] |= this.keyBindsAction[i].first().isDown();
				}
			}
		}
	}

	public void initCharEditor(boolean create)
	{
		// The player is always placed at the editor's root position; only a new editor (create)
		// also installs the root chunks.
		this.player.setLocationAndAngles(this.rootPos.x, this.rootPos.y, this.rootPos.z, 0.0f, 0.0f);

		if (!create)
			return;

		for (Triplet<Integer, Integer, BlockArrayClient[]> data : this.rootChunks)
		{
			int x = data.first(), z = data.second();
			ChunkClient chunk = createChunk(x, z);
			chunk.setData(data.third());
			// x << 4 turns a chunk coordinate into its first block coordinate (chunk 3 covers
			// blocks 48 to 63); the range spans the full height from -1536 to 1536.
			markBlockRangeForRenderUpdate((x << 4), -1536, (z << 4), (x << 4) + 15, 1536, (z << 4) + 15);
		}
	}

	public void unloadChunks(ChunkClient[] chunkCache)
	{

		// Copies every loaded chunk's block data into the given cache at the same grid slot,
		// rebuilt on the main dimension's filler; does nothing before the main dimension is known.
		if (this.mainDimension == null)
			return;

		StateClient filler = this.mainDimension.getFiller();

		for (ChunkClient data : this.chunkMapping)
		{
			if (data != null)
			{
				int x = data.xPos, z = data.zPos;

				ChunkClient chunk = chunkCache[(z + 96) * 192 + (x + 96)] = new ChunkClient(filler, x, z);

				chunk.setData(data.getData());
			}
		}
	}

	public void reloadChunks(ChunkClient[] chunkCache)
	{

		// Restores chunks saved by unloadChunks: each cached entry replaces the live chunk at its
		// position, whose previous occupant is unloaded by createChunk, and is queued for
		// re-rendering.
		for (ChunkClient data : chunkCache)
		{
			if (data != null)
			{
				int x = data.xPos, z = data.zPos;

				ChunkClient chunk = this.createChunk(x, z);
				chunk.setData(data.getData());
				markBlockRangeForRenderUpdate((x << 4), -1536, (z << 4), (x << 4) + 15, 1536, (z << 4) + 15);
			}
		}
	}

	public void tick()
	{
		// Updates the pointed block or entity first, so sendClick later in this tick targets what
		// is under the crosshair now.
		this.renderer.getMouseOver(1.0f);

		if (this.world != null)
		{
			this.syncItem();

			if (this.itemUseCooldown > 0)
				--this.itemUseCooldown;

			// Packets are applied here on the render thread; a closed channel is passed to
			// checkDisconnected instead.
			if (handler.getConnection().isChannelOpen())
				this.handler.getConnection().processReceivedPackets();
			else
				this.handler.getConnection().checkDisconnected();
		}

		this.textureMap.update(this.mipmapType, this.textureFiltering, this.anisotopicFiltering);

		// Counts down once per tick while positive; the tick that reaches 0 recolors the models,
		// and 0 itself means no update is pending.
		if (this.renderTicks > 0 && (--this.renderTicks == 0))
			ModelCompiler.updateColors(this.textureMap);

		if (this.open != null)
			this.open.updateScreen();

		if (this.open == null && this.player != null)
		{
			// Per action: a fresh press sends BEGIN, holding after BEGIN or REPEAT sends REPEAT,
			// and the first tick without the key after those sends END. Example: press at tick 1
			// sends BEGIN, still held at tick 2 sends REPEAT, released at tick 3 sends END, and
			// tick 4 sends nothing because END was the last one sent.
			for (int i = 0; i < actions.length; ++i)
				if (this.actions[i])
					this.sendClick(this.keyBindsAction[i].second(), i >= ItemControl.values().length, this.actionsSent[i] = Interaction.BEGIN);
				else if ((actionsSent[i] == Interaction.BEGIN || actionsSent[i] == Interaction.REPEAT) && actionsDown[i])
					this.sendClick(this.keyBindsAction[i].second(), i >= ItemControl.values().length, this.actionsSent[i] = Interaction.REPEAT);
				else if (actionsSent[i] == Interaction.BEGIN || actionsSent[i] == Interaction.REPEAT)
					this.sendClick(this.keyBindsAction[i].second(), i >= ItemControl.values().length, this.actionsSent[i] = Interaction.END);
		}

		// Cleared whether or not a screen is open, so presses never carry over to a later tick.
		Arrays.fill(this.actions, false);
		Arrays.fill(this.actionsDown, false);

		if (this.world != null)
		{
			// Every 30 ticks the player is put back into the entity list if something took it out.
			if (this.player != null && ++this.chunkLoadTimer >= 30)
			{
				this.chunkLoadTimer = 0;
				this.ensureLoaded(this.player);
			}

			this.renderer.update();
			this.world.updateEntities();
		}

		this.soundManager.update();

		if (this.world != null)
		{
			this.world.updatePhysics();
			this.updateChunks();

			if (this.timeFlow > 0)
			{
				if (this.world.dimension.hasOrbitRotation())
				{
					// Orbit and rotation wrap at their periods; for example orbit 990 plus a time
					// flow of 20 in a period of 1000 becomes 10.
					this.world.setOrbit((this.world.getOrbit() + this.timeFlow) % this.world.dimension.getOrbitalPeriod());
					this.world.setRotation((this.world.getRotation() + this.timeFlow) % this.world.dimension.getRotationalPeriod());
				}

				this.world.setEpoch(this.world.getEpoch() + this.timeFlow);
			}

			this.displayTick(ExtMath.floord(this.player.posX), ExtMath.floord(this.player.posY), ExtMath.floord(this.player.posZ));
			this.effectRenderer.update();

			if (this.player.getHeldItem() != null && this.player.getHeldItem().getSize() <= 0)
				this.player.clearHeldItem();

			// Drops the selection when the held item is no longer the item that was selected, for
			// example after it was used up or moved.
			if (this.player != null && this.player.getSelectedIndex() >= 0 && (this.lastItem == null || this.player.getHeldItem() == null
					|| this.lastItem != this.player.getHeldItem().getItem()))
				this.deselect();

			this.updateStats();
		}
		else if (this.connection != null)
			if (this.connection.isChannelOpen())
				this.connection.processReceivedPackets();
			else
				this.connection.checkDisconnected();
	}

	public void render()
	{
		// Resets blending and depth and clears to opaque black each frame; wireframe mode is
		// switched on only around the world render.
		Draw.blendBase();
		Draw.enableDepth();
		Draw.clear(0.0f, 0.0f, 0.0f, 1.0f);

		if (this.wireframe)
		{
			Draw.lineWidth(1.0f);
			Draw.wireframe(true);
		}

		if (this.open == null)
		{
			// Mouse movement gathered since the last frame turns the player or a camera only when
			// no screen is open; the sums are cleared either way, so movement made while a screen
			// is open is discarded.
			if (this.player != null && this.viewEntity == this.player)
				this.player.setAngles(this.deltaX, this.deltaY);
			else if (this.player != null && this.viewEntity instanceof CameraClient camera)
				camera.setAnglesClamped(this.deltaX, this.deltaY);

			this.deltaX = this.deltaY = 0.0f;
		}

		if (this.player != null)
			this.soundManager.setListener(this.player, (float)this.tickFraction);

		// The character editor always shows third person; being inside an opaque block or watching
		// another entity forces first person.
		if (this.charEditor)
			this.thirdPersonView = 1;
		else if (this.player != null && (this.player.isEntityInsideOpaqueBlock() || this.viewEntity != this.player))
			this.thirdPersonView = 0;

		// The push and pop keep the world's transforms from leaking into the HUD drawn after it.
		DrawBuf.push();

		if (this.world != null)
			this.renderer.renderWorld((float)this.tickFraction, System.nanoTime() - this.tickStart);

		DrawBuf.pop();

		Draw.disableCull();
		Draw.enableBlend();

		if (this.wireframe)
			Draw.wireframe(false);
	}

	private int drawStat(int x, int y, int width, String name, int value, int max, int color)
	{
		// Filled width inside the 2-pixel border, drawn from the right edge; width 250 with value
		// 50 of 100 gives (246 * 50) / 100 = 123 pixels. The method returns the y of the next
		// stat, 40 pixels lower.
		int w = (int)((float)(width - 4) * value / max);

		Drawing.drawTextboxRight(name, Gui.FONT, x + 250, y, 0x3f000000);
		Drawing.drawTextbox(String.format("%s%d %s/ %s%d", Color.GREEN, value, Color.GRAY, Color.NEON, max), Gui.FONT, x, y, 0x3f000000);
		Drawing.drawRectBorder(x, y + 20, width, 10, 0xff000000, 0xff202020, 0xffcfcfcf, 0xff6f6f6f);
		Drawing.drawGradient(x + 2 + (width - 4) - w, y + 20 + 2, w, 6, color | 0xff000000, Drawing.mixColor(color | 0xff000000, 0xff000000));

		return y + 40;
	}

	private void drawStatBar(int x, int y, int width, int height, float percent, float diff, int color, int diffColor, String fmt, Object... args)
	{
		// A trapezoid bar whose filled share is percent, followed by a diff segment in its own
		// color; each fill runs from the given color to its mix with black.
		Drawing.drawTrapezoidBorderBar(x, y, width, height, height / 2, //
				0xff202020, color | 0xff000000, Drawing.mixColor(color | 0xff000000, 0xff000000), //
				diffColor | 0xff000000, Drawing.mixColor(diffColor | 0xff000000, 0xff000000), 0xff000000, //
				0xffcfcfcf, 0xff6f6f6f, 1, 1, percent, diff);

		x += width + 4;
		y += (height - Gui.FONT.getHeight()) / 2;

		// The label is drawn four times, shifted by one pixel left and up, which thickens the
		// text.
		Drawing.drawText(String.format(fmt, args), Gui.FONT, x, y, 0xffffffff);
		Drawing.drawText(String.format(fmt, args), Gui.FONT, x - 1, y, 0xffffffff);
		Drawing.drawText(String.format(fmt, args), Gui.FONT, x, y - 1, 0xffffffff);
		Drawing.drawText(String.format(fmt, args), Gui.FONT, x - 1, y - 1, 0xffffffff);
	}

	private int drawBar(int x, int y, String name, float fill, int color)
	{
		// A fixed 250-pixel bar; the fill spans up to the inner 246 pixels.
		Drawing.drawTextbox(name, Gui.FONT, x, y, 0x3f000000);
		Drawing.drawRectBorder(x, y + 20, 250, 10, 0xff000000, 0xff202020, 0xffcfcfcf, 0xff6f6f6f);
		Drawing.drawGradient(x + 2, y + 20 + 2, (int)(246 * fill), 6, color | 0xff000000, Drawing.mixColor(color | 0xff000000, 0xff000000));

		return y + 40;
	}

	private String getHotbarText()
	{
		// In DM mode with the info toggle on, the line shows the world time and the player's block
		// position instead of the held item.
		if (isDm && showInfo)
		{
			LocalPos pos = player.getPosition();
			return Color.ORANGE + player.worldObj.formatEpoch() + " / " + //
				String.format("Bei " + Color.ORANGE + "%d, %d, %d", pos.getX(), pos.getY(), pos.getZ());
		}

		ItemStackClient stack = player.getHeldItem();

		// Items without a category show no name line.
		return stack == null || stack.getItem().getCategory() == null? null : stack.getColoredName();
	}

	private void updateStats()
	{
		if (this.world == null || this.player == null)
			return;

		int hp = this.player.getHealth();
		int max = this.player.getMaxHealth();

		// Damage adds the lost share to a positive trail and healing subtracts the gained share
		// from a negative one; a change of max health clears it. Example with max 100: 80 down to
		// 60 gives 0.2, which shrinks by 0.06 / 3.6 (about 0.017) on each unchanged tick, so the
		// trail is gone after 12 ticks; a heal trail shrinks twice as fast. Turning from damage to
		// healing or back first drops the old trail.
		if (max != this.lastMax)
			this.lostHp = 0.0f;
		else if (hp > this.lastHp)
			this.lostHp = ((this.lostHp > 0.0f) ? (0.0f) : this.lostHp) - (float)(hp - this.lastHp) / max;
		else if (hp < this.lastHp)
			this.lostHp = ((this.lostHp < 0.0f) ? (0.0f) : this.lostHp) + (float)(this.lastHp - hp) / max;
		else if (this.lostHp > 0.0f)
			this.lostHp = Math.max(0.0f, this.lostHp - 0.06f / 3.6f);
		else if (this.lostHp < 0.0f)
			this.lostHp = Math.min(0.0f, this.lostHp + 0.12f / 3.6f);

		this.lastHp = hp;
		this.lastMax = max;
	}

	private void renderWorldHud(boolean crosshair) {
		// Hotbar layout is only worked out for the player's own view; -1 and 1 are neutral values
		// for other views.
		int selected = world != null && player != null && viewEntity == player ? player.getSelectedIndex() : -1;
		int size = world != null && player != null && viewEntity == player ? player.getHotbarSize() : 1;
		int total = 1;
		if(world != null && player != null && viewEntity == player && itemSelection != null) {
			total = 0;
			for(int z = 0; z < player.getHotbarSize(); z++)
				if(player.getStack(z) != null && player.getStack(z).getItem().getCategory() == itemSelection)
					total++;
			if(total == 0)
				total = 1;
		}
		// Spacing for the slots of the chosen category: up to 40 pixels each, narrower when they
		// would not fit the width less 40.
		int width = (fbX - 40) / total;
		int by = fbY - 40;
		// Centers the hotbar. Example with fbX 1240 and 10 matching items: width is 120, so the
		// span is 10 * 40 - 4 = 396 and xoff is (1240 - 396) / 2 - 4 = 418. When slots are
		// narrower than 40, two full slots are kept for the selected item and its neighbour, and a
		// selection at slot 0 moves the row right to make room.
		int xoff = (fbX - (width < 40 ? (total - 2) * width + 80 + width / 2 : total * 40 - 4)) / 2 + (width < 40 && selected == 0 ? 40 - width : 0) - 4;
		if(world != null && !(open instanceof GuiConsole) && player != null && viewEntity == player) {
			if(open == null) {
				if(crosshair && thirdPersonView == 0) {
					if(drawDebug)
						renderWorldDirections((float) tickFraction);
					else if(this.crosshair.getSize() != 0) {
						// The crosshair turns white while it points at a block or entity and stays
						// light grey otherwise.
						int color = pointed != null && pointed.type != HitPositionClient.ObjectType.MISS ? -1 : 0xffcfcfcf;
						int crosshairSize = this.crosshair.getSize();
						if(crosshairSize > 0) {
							Drawing.drawRect(fbX / 2 - 1, fbY / 2 - crosshairSize, 2, crosshairSize * 2, color);
							Drawing.drawRect(fbX / 2 - crosshairSize, fbY / 2 - 1, crosshairSize * 2, 2, color);
						}
						else {
							Drawing.drawTexturedRect(color, Textures.crosshair, 32, 32, fbX / 2 - 16, fbY / 2 - 16, 0, 0, 32, 32);
						}
					}
				}

				if(itemSelection != null) {
					int x = xoff;
					for(int n = 0; n < size; n++) {
						if(player.getStack(n) != null && player.getStack(n).getItem().getCategory() == itemSelection) {
							if(selected == n) {
								Drawing.drawRect(x - 4, by - 4, 40, 40, -0x1000000);
								Drawing.drawRect(x - 3, by - 3, 38, 38, -1);
							}
							InventoryButton.drawButton(Textures.background_wood, x - 2, by - 2, 36, 36);
							// Slots other than the selected one and the one before it are packed
							// at the narrow width; the selected slot and the slot before it use
							// the full 40 pixels.
							x += width < 40 && selected != n && selected != n + 1 ? width : 40;
						}
					}
				}

				String current = getHotbarText();
				if(current != null && !current.isEmpty()) {
					Drawing.drawTextUpward(current, Gui.FONT, fbX / 2, fbY - 60, -1);
				}

				if(itemSelection != null) {
					int cwidth = 120;
					int cheight = 16;
					// Category strip: one 120-pixel button per category, centered, 100 pixels
					// above the bottom, showing the category name and its key.
					int btx = (fbX - ItemCategory.values().length * cwidth) / 2;
					int bty = fbY - 100;
					for(int z = 0; z < ItemCategory.values().length; z++) {
						InventoryButton.drawButton(Textures.background_rock, btx + z * cwidth + 1, bty, cwidth - 2, cheight);
						Drawing.drawTextRight(ItemCategory.values()[z].toString(), Gui.SMALLFONT, btx + z * cwidth + cwidth - 2 - 4 + 1, bty + (cheight - Gui.SMALLFONT.getHeight()) / 2, itemSelection == ItemCategory.values()[z] ? -1 : 0xff808080);
						Bind bind = keyBindsHotbar[z].first();
						String ctl = bind.getInput() == null ? "n/a" : bind.getInput().getShortDescription();
						Drawing.drawText(ctl, Gui.SMALLFONT, btx + z * cwidth + 4 + 1, bty + (cheight - Gui.SMALLFONT.getHeight()) / 2, -1);
					}
				}
			}

			int x = fbX / 2;
			int y = 0;
			Iterator<Map.Entry<Integer, Long>> iter = bars.entrySet().iterator();
			long now = System.currentTimeMillis();
			while(iter.hasNext()) {
				Map.Entry<Integer, Long> status = iter.next();
				EntityClient ent;
				// A bar survives only while its entity has been updated within ten seconds and is
				// still a living entity in the player's world; otherwise the entry is removed.
				if(player != null && now - status.getValue() < 10000 && (ent = player.worldObj.getEntityByID(status.getKey())) instanceof LivingClient) {
					LivingClient entity = (LivingClient) ent;
					String s = entity.getName() + Color.GRAY + " [" + LivingClient.getHealthColor(entity.getHealth(), entity.getMaxHealth()) + entity.getHealth() + Color.GRAY + " / " + LivingClient.getMaxHpColor(entity.getMaxHealth()) + entity.getMaxHealth() + Color.GRAY + "]";
					Drawing.drawTextboxCentered(s, Gui.FONT, x, y, 0x3f000000);
					Drawing.drawRectBorder(x - 200, y + 20, 400, 10, 0xff000000, 0xff202020, 0xffcfcfcf, 0xff6f6f6f);
					Drawing.drawGradient(x - 200 + 2, y + 20 + 2, (int)(396f * ((float)entity.getHealth() / entity.getMaxHealth())), 6, entity.getColor() | 0xff000000, Drawing.mixColor(entity.getColor() | 0xff000000, 0xff000000));

					y += 40;
				}
				else {
					iter.remove();
				}
			}

			LivingClient entity = player;
			int w = 540;
			x = hudMargin;
			y = hudMargin;

			int hp = entity.getHealth();
			int max = entity.getMaxHealth();
			// The trail shares lostHp with updateStats: after damage (hp 60 of 100, lostHp 0.2)
			// the fill is 0.6 followed by a 0.2 segment in orange; after healing (hp 80, lostHp
			// -0.2) the fill is again 0.6 and the healed 0.2 appears in the other color.
			drawStatBar(x, y, w, 24, (float)hp / max + Math.min(lostHp, 0), Math.abs(lostHp), 0xff0000, lostHp < 0 ? 0x9fcf : 0xcf9f00, Color.RED + "%d " + Color.DARK_GRAY + "/" + Color.DARK_RED + " %d", hp, max);
			if(entity.vehicle instanceof LivingClient) {
				LivingClient living = (LivingClient)entity.vehicle;
				int vh = living.getHealth();
				int vhMax = living.getMaxHealth();
				// The vehicle's health bar is drawn over the lower half of the player's bar, 200
				// pixels in.
				drawStatBar(x + 200, y + 24 - 12, w - 12 - 200, 12, (float)vh / vhMax, 0, living.species.color, 0, "");
			}
			y += 26;
			if(entity.hasFlag(CommonFlag.MOISTURED)) {
				int moist = entity.getMoisture();
				int maxm = entity.getMaxMoisture();
				w = 500;
				drawStatBar(x, y, w, 12, (float)moist / maxm, 0, 0x4f4fff, 0, "");
				y += 14;
			}
			if(entity.getMaxMana() > 0) {
				int mana = entity.getManaPoints();
				int maxm = entity.getMaxMana();
				w = 420;
				drawStatBar(x, y, w, 16, (float)mana / maxm, 0, 0xbf, 0, Color.VIOLET + "%d " + Color.DARK_GRAY + "/" + Color.DARK_VIOLET + " %d", mana, maxm);
				y += 18;
			}
			int nx = 0;
			for(Energy type : Energy.values()) {
				int energy = entity.getEnergy(type);
				if(energy > 0) {
					int emax = entity.getEnergyCap(type);
					w = 170;

					// Energy bars are laid out two per row: the second sits 420 - 170 = 250 pixels
					// to the right and then the row advances.
					drawStatBar(x + nx * (420 - w), y, w, 16, (float)energy / emax, 0, entity.hasEnergyEffect(type) ? type.effect : type.effect, 0, Color.rgb(type.effect) + "%d " + Color.DARK_GRAY + "/" + Color.rgb(type.color) + " %d", energy, emax);

					if(++nx == 2) {
						nx = 0;
						y += 18;
					}
				}
			}
			if(nx != 0) {
				y += 18;
			}
			int armor = entity.getTotalArmorValue();
			if(armor > 0) {
				// Armor is shown as a share of a fixed 1024.
				int maxm = 1024;
				w = 480;
				drawStatBar(x, y, w, 16, (float)armor / maxm, 0, 0x707070, 0, Color.GRAY + "%d", armor);
				y += 18;
			}
			y += 6;
			w = 300;
			// Experience bar: the fill is the experience share and the label shows the points
			// gained of the level's cap.
			drawStatBar(x, y, w, 16, player.experience, 0, 0x00af00, 0, Color.GREEN + "%d " + Color.DARK_GRAY + "/" + Color.DARK_GREEN + " %d   " + Color.ACID + "Level " + Color.ORK + "%d", (int)(player.xpBarCap() * player.experience), player.xpBarCap(), player.experienceLevel);
			y += 18;

			if(player.isRidingVehicle() && player.getHorseJumpPower() != 0.0F) {
				y = fbY - hudMargin - 16;
				w = 240;
				drawStatBar(x, y, w, 16, player.getHorseJumpPower(), 0, 0x4040FF, 0, "");
				y += 18;
			}

			y += 6;
			y += 2;
			for(StatusEffectClient effect : player.getEffects()) {
				x += 6;
				EffectMapping potion = effect.getPotion();
				int color = potion.getColor();
				String desc = (potion.isBadEffect() ? Color.ORANGE : Color.ACID) + effect.getDurationString();
				Drawing.drawRectBorder(x - 2, y - 2, 36, 36, 0xff000000, 0xff202020, 0xffcfcfcf, 0xff6f6f6f);
				Drawing.drawGradient(x, y, 32, 32, color | 0xff000000, Drawing.mixColor(color | 0xff000000, 0xff000000));
				// Darkens the elapsed part from the top: an effect with half its time left has 16
				// of 32 pixels covered, and an infinite effect none.
				Drawing.drawGradient(x, y, 32, 32 - (effect.isInfinite() ? 32 : (int)(32f * ((float)effect.getRemaining() / effect.getDuration()))), 0xff202020, 0xff202020);
				Drawing.drawTexturedRect(-1, potion.getIcon(), 32, 32, x, y, 0, 0, 32, 32);
				Drawing.drawTextRight(Color.NEON + potion.getPotency(effect.getAmplifier()), Gui.SMALLFONT, x + 32 - 1, y, -1);
				Drawing.drawTextCentered(desc, Gui.SMALLFONT, x + 16, y + 32 + 2 + 2, -1);
				x += 40;
			}
		}

		if(infoOverlay && world != null && open == null && player != null && viewEntity == player) {
			String desc = null;
			String line1 = null;
			String line2 = null;
			BlockClient blk = null;
			EntityClient entity = null;
			// The liquid is described when one was hit along the view and the block looked at is
			// not itself a liquid.
			boolean isLiquid = pointedLiquid != null && (lookedBlock == null || !world.getState(lookedBlock).getBlock().isLiquid());
			if(pointed != null && pointed.type == HitPositionClient.ObjectType.BLOCK && pointed.block != null || isLiquid) {
				LocalPos pos = isLiquid ? pointedLiquid : pointed.block;
				StateClient state = world.getState(pos);
				BlockClient block = state.getBlock();
				if(isLiquid ? block.isLiquid() : block != BlockMapping.air) {
					blk = block;
					desc = block.getDisplay();
					line1 = block.getInfo();

					if(!block.isLiquid()) {
						boolean toolReq = !player.hasEffect(EffectMapping.punching);
						boolean harvestable = player.canHarvestBlock(block);
						// Tool line: green or red shows whether the player can harvest the block,
						// grey when the punching effect makes a tool unnecessary; mining level 0
						// is shown as "Level 1".
						line2 = Color.BLUE + "Werkzeug" + Color.DARK_GRAY + ": " + (block.getMiningTool() != null ? ((toolReq ? (harvestable ? Color.GREEN : Color.RED) : Color.LIGHT_GRAY) + block.getMiningTool().getDisplay()) + (block.getMiningTool().isLevelled() ? (toolReq ? (harvestable ? Color.ORK : Color.CRIMSON) : Color.DARK_GRAY) + " Level " + (toolReq ? (harvestable ? Color.DARK_GREEN : Color.DARK_RED) : Color.GRAY) + (block.getMiningLevel() + 1) : "") : (Color.GRAY + "Keins"));
					}
				}
			}
			else if(pointed != null && pointed.type == HitPositionClient.ObjectType.ENTITY && pointed.entity != null) {
				entity = pointed.entity;
				desc = entity instanceof LivingClient ? Color.rgb(((LivingClient)entity).getColor()) + Color.stripCodes(((LivingClient)entity).getName()) : Color.LIGHT_GRAY + entity.getName();
				line1 = entity.getInfo(player);
				line2 = entity instanceof LivingClient && !Color.stripCodes(((LivingClient)entity).getName()).equals(((LivingClient)entity).getSpecies().display) ? Color.CYAN + ((LivingClient)entity).getSpecies().display : null;
			}

			if(desc != null) {
				int nh = 50;
				Drawing.drawRectBorder(fbX / 2 - 180, hudMargin, 360, nh, 0xff6f6f6f, 0xff000000, 0xffafafaf, 0xff4f4f4f);
				Draw.enableBlend();
				Drawing.drawTexturedRect(0x3fffffff, Textures.background_rock, 32, 32, fbX / 2 - 180 + 2, hudMargin + 2, 0, 0, 360 - 4, nh - 4);
				Draw.disableBlend();
				Drawing.drawTextCentered(desc, Gui.FONT, fbX / 2, hudMargin + 4, -1);
				if(line1 != null)
					Drawing.drawTextCentered(line1, Gui.SMALLFONT, fbX / 2, hudMargin + nh - 4 - Gui.SMALLFONT.getHeight() * 2 - 2, -1);
				if(line2 != null)
					Drawing.drawTextCentered(line2, Gui.SMALLFONT, fbX / 2, hudMargin + nh - 4 - Gui.SMALLFONT.getHeight(), -1);

				int pos = 0;
				int w = 360;
				int h = 16;
				// Lists what each control would do to the pointed block or entity, one button per
				// available action under the info box, labelled with the key of the object half of
				// keyBindsAction; actions starting with the marker are hidden from non-DMs.
				for(int z = 0; z < ItemControl.values().length; z++) {
					ItemControl action = ItemControl.values()[z];
					String act = blk != null ? blk.getBlockAction(action) : (entity != null ? entity.getActionDesc(action) : null);
					if(act != null && (isDm || !act.startsWith("\uf002"))) {
						int x = fbX / 2 - w / 2;
						int y = hudMargin + nh + 2 + pos * (h + 2);

						InventoryButton.drawButton(Textures.background_rock, x, y, w, h);
						Bind bind = keyBindsAction[z].first();
						String ctl = bind.getInput() == null ? "n/a" : bind.getInput().getShortDescription();
						Drawing.drawText(ctl, Gui.SMALLFONT, x + 4, y + (h - Gui.SMALLFONT.getHeight()) / 2, -1);
						// the part from the marker on is shown to DMs only, the part before it to everyone else
						int idx = act.indexOf((char)61442);
						// The part shown depends on the player's DM mode, as the comment above
						// describes; without a marker the whole text is shown to everyone.
						Drawing.drawTextRight(idx < 0 ? act : (isDm ? act.substring(idx) : act.substring(0, idx)), Gui.SMALLFONT, x + w - 4, y + (h - Gui.SMALLFONT.getHeight()) / 2, -1);

						pos++;
					}
				}
			}
			if(itemSelection != null) {
				ItemStackClient stack = player.getHeldItem();
				if(stack != null) {
					int pos = 0;
					int w = 360;
					int h = 16;
					for(int z = 0; z < ItemControl.values().length; z++) {
						// Item actions stack upward from above the category strip, so they are
						// read in reverse; key index length * 2 - 1 - z picks the matching item
						// key, and with four controls z = 0 uses the fourth control with
						// keyBindsAction[7].
						ItemControl action = ItemControl.values()[ItemControl.values().length - 1 - z];
						String act = stack.getItem().getItemAction(action);
						if(act != null && (isDm || !act.startsWith("\uf002"))) {
							int x = fbX / 2 - w / 2;
							int y = fbY - 104 - h - 2 - pos * (h + 2);

							InventoryButton.drawButton(Textures.background_rock, x, y, w, h);
							Bind bind = keyBindsAction[ItemControl.values().length * 2 - 1 - z].first();
							String ctl = bind.getInput() == null ? "n/a" : bind.getInput().getShortDescription();
							Drawing.drawText(ctl, Gui.SMALLFONT, x + 4, y + (h - Gui.SMALLFONT.getHeight()) / 2, -1);
							int idx = act.indexOf((char)61442);
							Drawing.drawTextRight(idx < 0 ? act : (isDm ? act.substring(idx) : act.substring(0, idx)), Gui.SMALLFONT, x + w - 4, y + (h - Gui.SMALLFONT.getHeight()) / 2, -1);

							pos++;
						}
					}
					// Six helper buttons in two columns at the outer edges of the category strip:
					// even entries on the left, odd ones on the right, then the next row.
					Bind[] binds = new Bind[] {Bind.THROW, Bind.DISPOSE, Bind.DESELECT, Bind.INVENTORY, Bind.SELECT_PREV, Bind.SELECT_NEXT};
					String[] names = new String[] {"Werfen", "Ablegen", "Abwahl", "\u00d6ffnen", "<<", ">>"};
					int x = (fbX - ItemCategory.values().length * 120) / 2 + 1;
					// (6 - 2 + 1) / 2 = 2 rows above the lowest action row, so with h = 16 the
					// block starts at fbY - 104 - 18 - 36 = fbY - 158.
					int y = fbY - 104 - h - 2 - (binds.length - 2 + 1) / 2 * (h + 2);
					w = 120 - 2;
					for(int z = 0; z < binds.length; z++) {
						Bind bind = binds[z];
						InventoryButton.drawButton(Textures.background_rock, x, y, w, h);
						String ctl = bind.getInput() == null ? "n/a" : bind.getInput().getShortDescription();
						Drawing.drawText(ctl, Gui.SMALLFONT, x + 4, y + (h - Gui.SMALLFONT.getHeight()) / 2, -1);
						Drawing.drawTextRight(names[z], Gui.SMALLFONT, x + w - 4, y + (h - Gui.SMALLFONT.getHeight()) / 2, -1);
						if((z & 1) == 0)
							x += (ItemCategory.values().length - 1) * 120;
						else {
							x -= (ItemCategory.values().length - 1) * 120;
							y += h + 2;
						}
					}
				}
			}
		}

		if(world != null && open == null && player != null && viewEntity == player) {
			Draw.enableBlend();
			if(itemSelection != null) {
				int xPos = xoff;
				int cnt = 0;
				for(int index = 0; index < size; ++index) {
					ItemStackClient itemstack = player.getStack(index);
					if(itemstack != null && itemstack.getItem().getCategory() == itemSelection) {
						// Packed slots are clipped to their visible width so the next icon does
						// not show through; scissor takes a bottom-up y, hence fbY - (by + 32),
						// and the last matching slot is drawn whole.
						if(width < 40 && selected != index && selected != index + 1 && cnt != total - 1)
							scissor(xPos, fbY - (by + 32), width - 2, 32);
						Draw.enableDepth();
						renderItem.renderInGui(itemstack, xPos, by);
						if(width < 40 && selected != index && selected != index + 1 && cnt != total - 1)
							Draw.endScissor();
						xPos += width < 40 && selected != index && selected != index + 1 ? width : 40;
						cnt++;
					}
				}
			}
			Draw.disableBlend();
		}

		Draw.disableCull();
		Draw.enableBlend();
		Draw.disableDepth();

		if(world != null && open == null && player != null && viewEntity == player && itemSelection != null) {
			int xPos = xoff;
			for(int index = 0; index < size; ++index) {
				ItemStackClient itemstack = player.getStack(index);
				if(itemstack != null && itemstack.getItem().getCategory() == itemSelection) {
					// Stack counts and the cooldown overlay are drawn in a second pass with depth
					// testing off; packed slots under 34 pixels skip it unless selected, and only
					// the selected slot shows the use cooldown.
					if(width >= 34 || index == selected) {
						GuiContainer.renderOverlay(itemstack, xPos, by, null, index == player.getSelectedIndex() ? itemUseCooldown : 0, itemUseCooldownMax);
					}
					xPos += width < 40 && selected != index && selected != index + 1 ? width : 40;
				}
			}
		}
	}

	public void finish() {
		// The screenshot is read after the HUD was drawn; a camera shot sets cameraUsed as well,
		// which keeps canRenderGui false, so that frame has no HUD and the flash is triggered
		// afterwards.
		if (screenshot) {
			screenshot = false;
			screenshot();
		}
		if (cameraUsed) {
			cameraUsed = false;
			if (world != null) renderer.setLastLightning(1, 0xffffff);
		}
		if (isDirty()) save();

		// The loop below catches debugUpdateTime up one second per pass, so after a three second
		// stall it runs three times and stays aligned to whole seconds.
		Thread.yield();
		// Update debug info every second
		while (System.currentTimeMillis() >= debugUpdateTime + 1000) {
			chunksUpdated = RenderChunk.renderChunksUpdated;
			RenderChunk.renderChunksUpdated = 0;
			debugUpdateTime += 1000;
		}
	}

	private void drawMidiInfo() {
		int pos_x = 0;
		int pos_y = fbY - 24;
		int size_x = fbX;
		int size_y = 24;
		// Draws one level meter pair per OPL channel, three pixels apart, in a 24-pixel strip at
		// the bottom; the channel matching bank.index gets a grey unlit part instead of black.
		MidiDecoder midi = audio.alGetMidi();
		if (midi == null) return;
		OPLChip chip = midi.chip;
		MidiHandle bank = midi.bank;
		try {
			int nch = chip.channel.length;
			int bx = pos_x + 180;
			int by = pos_y + size_y / 2 - 9;
			for (int c = 0; c < nch; c++) {
				OPLChip.OPLChannel channel = chip.channel[c];
				OPLChip.ModGen[] out = channel.out;
				int empty = bank.index == c ? 0xff404040 : 0xff000000;
				int accm = 0;
				int eg_rout = 511;
				boolean key = false;
				int x = bx + 3 * c;
				int y = by;
				// The channel output level is the sum of its operator outputs times the louder of
				// its two channel levels, shifted right by 16, made positive and scaled by 16 /
				// 8192 with a cap of 8; a product of 2048 lights 4 of 8 pixels.
				for (int z = 0; z < out.length; z++) {
					accm += out[z].getModulation();
				}
				// Channel output level bar
				int chnlvl = (short) (accm * (channel.level[0] > channel.level[1] ? channel.level[0] : channel.level[1]) >> 16);
				chnlvl = chnlvl < 0 ? -chnlvl : chnlvl;
				chnlvl = chnlvl * 16 / 8192;
				chnlvl = chnlvl > 8 ? 8 : chnlvl;
				// Envelope level bar
				for (int o = 0; o < 4; o++) {
					OPLChip.OPLSlot slot = channel.slots[o];
					key |= slot.key;
					eg_rout = slot.eg_rout < eg_rout ? slot.eg_rout : eg_rout;
				}
				// The lowest envelope value of the four slots is mapped onto 0 to 7 lit pixels; a
				// lowest value of 127 gives (511 - 127) / 64 = 6.
				eg_rout = (511 - eg_rout) / 64;
				// Each meter is drawn as a full gradient and then covered from the top by the
				// unlit color for the missing levels.
				Drawing.drawGradient(x, y, 2, 8, 0xffff0000, 0xff00ff00);
				if (chnlvl < 8) Drawing.drawRect(x, y, 2, 8 - chnlvl, empty);
				Drawing.drawGradient(x, y + 9, 2, 8, key ? 0xffffff00 : 0xffff0000, 0xff0000ff);
				if (eg_rout < 8) Drawing.drawRect(x, y + 9, 2, 8 - eg_rout, empty);
			}
			if (midi.tracks != null) {
				// midi.time is in microseconds, so time is in milliseconds, giving minutes,
				// seconds and tenths; the tempo is 60,000,000 / uspb, so 500,000 microseconds per
				// beat reads as 120 BPM, and the four beat dots mark the beat within each group of
				// four.
				long time = midi.time / 1000L;
				Drawing.drawText(String.format("%d BPM %c%c%c%c %02d:%02d.%01d",
					midi.uspb != 0 ? 60000000 / midi.uspb : 0,
					midi.tpqn != 0 && (midi.tick / midi.tpqn & 3) == 0 ? '*' : '.',
					midi.tpqn != 0 && (midi.tick / midi.tpqn & 3) == 1 ? '*' : '.',
					midi.tpqn != 0 && (midi.tick / midi.tpqn & 3) == 2 ? '*' : '.',
					midi.tpqn != 0 && (midi.tick / midi.tpqn & 3) == 3 ? '*' : '.',
					time / 1000L / 60L % 60L, time / 1000L % 60L, time / 100L % 10L),
					Gui.FONT, pos_x + 8, pos_y + size_y / 2 - Gui.FONT.getHeight() / 2, -1);
				Drawing.drawTextRight("" + WHEEL_CHARS[midi.tick >> 5 & 3], Gui.FONT, pos_x + size_x - 8, pos_y + size_y / 2 - Gui.FONT.getHeight() / 2, -1);
			}
		}
		catch (Throwable e) {
			// skip the overlay on any error
		}
	}

	public void renderHud() {
		// The overlay projection is set and depth cleared even when the HUD is hidden.
		renderer.setupOverlay(true);
		Draw.clearDepth();
		if (!canRenderGui()) return;
		// Holding the info key shows the player list and hides the crosshair, except while typing
		// in a text field or area.
		boolean drawInfo = Bind.INFO.isDown() && (open == null || !(open.selected instanceof Field || open.selected instanceof Area));
		if (!charEditor) {
			renderWorldHud(!drawInfo);
		}
		if (open != null) open.render();
		else if (world == null) Drawing.drawScaled("internal/background", 0, 0, fbX, fbY, -1);
		if (drawInfo) drawInfo();

		// Overlay positions: feed at the left 120 pixels above the bottom, console at the bottom
		// left, hotbar lines centered above the item action buttons, chat at the bottom right.
		if (hudOverlay && !(open instanceof GuiConsole)) {
			drawOverlay(feed, 32, true, 1, 0, fbY - 120);
			drawOverlay(console, 64, true, 1, 0, fbY);
			drawOverlay(hotbar, 8, true, 0, fbX / 2, fbY - 104 - 2 - 18 * ItemControl.values().length);
			drawOverlay(chat, 64, true, -1, fbX, fbY);
		}
		if(midiOverlay)
			drawMidiInfo();

		// The SHOW key cycles through no counter, the frame rate only, and the debug view.
		if (drawFps) {
			if (drawDebug) {
				if (open == null) {
					renderStats();
					renderLagometer();
				} else Drawing.drawText(String.format("%s%.2f\uf000 %s [%s\uf000], %.3f ms, W %d x %d%s", framecode(), framerate < 1 ? 1 / framerate : framerate, framerate < 1 ? "SPF" : "FPS", vsync ? Color.DARK_GRAY + "VSYNC" : syncLimited ? "" + Color.GREEN + syncLimit : Color.RED + "UNL", PerfSection.getTotal(false) / 1000.0f, fbRawX, fbRawY, fullscreen ? " @ " + (vidMode == null ? "?" : vidMode.refresh()) + " Hz" : ""), Gui.SMALLFONT, 0, 0, -1);
			} else Drawing.drawText(String.format("%s%.2f", framecode(), framerate), Gui.FONT, 0, 0, -1);
		}
		Draw.enableBlend();
	}

	@SuppressWarnings("unused")
	public void renderStats() {
		String str;
		int x1 = fbX - 320, y1 = 0, y2 = fbY;
		// Memory percentages are relative to maxMemory: 512 MB used of 2048 MB maximum reads 25 %.
		// In developer mode the left text also gets the position block from getLeft().
		str = developerMode ? getLeft() : null;
		long maxMem = Runtime.getRuntime().maxMemory();
		long totalMem = Runtime.getRuntime().totalMemory();
		long freeMem = Runtime.getRuntime().freeMemory();
		long usedMem = totalMem - freeMem;
		String draw = String.format("Java: %s\nOpenGL: %s\nRenderer: %s (%s)\nBildrate: %s%.2f\uf000 %s [%s\uf000], %.3f ms, W %d x %d%s\nTickrate: %s%.2f\uf000 %s ["+Color.GREEN+"%.1f\uf000], %.3f ms\nSpeicher: JVM %d%% %d/%dMB, Reserviert %d%% %dMB%s%s",
			javaVersion, Draw.getGlVersion(), Draw.getRenderer(), Draw.getVendor(), framecode(), framerate < 1 ? 1 / framerate : framerate, framerate < 1 ? "SPF" : "FPS", vsync ? Color.DARK_GRAY + "VSYNC" : syncLimited ? "" + Color.GREEN + syncLimit : Color.RED + "UNL", PerfSection.getTotal(false) / 1000.0f, fbRawX, fbRawY, fullscreen ? " @ " + (vidMode == null ? "?" : vidMode.refresh()) + " Hz" : "",
			tpscode(), tickrate < 1 ? 1 / tickrate : tickrate, tickrate < 1 ? "SPT" : "TPS", tickTarget / 1000.0f, tick_time / 1000.0f,
			usedMem * 100 / maxMem, usedMem / 1024 / 1024, maxMem / 1024 / 1024, totalMem * 100 / maxMem, totalMem / 1024 / 1024, str != null ? "\n\n" : "", str != null ? str : "");
		Drawing.drawText(draw, Gui.SMALLFONT, 0, 0, -1);
		// Outside developer mode the position line goes to the top right; in developer mode that
		// corner shows three columns of timing sections (name, last time, share of the total) with
		// the block or entity details from getRight below them.
		str = developerMode ? getRight(debugPlayer) : getLeft();
		if (!developerMode) {
			if (str != null) Drawing.drawTextRight(str, Gui.SMALLFONT, fbX, 0, -1);
		} else {
			StringBuilder sb = new StringBuilder();
			for (PerfSection perf : PerfSection.values()) {
				if (sb.length() > 0) sb.append('\n');
				sb.append(perf.getDisplay());
			}
			Drawing.drawText(sb.toString(), Gui.SMALLFONT, x1 + 0, y1, -1);
			sb.setLength(0);
			for (PerfSection perf : PerfSection.values()) {
				if (sb.length() > 0) sb.append('\n');
				sb.append(String.format("%.3f ms", perf.getLast() / 1000.0f));
			}
			Drawing.drawText(sb.toString(), Gui.SMALLFONT, x1 + 120, y1, -1);
			sb.setLength(0);
			long total = PerfSection.getTotal(true);
			for (PerfSection perf : PerfSection.values()) {
				if (sb.length() > 0) sb.append('\n');
				sb.append(String.format("%.2f %%", perf.getLast() / (float) total * 100));
			}
			Drawing.drawText(sb.toString(), Gui.SMALLFONT, x1 + 240, y1, -1);
			if (str != null) {
				y1 = Gui.SMALLFONT.getHeight() * (PerfSection.values().length + 1);
				Drawing.drawText(str, Gui.SMALLFONT, x1, y1, -1);
			}
		}
	}

	private void select(int dir) {
		// Steps through the hotbar with wrap-around to the next slot holding an item of the chosen
		// category, trying at most one full round, and ends with -1 when there is none.
		if (itemSelection == null) return;
		int last = player.getSelectedIndex();
		// With nothing selected the search starts at the far end, so a forward step first lands on
		// slot 0 and a backward step on the last slot.
		if (last < 0) player.setSelectedIndex(last = dir < 0 ? 0 : player.getHotbarSize() - 1);
		int n = 0;
		boolean any = false;
		do {
			player.setSelectedIndex(player.getSelectedIndex() + dir);
			if (player.getSelectedIndex() < 0) player.setSelectedIndex(player.getHotbarSize() - 1);
			else if (player.getSelectedIndex() >= player.getHotbarSize()) player.setSelectedIndex(0);
			any |= player.getHeldItem() != null && player.getHeldItem().getItem().getCategory() == itemSelection;
			n++;
		} while ((player.getHeldItem() == null || player.getHeldItem().getItem().getCategory() != itemSelection) && n < player.getHotbarSize());
		if (!any) player.setSelectedIndex(-1);
		lastItem = player.getHeldItem() == null ? null : player.getHeldItem().getItem();
	}

	private void category(ItemCategory category) {
		// Choosing the current category again does nothing, except that deselecting while an item
		// is held drops the selection.
		if (category == itemSelection) {
			if (category == null && player.getSelectedIndex() >= 0) deselect();
			return;
		}
		// The slot used in the category being left is remembered so coming back selects it again.
		if (itemSelection != null) lastSelection[itemSelection.ordinal()] = player.getSelectedIndex() >= 0 ? player.getSelectedIndex() : 0;
		itemSelection = category;
		int n = -1;
		if (itemSelection != null) {
			// Searches forward with wrap-around from the remembered slot, clamped to the hotbar;
			// with 9 slots, remembered slot 7 and the only match at 2, it checks 7, 8, 0, 1, 2.
			int index = Math.min(lastSelection[itemSelection.ordinal()], player.getHotbarSize() - 1);
			for (int z = 0; z < player.getHotbarSize(); z++) {
				if (player.getStack(index) != null && player.getStack(index).getItem().getCategory() == itemSelection) {
					n = index;
					break;
				}
				index++;
				if (index >= player.getHotbarSize()) index = 0;
			}
		}
		player.setSelectedIndex(n);
		lastItem = player.getHeldItem() == null ? null : player.getHeldItem().getItem();
	}

	private void category(int dir) {
		// From no category, the next key goes to the first category and the previous key to the
		// last; otherwise the index wraps around.
		category(ItemCategory.values()[itemSelection == null ? (dir > 0 ? 0 : ItemCategory.values().length - 1) : ((itemSelection.ordinal() + dir + ItemCategory.values().length) % ItemCategory.values().length)]);
	}

	private void deselect() {
		// The current slot is remembered for the category before the hand is emptied.
		if (itemSelection != null) lastSelection[itemSelection.ordinal()] = player.getSelectedIndex();
		player.setSelectedIndex(-1);
		lastItem = null;
	}

	public void scroll(int dir) {
		// While zooming, each wheel notch changes zoom by 0.25 between 1 (another entity) or 2
		// (the player) and 16; otherwise the wheel selects the next slot, with the direction
		// inverted.
		if (zooming) zoomLevel = ExtMath.clampf(zoomLevel + (dir < 0 ? -0.25f : 0.25f), viewEntity != player ? 1 : 2, 16.0f);
		else if (player != null) select(-dir);
	}

	public void moveCamera(float x, float y) {
		deltaX += x;
		deltaY += y;
	}

	public void show(Gui gui) {
		if (player != null) {
			// Any container window open on the server is closed before switching screens, and the
			// player falls back to its own inventory container.
			if (getNetHandler() != null) getNetHandler().sendPacket(new CPacketAction(PlayerAction.CLOSE_WINDOW, player.openContainer.windowId));
			player.openContainer = player.inventoryContainer;
		}
		if (open != null) open.onGuiClosed();
		open = gui;
		if (gui != null) {
			// Opening a screen frees the cursor; closing all screens grabs it again unless
			// -Dmouse.nograb was given.
			menu(true);
			gui.init();
			Draw.setTitle(String.format("%s - %s", "TCR Build #42", gui.getTitle()));
		} else {
			menu(false);
			Bind.disableMouse();
			Draw.setTitle(String.format("%s - %s%s", "TCR Build #42", "Welt / Render", nograb ? "" : " (Maus gefangen)"));
		}
	}

	private void syncItem() {
		int slot = player.getSelectedIndex();
		// The slot is only sent when it changed, so calling this before every click costs no
		// traffic.
		if (slot != lastSelected) {
			lastSelected = slot;
			handler.sendPacket(new CPacketAction(PlayerAction.SLOT, lastSelected));
		}
	}

	private void sendClick(ItemControl action, boolean item, Interaction mode) {
		if (pointed == null) {
			Log.TICK.warn("Null zur\u00fcckgegeben als 'hitResult', das sollte niemals passieren!");
			return;
		}
		// Primary use of a camera item starts a screenshot that is taken without the HUD, unless a
		// cooldown runs or a previous screenshot is still being saved.
		if (mode == Interaction.BEGIN && item && action == ItemControl.PRIMARY && player.getHeldItem() != null && player.getHeldItem().getItem().isCamera() && itemUseCooldown <= 0 && !saving) {
			cameraUsed = true;
			screenshot = true;
		}
		syncItem();
		switch (pointed.type) {
			case BLOCK:
				// A block hit sends the hit point relative to the block's corner, so a hit at x
				// 10.25 on block 10 sends 0.25; air or a block outside the valid range falls
				// through to a plain interaction.
				if (world.getState(pointed.block).getBlock() != BlockMapping.air && WorldClient.isValidXZ(pointed.block)) {
					float x = (float) (pointed.vec.x - pointed.block.getX());
					float y = (float) (pointed.vec.y - pointed.block.getY());
					float z = (float) (pointed.vec.z - pointed.block.getZ());
					handler.sendPacket(new CPacketInteract(action, item, isDm, mode, pointed.block, pointed.side, x, y, z));
					break;
				}
				// fall through to a plain interaction
			default:
				handler.sendPacket(new CPacketInteract(action, item, isDm, mode));
				break;
			case ENTITY:
				handler.sendPacket(new CPacketInteract(action, item, isDm, mode, pointed.entity.getId()));
				break;
		}
	}

	public WorldClient loadWorld(int type, boolean respawn)
	{
		// Replaces the current world: camera modes, the pending connection and all sounds are
		// reset first, and the world's lists are cached so the entity helpers below work on them.
		worldLight = false;

		resetWorld();

		// Setzt die Kamera-Entität und die Kamera-Modi zurück.
		viewEntity = null;
		servercam = false;
		freecam = false;
		connection = null;

		// Setzt alle noch ablaufenden Sounds zurück, da sich die Welt nun geändert hat.
		soundManager.stopSounds();

		// The character editor loads the root dimension, the game its main dimension.
		world = new WorldClient(this, charEditor ? rootDimension : mainDimension);
		entities = world.entities;
		unloaded = world.unloaded;
		tiles = world.tiles;
		entityIds = world.entityIds;

		initWorld();

		worldLight = true;
		renderer.setWorldAndLoadRenderers(world);

		if (effectRenderer != null)
			effectRenderer.setWorld(world);

		// A respawn keeps the player absent; otherwise the existing player is reused or a new one
		// created and placed in the world.
		if (!respawn)
		{
			if (player == null)
			{
				player = createPlayerEntity(world, type);
				player.rotYaw = -180.0F;
			}

			player.preparePlayerToSpawn();
			spawnEntity(player);
			viewEntity = player;
		}

		// Setzt die verwalteten Koordinaten zurück.
		managedX = managedY = managedZ = Short.MIN_VALUE;

		// With the managed position set to Short.MIN_VALUE, the next updateChunks sees a very
		// large distance and marks every chunk around the viewer.
		System.gc();
		return world;
	}

	/**
	 * Erzeugt die Spieler-Entität neu und lässt sie in der Welt erscheinen.
	 */
	public void setDimensionAndSpawnPlayer(int type)
	{
		// Replaces the player entity while keeping its entity id. Outside the character editor the
		// old player's watched data is copied over, which needs a previous player; stale entities
		// are cleared out first.
		removeUnloadedEntities();

		int id = 0;

		if (player != null)
		{
			id = player.getId();
			world.removeEntity(player);
			entityList.remove(player);
		}

		viewEntity = null;
		LivingClient old = player;
		player = createPlayerEntity(world, type);

		if (!charEditor)
		{
			player.getDataWatcher().updateWatchedObjectsFromList(old.getDataWatcher().getAllWatched());
		}

		viewEntity = player;
		servercam = false;
		freecam = false;
		player.preparePlayerToSpawn();

		spawnEntity(player);

		player.rotYaw = -180.0F;
		player.setId(id);

		// Setzt die verwalteten Koordinaten zurück.
		managedX = managedY = managedZ = Short.MIN_VALUE;
	}

	/**
	 * Gibt die Netz Verwaltung zurück, falls ein Spieler existiert.
	 */
	public ClientPlayer getNetHandler()
	{
		// Null until a player entity exists, even if a handler was set.
		return player != null ? handler : null;
	}

	/**
	 * Gibt die Block-Texturen zurück.
	 */
	public TextureMap getTextureMapBlocks()
	{
		return textureMap;
	}

	/**
	 * Gibt den Sound-Verwalter zurück.
	 */
	public SoundManager getSoundManager()
	{
		return soundManager;
	}

	/**
	 * Sendet eine Aktion des Spielers an den Server.
	 */
	public void performAction(PlayerAction action)
	{
		// Actions are only sent while a player exists.
		if (player != null)
			handler.sendPacket(new CPacketAction(action));
	}

	public void performAction(PlayerAction action, int data)
	{
		if (player != null)
			handler.sendPacket(new CPacketAction(action, data));
	}

	public void setBossStatus(LivingClient entity)
	{
		// At most five bars are shown; a bar already listed is refreshed even when the limit is
		// reached.
		if (bars.size() < 5 || bars.containsKey(entity.getId()))
			bars.put(entity.getId(), System.currentTimeMillis());
	}

	public EntityClient getRenderViewEntity()
	{
		return viewEntity;
	}

	public EntityClient getPointedEntity()
	{
		return pointedEntity;
	}

	public void setPointedEntity(EntityClient entity)
	{
		pointedEntity = entity;
	}

	public void setRenderViewEntity(EntityClient viewingEntity)
	{
		// Watching any entity other than the player counts as a server camera, which makes
		// updatePlayerMoveState send the camera's movement to the server.
		viewEntity = viewingEntity;
		freecam = false;
		servercam = viewingEntity != player;
	}

	@Override
	public void schedule(Runnable task)
	{
		// Other threads queue the task for start() on the next frame; on the render thread it runs
		// at once and an error is logged rather than thrown.
		if (!isMainThread())
		{
			synchronized (tasks)
			{
				tasks.add(task);
			}
		}
		else
		{
			try
			{
				task.run();
			}
			catch (Throwable e)
			{
				Log.SYSTEM.error(e, "Fehler beim sofortigen Ausführen von Render-Task " + task);
			}
		}
	}

	@Override
	public boolean isMainThread()
	{
		if (Thread.currentThread() == thread)
			return true;
		else
			return false;
	}

	public RenderItem getRenderItem()
	{
		return renderItem;
	}

	public ItemRenderer getItemRenderer()
	{
		return itemRenderer;
	}

	public void setTicked(String info)
	{
		// Time of the last server time sync, which getLeft shows as its age.
		lastTicked = System.currentTimeMillis();
		serverInfo = info;
	}

	public void setLastTick(int time)
	{
		// Server tick times are only recorded while the profiler is on.
		if (lastTickTime >= 0)
		{
			lastTicked = System.currentTimeMillis();
			lastTickTime = time;
		}
	}

	/**
	 * Reads the movement keys and moves the viewed camera entity, if any.
	 */
	public void updatePlayerMoveState()
	{
		// Movement keys count only while no screen is open; sneaking scales both axes to 30 %, so
		// a forward key gives 0.3.
		moveStrafe = 0.0F;
		moveForward = 0.0F;

		if (open == null && Bind.FORWARD.isDown()) ++moveForward;
		if (open == null && Bind.BACKWARD.isDown()) --moveForward;
		if (open == null && Bind.LEFT.isDown()) ++moveStrafe;
		if (open == null && Bind.RIGHT.isDown()) --moveStrafe;

		jump = open == null && Bind.UP.isDown();
		sneak = open == null && Bind.DOWN.isDown();
		sprint = open == null && Bind.FAST.isDown();

		if (sneak)
		{
			moveStrafe = (float) (moveStrafe * 0.3D);
			moveForward = (float) (moveForward * 0.3D);
		}

		EntityClient viewEntity;

		// A camera view entity moves itself; under server camera control its movement and position
		// are also sent to the server and copied to the player entity.
		if ((viewEntity = this.viewEntity) instanceof CameraClient)
		{
			CameraClient camera = (CameraClient) viewEntity;
			camera.onUpdate();
			camera.setMovement(moveStrafe, moveForward, jump, sneak);

			if (!freecam && servercam)
			{
				getNetHandler().sendPacket(new CPacketInput(moveStrafe, moveForward, jump, sneak, true));
				getNetHandler().sendPacket(new CPacketPlayerPosLook(camera.posX, camera.posY, camera.posZ, camera.rotYaw, camera.rotPitch, sprint).setCamera());

				if (player != null)
					player.setPositionAndRotation(camera.posX, camera.posY, camera.posZ, camera.rotYaw, camera.rotPitch);
			}
		}
	}

	public String getLeft()
	{
		// Outside developer mode only the facing and block position are returned; otherwise a
		// multi-line report of renderer, position, light, time and weather.
		if (world == null)
			return null;

		LocalPos pos = new LocalPos(viewEntity.posX, viewEntity.getEntityBoundingBox().minY, viewEntity.posZ);
		Side dir = viewEntity.getHorizontalFacing();

		if (!developerMode)
			return String.format("%s, %d %d %d", dir.getDisplay(), pos.getX(), pos.getY(), pos.getZ());

		// >> 4 gives the chunk and & 15 the block within it, so x = -17 is chunk -2 at offset 15.
		ChunkClient chunk = getChunk(pos.getX() >> 4, pos.getZ() >> 4);

		long ticked = System.currentTimeMillis() - lastTicked;

		return renderer.getRenderInfo() +
				"\nObjekte: " + entities.size() +
				", P: " + effectRenderer.getParticleCount() +
				", C: " + chunkMapping.length + ", " + renderer.getDebugInfoEntities() +
				"\n" + String.format("XYZ: %.3f / %.3f / %.3f", viewEntity.posX, viewEntity.getEntityBoundingBox().minY, viewEntity.posZ) +
				"\n" + String.format("Block: %d %d %d", pos.getX(), pos.getY(), pos.getZ()) +
				"\n" + String.format("Chunk: %d %d %d + %d %d %d, FOV: %.1f °%s", pos.getX() >> 4, pos.getY() >> 4, pos.getZ() >> 4, pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15, zooming ? fov / zoomLevel : fov, zooming ? String.format(" (Zoom x%.1f)", zoomLevel) : "") +
				"\n" + String.format("Richtung: %s (Nach %s %s) (%.1f / %.1f)", dir.getDisplay(), dir.getDirection() < 0 ? "negativer" : "positiver", dir.getAxis().getName().toUpperCase(), ExtMath.wrapf(viewEntity.rotYaw), ExtMath.wrapf(viewEntity.rotPitch)) +
				"\n" + String.format("Licht: %06x", chunk.getLight(pos)) + " (" + (world.dimension.hasSkyLight() ? String.format("%.1f %%", Renderer.getSkyLightFor(pos.getY()) * 100.0F) + " Himmel, " : "") + String.format("%.1f %%", renderer.getSunBrightness(1.0F) * 100.0F) + " Welt), A: " + String.format("%.1f °", renderer.getCelestialAngle(1.0F)) +
				"\n" + String.format("Zeit: %s" + (world.dimension.hasOrbitRotation() ? ", R %d / %d T" : "") + (world.dimension.hasOrbitRotation() ? ", U %d / %d T" : ""), world.formatEpochSimple(), world.getRotation(), world.dimension.getRotationalPeriod(), world.getOrbit(), world.dimension.getOrbitalPeriod()) +
				"\n" + String.format("Temperatur: %.2f K / %.2f °C / %s%.2f K, Regen %.1f, Dunkel %.1f", world.getTemperatureK(pos), world.getTemperatureC(pos), chunk.getOffset(pos) > 0.0F ? "+" : "", chunk.getOffset(pos), world.getRainStrength(), world.getDarkness()) + '\n' +
				"Zeitfaktor: " + timeFlow + "x, Schwerkraft: " + String.format("%.2f m/s²", world.getGravity() * 10.0D) +
				"\n" + String.format("Letzte Zeitsynch.: + %d.%d s, Größe: %d .. %d", ticked / 1000, ticked / 100 % 10, -1536, 1536) +
				"\nStartwert: " + world.dimension.getSeed() + (serverInfo != null ? "\n" + serverInfo : "");
	}

	private String formatState(LocalPos pos, String desc)
	{
		// Asks the block for its actual state, which adds properties derived from its surroundings
		// before listing them.
		StateClient block = world.getState(pos);
		block = block.getBlock().getState(block, world, pos);
		StringBuilder str = new StringBuilder(desc + ": " + BlockMapping.getName(block.getBlock()) + "\n" + String.format("Position: %d %d %d", pos.getX(), pos.getY(), pos.getZ()));

		for (Map.Entry<Property, Comparable> entry : block.getProperties().entrySet())
		{
			// Properties that are saved with the block are highlighted, the others shown in light
			// grey.
			String s = String.valueOf(block.getBlock().getSavedProperties().contains(entry.getKey()) ? Color.NEON : Color.LIGHT_GRAY);
			String name = entry.getKey().getName();
			Comparable comparable;
			Comparable value;

			if ((value = entry.getValue()) instanceof Boolean)
			{
				Boolean bool = (Boolean) value;
				comparable = (bool ? Color.GREEN : Color.RED) + String.valueOf(entry.getValue()) + "\uf000";
			}
			else
				comparable = entry.getValue();

			str.append("\n" + s + name + "\uf000: " + comparable);
		}

		str.append(String.format("\nGrenzen: %.2f %.2f %.2f -> %.2f %.2f %.2f", block.minX, block.minY, block.minZ, block.maxX, block.maxY, block.maxZ));

		BoundingBox bb = block.getCollision();
		if (bb != null)
			str.append(String.format("\nHitbox: %.2f %.2f %.2f -> %.2f %.2f %.2f", bb.minX, bb.minY, bb.minZ, bb.maxX, bb.maxY, bb.maxZ));

		BoundingBox[] bbs = block.getCollisions();
		for (int i = 0; i < bbs.length; ++i)
		{
			BoundingBox box = bbs[i];
			str.append(String.format("\nKollision %d: %.2f %.2f %.2f -> %.2f %.2f %.2f", i + 1, box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ));
		}

		return str.toString();
	}

	public String getRight(boolean showPlayerInfo)
	{
		if (world == null)
			return null;

		// Unless player info is requested, a pointed block and a pointed liquid are both
		// described, joined by a newline when both exist.
		if (!showPlayerInfo && (pointed != null && pointed.type == HitPositionClient.ObjectType.BLOCK && pointed.block != null || pointedLiquid != null))
			return (pointed != null && pointed.type == HitPositionClient.ObjectType.BLOCK && pointed.block != null ? formatState(pointed.block, "Schaue auf") : "") + (pointed != null && pointed.type == HitPositionClient.ObjectType.BLOCK && pointed.block != null && pointedLiquid != null ? "\n" : "") + (pointedLiquid != null ? formatState(pointedLiquid, "Flüssigkeit") : "");

		else if (pointed != null && pointed.type == HitPositionClient.ObjectType.ENTITY && pointed.entity != null || showPlayerInfo)
		{
			// Describes the player when requested, otherwise the pointed entity; the flag letters
			// stand for dead, no clip, on ground, collidable, pushable, burning, has passenger and
			// riding.
			EntityClient entity = showPlayerInfo ? player : pointed.entity;
			ItemStackClient held = entity instanceof LivingClient && ((LivingClient)entity).getHeldItem() != null ? ((LivingClient)entity).getHeldItem() : null;

			return (showPlayerInfo ? "Charakter: " : "Schaue auf: ") +
					(entity instanceof LivingClient npc ? RaceMapping.getName(npc.getSpecies()) : "object") + " (" + entity.getId() + ')' +
					"\n" + String.format("Position: %.3f %.3f %.3f", entity.posX, entity.posY, entity.posZ) +
					"\nGeladen: " + entity.ticksExisted + "t" + (entity instanceof LivingClient ? ", Alter: " + ((LivingClient)entity).getGrowingAge() + 't' : "") +
					"\n" + String.format("Größe: %.2fx%.2f, A: %.2f", entity.width, entity.height, entity.getEyeHeight()) +
					"\n" + String.format("Bewegung: %.3f %.3f %.3f", entity.motionX, entity.motionY, entity.motionZ) +
					"\n" + String.format("Drehung: %.1f %.1f, K: %.1f", entity.rotYaw, entity.rotPitch, entity.getRotationYawHead()) +
					"\n" + (entity instanceof LivingClient ? String.format("Leben: %d/%d", ((LivingClient)entity).getHealth(), ((LivingClient)entity).getMaxHealth()) : "Leben: n/a") +
					"\n" + (entity instanceof LivingClient ? (((LivingClient)entity).deathTime != 0 ? "Tod: " + ((LivingClient)entity).deathTime + "t, " : "") + "Pfeile: " + ((LivingClient)entity).getArrowCountInEntity() : "Rüstung: n/a, Pfeile: n/a") +
					"\n" + (held != null ? "Gegens.: " + ItemMapping.getName(held.getItem()) + " x" + held.getSize() : "Gegens.: n/a") +
					"\nEigens.: " + (entity.dead ? "D" : "") + (entity.noClip ? "N" : "") + (entity.onGround ? "G" : "") + (entity.canBeCollidedWith() ? "C" : "") + (entity.canBePushed() ? "P" : "") + (entity.isBurning() ? "B" : "") + (entity.passenger != null ? "H" : "") + (entity.vehicle != null ? "R" : "") +
					"\n" + (entity instanceof LivingClient ? "Name: '" + Color.stripCodes(((LivingClient)entity).getDisplayName()) + '\'' : "Name: n/a");
		}
		return null;
	}

	public boolean canRenderGui()
	{
		// HUD drawing is skipped when the HUD is toggled off with no screen open, and during the
		// frame of a camera shot.
		if (!showHud && open == null || cameraUsed)
			return false;
		else
			return true;
	}

	public boolean shift()
	{
		if (Bind.isWindowActive() && (Keysym.LEFT_SHIFT.read() || Keysym.RIGHT_SHIFT.read()))
			return true;
		else
			return false;
	}

	public boolean ctrl()
	{
		if (Bind.isWindowActive() && (Keysym.LEFT_CONTROL.read() || Keysym.RIGHT_CONTROL.read()))
			return true;
		else
			return false;
	}

	private void fbsize(int x, int y)
	{
		// The viewport uses raw pixels; the window size is only stored outside fullscreen, so the
		// saved window size survives a fullscreen switch.
		Draw.viewport(0, 0, fbRawX = x, fbRawY = y);
		rescale();

		if (!fullscreen)
		{
			sizeX = x;
			sizeY = y;
		}

		Draw.resizeFramebuffer(framebuffer, fbRawX, fbRawY);
	}

	private void pos(int x, int y)
	{
		if (!fullscreen)
		{
			savedX = x;
			savedY = y;
		}
	}

	private void mouse(int x, int y)
	{
		// The first event after the cursor is grabbed or released only sets the reference point,
		// which keeps the camera from jumping; vertical movement is inverted.
		if (!mouseFirst && open == null)
			moveCamera((x - mouseRawX) * sensitivity, (mouseRawY - y) * sensitivity);

		mouseRawX = x;
		mouseRawY = y;
		// GUI coordinates are raw pixels divided by the current scale.
		mouseX = mouseRawX / scale;
		mouseY = mouseRawY / scale;
		mouseFirst = false;

		if (open != null && Bind.isInputEnabled() && Button.isMouseDown() && !ctrl())
			open.drag(mouseX, mouseY);
	}

	private void scroll(int x, int y)
	{
		// The horizontal direction is flipped before use.
		x *= -1;

		// An open screen with input enabled scrolls; an open screen without input passes the wheel
		// direction to Bind.setBind; in game the vertical scroll is clamped to one step; otherwise
		// the wheel directions are only marked used.
		if (open != null && Bind.isInputEnabled())
			open.scroll(x, y, mouseX, mouseY, ctrl(), shift());
		else if (open != null)
		{
			if ((x != 0) || (y != 0))
				Bind.setBind(x < 0 ? Wheel.SCROLL_LEFT : (x > 0 ? Wheel.SCROLL_RIGHT : (y < 0 ? Wheel.SCROLL_DOWN : Wheel.SCROLL_UP)), false);
		}
		else if (Bind.isInputEnabled())
		{
			if (y != 0)
				scroll(ExtMath.clampi(y, -1, 1));
		}
		else
		{
			if (x < 0)
				Wheel.SCROLL_LEFT.setUsed();
			else if (x > 0)
				Wheel.SCROLL_RIGHT.setUsed();

			if (y < 0)
				Wheel.SCROLL_DOWN.setUsed();
			else if (y > 0)
				Wheel.SCROLL_UP.setUsed();
		}
	}

	private void button(Button btn, boolean press)
	{
		boolean prev = btn.isDown();

		// A screen hears a press only when no other button was already down, and a release only
		// when no button remains down, since the second check runs after setDown.
		if (open != null && prev != press && Bind.isInputEnabled() && !Button.isMouseDown())
			open.mouse(btn, mouseX, mouseY, ctrl(), shift());
		else if (open != null && press)
			Bind.setBind(btn, false);

		btn.setDown(press);

		if (open != null && prev != press && Bind.isInputEnabled() && !Button.isMouseDown())
			open.mouserel(btn, mouseX, mouseY);
	}

	private void key(Keysym key, KeyEvent act)
	{
		// With the cheat key held, a matching debug key is handled alone and does not reach the
		// screen.
		if (act == KeyEvent.PRESS && Bind.isInputEnabled() && Bind.CHEAT.isDown() && handleDebugKey(key))
			return;

		// Screens get presses and repeats; otherwise presses and releases, without repeats, go to
		// Bind.setBind.
		if (open != null && act != KeyEvent.RELEASE && Bind.isInputEnabled())
			open.key(key, ctrl(), shift());
		else if (open != null && act != KeyEvent.REPEAT)
			Bind.setBind(key, act == KeyEvent.RELEASE);
	}

	private void character(char code)
	{
		if (open != null && Bind.isInputEnabled())
			open.character(code);
	}

	private void focus(boolean focus)
	{
		Bind.setWindowActive(focus);

		if (open != null)
			open.mouse(Button.MOUSE_LEFT, -1, -1, false, false);
	}

	private void rescale()
	{
		scale = scaleVar;

		// Lowers the scale until the scaled window is at least 1240 x 760: 2560 x 1440 with scale
		// 3 gives 853 wide, too narrow; scale 2 gives 720 high, too low; so scale 1 is used. The
		// GUI size never goes below the minimum even if the window is smaller.
		while (scale > 1 && (fbRawX / scale < 1240 || fbRawY / scale < 760))
			--scale;

		fbX = Math.max(fbRawX / scale, 1240);
		fbY = Math.max(fbRawY / scale, 760);

		if (open != null)
			show(open);
	}

	private void closed()
	{
		interrupted = true;
	}

	/** Initiate polling and handle all incoming events. */
	public void poll()
	{
		// Window events are collected by the windowing layer and dispatched here once per frame on
		// the render thread.
		for (Draw.WindowEvent event : Draw.poll())
		{
			switch (event.action())
			{
				case RESIZE:
					fbsize(event.param1(), event.param2());
					break;
				case POSITION:
					pos(event.param1(), event.param2());
					break;
				case MOUSE:
					mouse(event.param1(), event.param2());
					break;
				case SCROLL:
					if (event.param1() != 0 || event.param2() != 0)
						scroll(event.param1(), event.param2());
					break;
				case BUTTON:
					Button btn;
					if ((btn = Button.getForCode(event.param1())) != null)
						button(btn, event.param2() != 0);
					break;
				case KEY:
					Keysym key;
					KeyEvent evt;
					if ((key = Keysym.getForCode(event.param1())) != null && (evt = KeyEvent.getForCode(event.param2())) != null)
						key(key, evt);
					break;
				case CHAR:
					// Control characters below 32 are dropped, and so are code points above
					// 0xffff, which could not fit in a char.
					if (event.param1() >= 32 && event.param1() <= 0xffff)
						character((char) event.param1());
					break;
				case CLOSE:
					closed();
					break;
				case FOCUS:
					focus(event.param1() != 0);
					break;
				default:
					break;
			}
		}
	}

	/** Grabs or releases the cursor. */
	public void menu(boolean menu)
	{
		// Also marks the next mouse event as the first, so the grab change does not turn the
		// camera.
		Draw.grabCursor(!(menu || nograb));
		mouseFirst = true;
	}

	public void full(boolean full)
	{
		// Asking for windowed mode while already windowed does nothing; fullscreen needs a display
		// mode, which run() clears when the display is smaller than 1240 x 760.
		if (full == fullscreen && !full)
			return;

		if (full && vidMode == null)
			return;

		if (full)
			Draw.setFullscreen(vidMode.width(), vidMode.height(), vidMode.refresh());
		else
			Draw.setWindowed(savedX, savedY, sizeX, sizeY);

		// Vsync is re-applied after every mode switch.
		Draw.setVSync(vsync);
		fullscreen = full;
	}

	/** Sets the synchronization rate. */
	public void sync(int sync)
	{
		// 0 turns on vsync, a positive value caps frames at that rate, and a negative one turns
		// both off; without a cap, syncLimit takes the display refresh rate or 60, which the debug
		// key A uses as its next cap.
		this.vsync = sync == 0;
		this.syncLimited = sync > 0;

		if (sync > 0)
			syncLimit = sync;
		else
		{
			Draw.DisplayMode mode = Draw.getDisplayMode();
			syncLimit = (mode != null ? mode.refresh() : 60);
		}

		Draw.setVSync(vsync);
	}

	public void scissor(int x, int y, int width, int height)
	{
		// Converts GUI coordinates to raw pixels.
		Draw.beginScissor(x * scale, y * scale, width * scale, height * scale);
	}

	private void addFrame(long runningTime)
	{
		// Ring buffer of frame times; until it is full the lagometer draws from slot 0, afterwards
		// from just past the write position. Example: after 250 frames frameIndex is 10 and
		// lastIndex is 11.
		frames[frameIndex] = runningTime;

		++frameIndex;

		if (frameIndex == frames.length)
			frameIndex = 0;

		if (frameCounter < frames.length)
		{
			lastIndex = 0;
			++frameCounter;
		}
		else
			lastIndex = (frameIndex + 1) % frames.length;
	}

	/** Update the tick-relevant parts of the system. */
	private void updateTick()
	{
		// Samples the last server tick time every 50 ms. frameWait shortens the next wait by any
		// overshoot: sampling 10 ms late makes the next wait 40 ms, while an overshoot of 50 ms or
		// more resets it to 50 ms. It is only called while the lagometer is drawn.
		long n = System.nanoTime();

		if (n < frameLast + frameWait)
			return;

		frameWait = 50000000L - (n - (frameLast + frameWait) < 50000000L ? n - (frameLast + frameWait) : 0L);
		frameLast = n;
		tickTimes[tickIndex++] = lastTickTime;

		if (tickIndex == tickTimes.length)
			tickIndex = 0;
	}

	public void run(long time)
	{
		String errlog;

		// A non-null result is the error text; the window could not be created and the program
		// exits through panic.
		if ((errlog = Draw.createWindow("TCR Build #42", System.getProperty("opengl.debug") != null, (msg) -> Log.RENDER.error(msg))) != null)
		{
			Log.SYSTEM.error("Konnte kein Fenster f\u00fcr das Programm erstellen");
			panic("Konnte Programm nicht starten", errlog);
		}

		Log.SYSTEM.info("Konfigurationsdatei: %s", config.getAbsolutePath());
		Log.SYSTEM.info("Ordner f\u00fcr Bildschirmfotos: %s", screenshotDir.getAbsolutePath());
		Log.RENDER.info(Draw.getVersions());
		Log.RENDER.info("OpenGL %s", Draw.getGlVersion());
		Log.RENDER.info("Hersteller: %s", Draw.getVendor());
		Log.RENDER.info("Renderer: %s", Draw.getRenderer());
		Log.RENDER.info("Maximale Anisotropie: " + (Draw.getMaxAnisotropy() > 0.0f ? "%.1f" : "Keine"), Draw.getMaxAnisotropy());
		Log.RENDER.info("Maximale Texturgr\u00f6\u00dfe: %d", Draw.getMaxTextureSize());
		Log.SYSTEM.info("Starte ...");

		// init() and the debug keys need the window's graphics context; the console setup then
		// reads the config file before the window takes its saved size.
		init();
		registerDebug();

		System.gc();
		System.gc();

		initConsole();
		Shader.loadShaders();

		SoundManager.init();
		startSound(true);

		this.vidMode = Draw.getDisplayMode();

		// A display smaller than the minimum size cannot be used for fullscreen.
		if (this.vidMode != null && (this.vidMode.width() < 1240 || this.vidMode.height() < 760))
			this.vidMode = null;

		Draw.initWindow(this.savedX, this.savedY, this.sizeX, this.sizeY, 1240, 760);
		Draw.setIcon(genTriwave(64, 64, 0x000000, 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFF7F00FF, 0xFF000000), 64, 64);

		this.sync(this.sync);
		this.setTicTarget(20.0f);

		show(GuiMenu.INSTANCE);

		Log.SYSTEM.info("Client gestartet in " + String.format("%.1f", (System.currentTimeMillis() - time) / 1000.0D) + " Sekunden");

		while (!this.interrupted)
		{
			PerfSection.swap();
			PerfSection.TIMING.enter();

			/** Calculate the timer */
			tmr_current = Log.rtime();
			// Frame delta in microseconds; once per second the frame rate is the frame count
			// divided by the elapsed time.
			tmr_delta = tmr_current - tmr_last;
			tmr_last = tmr_current;

			if ((tmr_current - tmr_update) >= 1000000L)
			{
				framerate = (tmr_frames * 1000000.0f) / (tmr_current - tmr_update);
				tmr_frames = 0;
				tmr_update = tmr_current;
			}

			// One frame: queued tasks, input, ticks, per-frame updates, world render, HUD,
			// housekeeping, buffer swap, log flush and window events; each phase is timed under
			// its own PerfSection.
			start();
			PerfSection.INPUT.enter();
			Bind.updateBinds();
			input();
			// Input is enabled again after the binds were read; handleDebugKey disables it for a
			// key it consumed.
			Bind.enableInput();
			inputGui();

			if (this.open != null)
				this.open.update();

			PerfSection.TICK.enter();
			doTicks();

			PerfSection.UPDATE.enter();
			update();

			PerfSection.RENDER.enter();
			render();

			PerfSection.GUI.enter();

			renderHud();

			PerfSection.REST.enter();

			finish();

			PerfSection.SWAP.enter();

			if (this.glFlush)
				Draw.flush();

			Draw.swapBuffers();

			PerfSection.EVENTS.enter();

			Log.flushLog();

			poll();

			PerfSection.WAIT.enter();

			/** Mark the frame and busy-wait for the frame limit. */
			long now = System.nanoTime();
			// The frame time is recorded before the limiter, which then spins until 1,000,000 /
			// syncLimit microseconds have passed since the frame began, about 16,666 at a cap of
			// 60.
			addFrame(now - startNanoTime);
			startNanoTime = now;

			while (this.syncLimited && Log.rtime() - tmr_current < (1000000L / syncLimit));

			++tmr_frames;
		}

		Log.SYSTEM.info("Beende ...");
		// Shutdown order: disconnect and unload the world, stop sounds and chunk builders, close
		// audio, save settings, then free graphics resources while the window still exists.
		unload();
		getSoundManager().unload();
		renderer.stopChunkBuilders();

		if (audio.end())
			Log.SOUND.info("Audioger\u00e4t geschlossen");

		Log.flushLog();
		save();
		Shader.unloadShaders();
		Draw.deleteFramebuffer(framebuffer);
		Draw.destroyWindow();
		Log.SYSTEM.info("Beendet.");
	}

	/** Called when the Client gets disconnected from the server. */
	public void disconnected(String msg)
	{
		// unload() ends an integrated server, whose screens then take over; the disconnect message
		// is only shown when playing on a remote server.
		Log.NETWORK.info("Getrennt: %s", msg);
		unload();

		if (server == null)
			show(new GuiInfo("Von Server getrennt", Color.RED + "Verbindung zum Server wurde getrennt\n\n\uf000" + msg));
	}

	/** Handle input and map it to binds. */
	private void input()
	{
		// A new screenshot request is ignored while the previous one is still being written.
		if (!saving && Bind.SCREENSHOT.isPressed())
			screenshot = true;

		if (Bind.isWindowActive())
		{
			if (Bind.FULLSCREEN.isPressed())
				full(!fullscreen);

			Gui open;
			GuiLoading load;

			// Screen keys work unless an offline loading screen is shown.
			if (!((open = this.open) instanceof GuiLoading) || (load = (GuiLoading) open).isOnline())
			{
				if (!(this.open instanceof GuiConsole) && Bind.CONSOLE.isPressed())
					show(GuiConsole.INSTANCE.setFull(true));
				else if (this.open == null && Bind.COMMAND.isPressed())
					show(GuiConsole.INSTANCE.setFull(false));
				else if (world != null && this.open == null && Bind.CHARACTER.isPressed() && !charEditor && !player.hasFlag(CommonFlag.CAMERA))
					show(GuiCharacters.INSTANCE);

				if (world != null && Bind.MENU.isPressed())
				{
					// With a world, MENU switches between the main menu and the screen the current
					// state belongs on: the loading screen while loading, the character editor, or
					// no screen.
					if (this.open != (loadingWorld ? GuiLoading.INSTANCE : (charEditor ? GuiChar.INSTANCE : null)))
						show(loadingWorld ? GuiLoading.INSTANCE : (charEditor ? GuiChar.INSTANCE : null));
					else
						show(GuiMenu.INSTANCE);
				}
				else if (world == null && !(this.open instanceof GuiMenu) && Bind.MENU.isPressed())
					show(GuiMenu.INSTANCE);

				if (world != null && !charEditor && Bind.INVENTORY.isPressed())
				{
					// INVENTORY closes an open container unless a text field or area has focus,
					// and opens the player's inventory when no screen is shown.
					if (this.open instanceof GuiContainer && !(this.open.selected instanceof Field) && !(this.open.selected instanceof Area))
						show(null);
					else if (this.open == null)
						show(new GuiContainer(player));
				}
			}

			if (Bind.SHOW.isPressed())
			{
				if (drawDebug)
				{
					this.drawFps = false;
					this.drawDebug = false;
				}
				else
				{
					this.drawDebug = this.drawFps;
					this.drawFps = true;
				}
			}
		}
	}

	/** Reads the current frame and saves it as a screenshot in a background thread. */
	private void screenshot()
	{
		// Reads the frame on the render thread and converts and saves it on a background thread;
		// saving stays set until the result is scheduled back, which blocks further screenshots.
		if (saving)
			return;

		saving = true;
		// The writer uses the size of the frame as read, not the live one, which a resize may
		// change before it runs.
		final int width = fbRawX, height = fbRawY;
		// Rows are padded to a multiple of 4 bytes: width 1001 needs 3003 bytes, which rounds to 4
		// + 3000 = 3004, while width 1000 stays at 3000.
		final int stride = (width * 3 & 0x3) != 0 ? 4 + (width * 3 & ~0x3) : width * 3;
		final ByteBuffer data = Draw.readPixels(width, height, stride);

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// The whole padded buffer is copied out before it is unpacked.
				byte[] pixels = new byte[stride * height];
				data.get(pixels);

				// Flip the rows vertically and drop the row padding
				byte[] conv = new byte[width * height * 3];
				// Row l of the read buffer becomes row height - 1 - l of the image, so the first
				// row read ends up at the bottom. Only width * 3 bytes are copied per row, which
				// skips the padding.
				for (int l = 0; l < height; ++l)
					System.arraycopy(pixels, l * stride, conv, (height - 1 - l) * width * 3, width * 3);

				// The first unpacked byte of each pixel becomes red and the third blue, with full
				// alpha.
				BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
				int[] img = new int[width * height];

				for (int z = 0; z < img.length; ++z)
				{
					img[z] = (conv[z * 3 + 2] & 0xFF) | ((conv[z * 3 + 1] & 0xFF) << 8) | ((conv[z * 3 + 0] & 0xFF) << 16) | 0xFF000000;
				}

				image.setRGB(0, 0, width, height, img, 0, width);

				screenshotDir.mkdirs();
				int n = 0;
				Date date = new Date();
				File file;

				// When a file with the timestamp already exists, _1, _2 and so on are appended
				// until the name is free.
				do
				{
					file = new File(screenshotDir, "screen_" + new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss").format(date) + (n != 0 ? "_" + n : "") + ".png");
					++n;
				}
				while (file.exists());

				final File saved = file;
				try
				{
					ImageIO.write(image, "png", file);
				}
				catch (IOException e)
				{
					// Success and failure are both reported on the render thread, which also
					// clears the saving flag.
					schedule(new Runnable()
					{
						@Override
						public void run()
						{
							saving = false;
							Log.IO.error(e, "Konnte Textur '" + saved + "' nicht speichern");
						}
					});
					return;
				}

				schedule(new Runnable()
				{
					@Override
					public void run()
					{
						saving = false;
						logFeed("Bildschirmfoto als '%s' gespeichert", saved.getName());
					}
				});
			}
		}, "Screenshot writer").start();
	}

	public Color framecode()
	{
		// 59 fps and above is green, from 29 yellow, from 14 orange, below red.
		return framerate >= 59.0F ? Color.GREEN : framerate >= 29.0F ? Color.YELLOW : framerate >= 14.0F ? Color.ORANGE : Color.RED;
	}

	public Color tpscode()
	{
		float target = (float) tickTarget;
		// tickTarget / 1000 is the target rate: at 20 ticks per second, 19 and more is green, 9
		// and more yellow, 4 and more orange.
		return tickrate >= target / 1000.0F - 1.0F ? Color.GREEN : tickrate >= target / 1000.0F / 2.0F - 1.0F ? Color.YELLOW : tickrate >= target / 1000.0F / 4.0F - 1.0F ? Color.ORANGE : Color.RED;
	}

	private void doTicks()
	{
		tick_stime = Log.rtime();

		if (tick_stime - tick_update >= 1000000)
		{
			// Once per second the tick rate is recomputed from the ticks run in that time.
			tickrate = (float) tick_done * 1000000.0F / (float) (tick_stime - tick_update);
			tick_done = 0;
			tick_update = tick_stime;
		}

		// Adds the ticks owed for the frame's elapsed microseconds in units of 1,000,000 per tick:
		// at 20 tps, tickTarget is 20000, so a 50,000 microsecond frame adds 20000 * 50000 / 1000
		// = 1,000,000, exactly one tick. When more than two ticks are owed, the line below keeps
		// only one.
		tick_torun += (long) tickTarget * tmr_delta / 1000;
		tickFrame = 0;
		// cap the backlog so a long stall does not cause a burst of ticks
		tick_torun = tick_torun > 2 * 1000000 ? 1000000 : tick_torun;

		while (tick_torun >= 1000000)
		{
			tick();
			++tick_done;
			++tickFrame;
			tick_torun -= 1000000;
			tick_ftime = Log.rtime() - tick_stime;

			// Once this frame's ticks have taken two seconds, the remaining backlog is dropped
			// instead of run.
			if (tick_ftime >= 2 * 1000000)
			{
				Log.TICK.warn("Ticks benötigten %d ms dieses Frame (maximal %d ms), überspringe %d Ticks", tick_ftime / 1000, 2000, tick_torun / 1000000);
				tick_torun = 0;
				break;
			}
		}

		// The leftover part of a tick, for example 400,000 after running the whole ones gives 0.4,
		// is what the renderer interpolates with.
		tickFraction = (double) tick_torun / 1000000.0D;
		tick_time = tickFrame != 0 ? tick_ftime / (long) tickFrame : 0;
	}

	private void update()
	{
		if (player == null)
		{
			return;
		}

		// Light is checked at random points in a cube around the player; the radius is the smaller
		// of the view distance in blocks and the light range, so view 8 with range 32 gives 32.
		int radius = Math.min(renderDistance * 16, lightRange);

		for (int n = 0; n < lightUpdates; n++)
		{
			int x = ExtMath.floord(player.posX) + world.rand.range(-radius, radius);
			int y = ExtMath.floord(player.posY) + world.rand.range(-radius, radius);
			int z = ExtMath.floord(player.posZ) + world.rand.range(-radius, radius);
			world.checkBlockLight(new LocalPos(x, y, z));
		}

		// In the character editor the player is pinned to the root position and all motion and
		// limb swing are zeroed every frame.
		if (charEditor && rootPos != null && (player.posX != rootPos.x || player.posY != rootPos.y || player.posZ != rootPos.z))
		{
			player.setLocationAndAngles(rootPos.x, rootPos.y, rootPos.z, player.rotYaw, player.rotPitch);
		}

		if (charEditor)
		{
			player.motionX = player.motionY = player.motionZ = 0.0D;
			player.limbSwing = player.lswingAmount = player.prevLswingAmount = 0.0F;
		}
	}

	public void setTicTarget(float tps)
	{
		// The rate is stored in thousandths, so 20 tps becomes 20000; the backlog and rate
		// counters restart.
		tickTarget = (int) (tps * 1000.0F);
		tick_torun = 0;
		tick_done = 0;
		tick_update = Log.rtime();
	}

	public void unload()
	{
		// The channel is closed with a reason before the world is dropped; afterwards either the
		// server shutdown screen or the main menu is shown.
		if (world != null && getNetHandler() != null)
		{
			getNetHandler().getConnection().closeChannel("Quitting");
		}

		unloadWorld();

		if (server != null)
		{
			endServer();
		}
		else
		{
			show(GuiMenu.INSTANCE);
		}
	}

	private void startSound(boolean load)
	{
		// With sound disabled the device is still set up, with the muted flag passed to it, and
		// the stored volumes are applied either way.
		audio = new AudioInterface(soundFrameSize, soundBufferSize, !soundEnabled);
		boolean started = audio.start();
		Log.flushLog();

		if (started)
		{
			Log.SOUND.info("Audiogerät geöffnet");
		}
		else if (soundEnabled)
		{
			Log.SOUND.info("Audiogerät konnte nicht geöffnet werden");
		}

		for (Volume volume : Volume.VALUES)
		{
			volume.apply();
		}
	}

	public void restartSound(boolean load)
	{
		logFeed("Lade Sound-System " + (load ? "und alle Sounds " : "") + "neu");
		// Sounds are released and the device closed before a new device is opened with the current
		// buffer settings.
		soundManager.unload();

		if (audio.end())
		{
			Log.SOUND.info("Audiogerät geschlossen");
		}

		startSound(load);
		logFeed("Das Sound-System " + (load ? "und alle Sounds wurden" : "wurde") + " neu geladen");
	}

	public AudioInterface getAudioInterface()
	{
		return audio;
	}

	public void applyDistance()
	{
		if (renderer != null)
		{
			renderer.setDisplayListEntitiesDirty();
		}
	}

	public void setMidiDebug()
	{
		// Only takes effect while MIDI is playing; a decoder started later gets the flag
		// elsewhere, if at all.
		if (audio != null)
		{
			MidiDecoder midi = audio.alGetMidi();

			if (midi != null)
			{
				midi.setDebug(midiDebug);
			}
		}
	}

	public void updateDevMode()
	{
		// Switching developer mode off clears every debug overlay and returns the view to the
		// player unless the server controls the camera; renderers are rebuilt only when full
		// brightness or x-ray had changed how chunks were built.
		if (!developerMode)
		{
			RenderManager.debugBox = false;
			renderOutlines = false;
			tileOverlay = false;

			if (world != null && player != null && !servercam)
			{
				viewEntity = player;
				freecam = false;
			}

			boolean load = world != null && (setGamma || xrayActive);
			setGamma = false;
			xrayActive = false;
			showHud = true;
			debugCamEnable = false;
			debugPlayer = false;

			if (load)
			{
				renderer.loadRenderers();
			}
		}
	}

	private void registerDebug(Keysym key, String help, DebugRunner runner)
	{
		// Two combinations on the same key would silently replace each other, so registering a key
		// twice fails at startup.
		if (debug.containsKey(key))
		{
			throw new IllegalStateException("Debug-Taste " + key.getDisplay() + " ist bereits registriert");
		}

		debug.put(key, new DebugFunction(key, runner, help));
	}

	private void registerDebug()
	{
		// Lists every combination as the cheat key plus the key, in the table's key order.
		registerDebug(Keysym.H, "Hilfe zu Tastenkombinationen anzeigen", new DebugRunner()
		{
			public void execute(Keysym key)
			{
				String bind = Bind.CHEAT.getInput() == null ? "n/a" : Bind.CHEAT.getInput().getDisplay();
				StringBuilder sb = new StringBuilder("" + Color.DARK_GREEN + debug.size() + " Tastenkombinationen stehen zur Verfügung:");

				for (DebugFunction func : debug.values())
				{
					sb.append("\n" + Color.CYAN + bind + Color.RED + "+" + Color.GREEN + func.key.getDisplay() + Color.GRAY + " - " + Color.YELLOW + func.help);
				}

				show(new GuiInfo("Hilfe zu Tastenkombinationen", sb.toString()));
			}
		});
		registerDebug(Keysym.N, "NoClip umschalten", new DebugRunner()
		{
			public void execute(Keysym key)
			{
				performAction(PlayerAction.NOCLIP);
			}
		});
		registerDebug(Keysym.G, "Unsterblichkeit umschalten", new DebugRunner()
		{
			public void execute(Keysym key)
			{
				performAction(PlayerAction.GOD);
			}
		});
		registerDebug(Keysym.F, "Geschwindigkeit umschalten", new DebugRunner()
		{
			public void execute(Keysym key)
			{
				performAction(PlayerAction.SPEED);
			}
		});
		// With Shift held everything is repaired, otherwise only the item in hand.
		registerDebug(Keysym.R, "Gegenstand in Hand / Alle (+Shift) reparieren und auffüllen", new DebugRunner()
		{
			public void execute(Keysym key)
			{
				performAction(PlayerAction.REPAIR, shift() ? 1 : 0);
			}
		});
		registerDebug(Keysym.E, "Spieler in Overlay umschalten", new DebugRunner()
		{
			public void execute(Keysym key)
			{
				logFeed("Spieler-Info in Overlay: %s", (debugPlayer = !debugPlayer) ? "an" : "aus");
			}
		});
		// Full brightness and x-ray change how chunks are built, so all renderers are reloaded
		// after toggling them.
		registerDebug(Keysym.L, "Maximale Helligkeit umschalten", new DebugRunner()
		{
			public void execute(Keysym key)
			{
				setGamma = !setGamma;
				renderer.loadRenderers();
				logFeed("Maximale Helligkeit: %s", setGamma ? "an" : "aus");
			}
		});
		registerDebug(Keysym.J, "JVM GC ausführen", new DebugRunner()
		{
			public void execute(Keysym key)
			{
				logFeed("Führe JVM GC aus");
				long memory = Runtime.getRuntime().freeMemory();
				System.gc();
				System.gc();
				memory = Runtime.getRuntime().freeMemory() - memory;
				memory = memory < 0 ? 0 : memory;
				logFeed("JVM GC ausgeführt: %d MB freigegeben", (int) (memory / 1024L / 1024L));
			}
		});
		registerDebug(Keysym.B, "Hitbox-Overlay umschalten", new DebugRunner()
		{
			public void execute(Keysym key)
			{
				logFeed("Objekt-Grenzen: %s", (RenderManager.debugBox = !RenderManager.debugBox) ? "an" : "aus");
			}
		});
		registerDebug(Keysym.K, "Debug-Kamera in 3. Person umschalten", new DebugRunner()
		{
			public void execute(Keysym key)
			{
				logFeed("Debug-Kamera 3. Person: %s", (debugCamEnable = !debugCamEnable) ? "an" : "aus");
			}
		});
		registerDebug(Keysym.X, "Röntgenblick umschalten", new DebugRunner()
		{
			public void execute(Keysym key)
			{
				xrayActive = !xrayActive;
				renderer.loadRenderers();
				logFeed("Röntgenblick: %s", xrayActive ? "an" : "aus");
			}
		});
		registerDebug(Keysym.O, "Objekt-Overlay umschalten", new DebugRunner()
		{
			public void execute(Keysym key)
			{
				logFeed("Objekt-Umrahmung: %s", (renderOutlines = !renderOutlines) ? "an" : "aus");
			}
		});
		registerDebug(Keysym.I, "Block-Objekt-Overlay umschalten", new DebugRunner()
		{
			public void execute(Keysym key)
			{
				logFeed("Block-Objekte anzeigen: %s", (tileOverlay = !tileOverlay) ? "an" : "aus");
			}
		});
		registerDebug(Keysym.Y, "Alle Chunks neu kompilieren", new DebugRunner()
		{
			public void execute(Keysym key)
			{
				logFeed("Kompiliere alle Chunks neu");
				renderer.loadRenderers();
				logFeed("Alle Chunks wurden neu kompiliert");
			}
		});
		// Tells the server to start or stop profiling and switches the local lagometer tick graph,
		// which is drawn only while lastTickTime is at least 0.
		registerDebug(Keysym.T, "Tick-Profiler umschalten", new DebugRunner()
		{
			public void execute(Keysym key)
			{
				if (lastTickTime >= 0)
				{
					performAction(PlayerAction.PROFILING, 0);
					lastTickTime = -1;
				}
				else
				{
					performAction(PlayerAction.PROFILING, 1);
					lastTickTime = 0;
				}
			}
		});
		registerDebug(Keysym.LESS_THAN, "Alle Shader neu laden", new DebugRunner()
		{
			public void execute(Keysym key)
			{
				Shader.loadShaders();
			}
		});
		registerDebug(Keysym.S, "Sound neu starten / Alle Sounds neu laden (+Shift)", new DebugRunner()
		{
			public void execute(Keysym key)
			{
				restartSound(shift());
			}
		});
		registerDebug(Keysym.W, "Server-Tick-Limit umschalten (Welt beschleunigen / Warpmodus)", new DebugRunner()
		{
			public void execute(Keysym key)
			{
				performAction(PlayerAction.WARP_MODE);
			}
		});
		registerDebug(Keysym.M, "Alle Gegenstände herbei ziehen (Magnetmodus)", new DebugRunner()
		{
			public void execute(Keysym key)
			{
				performAction(PlayerAction.MAGNET);
			}
		});
		registerDebug(Keysym.Z, "Den Spieler heilen", new DebugRunner()
		{
			public void execute(Keysym key)
			{
				performAction(PlayerAction.HEAL);
			}
		});
		registerDebug(Keysym.P, "Server Performance-Anfrage senden", new DebugRunner()
		{
			public void execute(Keysym key)
			{
				performAction(PlayerAction.PERF);
			}
		});
		registerDebug(Keysym.C, "Debug-Crash auslösen (2x schnell hintereinander)", new DebugRunner()
		{
			// Time of the previous press, kept per runner instance; a second press within a second
			// throws, which goes to the crash handler on the render thread.
			long lastUsed;

			public void execute(Keysym key)
			{
				if (System.currentTimeMillis() - lastUsed <= 1000L)
				{
					throw new RuntimeException("Manuell herbeigerufener Debugging-Absturz");
				}

				lastUsed = System.currentTimeMillis();
				logFeed(Color.RED + "VORSICHT: Debug-Absturz nach mehrmaligem Drücken innerhalb einer Sekunde");
			}
		});
		registerDebug(Keysym.V, "Alle Sounds stoppen", new DebugRunner()
		{
			public void execute(Keysym key)
			{
				soundManager.stopSounds();
				audio.alMidi(null);
			}
		});
		registerDebug(Keysym.Q, "Programm sofort beenden und trennen", new DebugRunner()
		{
			public void execute(Keysym key)
			{
				interrupted = true;
			}
		});
		registerDebug(Keysym.A, "Bild-Synchonisation umschalten (VSync - begrenzt - unbegrenzt)", new DebugRunner()
		{
			public void execute(Keysym key)
			{
				// Cycles the sync mode through the setting, so it is saved: vsync moves to a cap
				// at syncLimit, a cap to unlimited (-1), and unlimited back to vsync (0).
				getVar("win_sync").parse("" + (vsync ? syncLimit : (syncLimited ? -1 : 0)));
				setDirty();
			}
		});
		registerDebug(Keysym.D, "Konsole und Chat leeren", new DebugRunner()
		{
			public void execute(Keysym key)
			{
				// Resets the console log and message overlays and shows the fresh log if the
				// console is open.
				GuiConsole.INSTANCE.reset();

				if (open instanceof GuiConsole)
				{
					((GuiConsole) open).setLog(buffer);
				}
			}
		});
		registerDebug(Keysym.U, "HUD umschalten", new DebugRunner()
		{
			public void execute(Keysym key)
			{
				showHud = !showHud;
			}
		});
		registerDebug(Keysym.SPACE, "Kamera umschalten", new DebugRunner()
		{
			public void execute(Keysym key)
			{
				if (world != null && player != null && !servercam)
				{
					// Swaps between the player and a free camera created at the player's position
					// and facing; not allowed while the server controls the camera.
					viewEntity = viewEntity == player ? new CameraClient(world, player.posX, player.posY, player.posZ, player.rotYaw, player.rotPitch, 6144, 2.5F, CameraType.FREE, false) : player;
					freecam = viewEntity != player;
				}
			}
		});
	}

	private boolean handleDebugKey(Keysym key)
	{
		// Debug keys only work in developer mode. A matching key is consumed even on a loading
		// screen, but its action only runs when no loading screen is shown.
		DebugFunction func = developerMode ? debug.get(key) : null;

		if (func != null)
		{
			Bind.disableInput(key);

			if (!(open instanceof GuiLoading))
			{
				soundManager.playSound(new Sound());
				func.runner.execute(key);
			}
		}

		return func != null;
	}

	public <T extends CVar> T getVar(String name)
	{
		// Unchecked: asking for the wrong subtype gives a ClassCastException at the caller's
		// assignment.
		return (T) cvars.get(name);
	}

	public Iterable<String> getVars()
	{
		return cvars.keySet();
	}

	public void setDirty() {
		this.cfgDirty = true;
	}

	public boolean isDirty() {
		return this.cfgDirty;
	}

	public String getBuffer() {
		return this.buffer;
	}

	public float getTickFraction() {
		return (float) this.tickFraction;
	}

	public long getPassedTime() {
		return this.tmr_delta;
	}

	private void regVar(CVar cv) {
		// Names must be unique across binds, volume channels and annotated fields; a clash fails
		// at startup.
		if (this.cvars.containsKey(cv.getCVarName()))
			throw new IllegalArgumentException("Variable " + cv.getCVarName() + " existiert bereits!");
		this.cvars.put(cv.getCVarName(), cv);
	}

	private void regVars(Class clazz, Object object) {
		for (java.lang.reflect.Field field : clazz.getDeclaredFields()) {
			// With a null object only static fields are registered, with an object only its
			// instance fields.
			if (!field.isAnnotationPresent(Variable.class) || (Modifier.isStatic(field.getModifiers()) != (object == null)))
				continue;
			if (Modifier.isFinal(field.getModifiers()))
				throw new IllegalArgumentException("Feld für Variable " + field + " muss änderbar sein!");
			Variable value = field.getAnnotation(Variable.class);
			if (value.name().isEmpty())
				throw new IllegalArgumentException("Variablenname von " + field + " kann nicht leer sein!");
			field.setAccessible(true);
			BaseVar.VarFunction func = null;
			// The annotation's default callback and validator classes stand for none; any other
			// class needs a public no-argument constructor.
			if (value.callback() != BaseVar.VarFunction.class) {
				try {
					func = (BaseVar.VarFunction) value.callback().getConstructor().newInstance();
				} catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException e) {
					throw new RuntimeException(e);
				}
			}
			CharValidator validator = null;
			if (value.validator() != CharValidator.class) {
				try {
					validator = (CharValidator) value.validator().getConstructor().newInstance();
				} catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException e) {
					throw new RuntimeException(e);
				}
			}
			CVar cv;
			// int fields become an IntVar, or a ColorVar when the annotation names a color type;
			// float, boolean, String and enum or Enumerable fields get their own types, and
			// anything else fails.
			if (field.getType() == int.class) {
				cv = value.type() != Variable.IntType.INT
					? new ColorVar(value.name(), value.display(), field, object, value.category(),
					value.type() == Variable.IntType.ALPHA, (IntVar.IntFunction) func)
					: new IntVar(value.name(), value.display(), field, object, value.category(),
					(int) value.min(), (int) value.max(), (IntVar.IntFunction) func, value.unit(), value.precision());
			} else if (field.getType() == float.class) {
				cv = new FloatVar(value.name(), value.display(), field, object, value.category(),
					value.min(), value.max(), (FloatVar.FloatFunction) func, value.unit(), value.precision());
			} else if (field.getType() == boolean.class) {
				cv = new BoolVar(value.name(), value.display(), field, object, value.category(),
					(BoolVar.BoolFunction) func);
			} else if (field.getType() == String.class) {
				cv = new StringVar(value.name(), value.display(), field, object, value.category(),
					(int) value.max(), (StringVar.StringFunction) func, validator, (int) value.min() <= 0);
			} else if (field.getType().isEnum() || Enumerable.class.isAssignableFrom(field.getType())) {
				cv = new EnumVar<>(value.name(), value.display(), field, object, value.category(),
					(EnumVar.EnumFunction) func, value.switched());
			} else {
				throw new IllegalArgumentException(value.name() + ": Unbekannter Variablen-Typ - " + field.getType());
			}
			regVar(cv);
		}
	}

	private void regVars(Object object) {
		regVars(object.getClass(), object);
	}

	public void initConsole() {
		// Registers binds, volume channels and this client's fields, then applies the config file.
		// Lines starting with # are skipped and lines are split at the first '=', so values may
		// contain '='; lines without one are ignored and unknown names are only logged.
		reset();

		for (var bind : Bind.VALUES)
			regVar(bind);

		for (var channel : Volume.VALUES)
			regVar(channel);

		regVars(this);

		if (!this.config.exists())
			return;

		String data;

		try {
			data = Files.readString(this.config.toPath());
		} catch (IOException e) {
			Log.IO.error(e, "Konnte Konfigurationsdatei nicht laden");
			return;
		}

		if (data == null)
			return;

		String[] lines = data.split("\n");
		for (int z = 0; z < lines.length; z++) {
			var line = lines[z];
			if (line.startsWith("#"))
				continue;
			var tok = line.split("=", 2);
			if (tok.length == 2) {
				CVar cv = getVar(tok[0]);
				if (cv == null) {
					Log.CONSOLE.error("CVAR '%s' existiert nicht", tok[0]);
				} else if (cv.parse(tok[1])) {
					Log.CONSOLE.trace("%s = %s", cv.getCVarName(), cv.format());
				} else {
					Log.CONSOLE.error("Kann CVAR '%s' nicht auf '%s' setzen", cv.getCVarName(), tok[1]);
				}
			}
		}
	}

	public void save() {
		// The dirty flag is cleared before the write, and every setting is written as name=value
		// in name order.
		this.cfgDirty = false;
		var sb = new StringBuilder();
		for (CVar cv : this.cvars.values()) {
			if (sb.length() > 0)
				sb.append('\n');
			sb.append(cv.getCVarName() + "=" + cv.format());
		}
		try {
			Files.writeString(this.config.toPath(), sb.toString());
		} catch (IOException e) {
			Log.IO.error(e, "Konnte Konfigurationsdatei nicht speichern");
		}
	}

	private void printVar(CVar cv) {
		String values = cv.getValues();
		this.logConsole("%s " + Color.NEON + "%s " + Color.DARK_GRAY + "[%s" + Color.DARK_GRAY + "]" + Color.GRAY + " = "
				+ Color.WHITE + "%s " + Color.DARK_GRAY + "[" + Color.GRAY + "D " + Color.CRIMSON + "%s"
				+ Color.DARK_GRAY + "]%s", cv.getType(), cv.getCVarName(), cv.getCategory(), cv.format(),
			cv.getDefault(), values != null ? " [" + Color.LIGHT_GRAY + values + Color.DARK_GRAY + "]" : "");
	}

	/**
	 * Führt eine Konsolenzeile aus
	 *
	 * @param line auszuführende Konsolenzeile
	 */
	public void exec(String line) {

		// "#" lists all settings, "#name" shows one, and "#name value" sets it and marks the
		// config dirty. A line that names no setting is sent to the server: "/help" as the command
		// "help", "//x" as the chat line "/x", and "hello" as chat.
		if (line.equals("#")) {
			for (var cv : this.cvars.values())
				printVar(cv);
			this.logConsole(Color.GREEN + "CVARs insgesamt registriert: %d", this.cvars.size());
			return;
		}
		if (line.startsWith("#")) {
			String tok = line.substring(1);
			int space = tok.indexOf(' ');
			CVar cv = getVar(space >= 0 ? tok.substring(0, space) : tok);
			if (cv != null) {
				// A trailing space alone also counts as a query: for "#name " the space is at 4
				// and the trimmed text is 4 long.
				if (space < 0 || space >= tok.trim().length()) {
					this.logConsole("%s = %s", cv.getCVarName(), cv.format());
				} else {
					String value = tok.substring(space + 1).trim();
					if (cv.parse(value)) {
						this.cfgDirty = true;
						this.logConsole("%s -> %s", cv.getCVarName(), cv.format());
					} else {
						this.logConsole(Color.RED + "Kann CVAR '%s' nicht auf '%s' setzen", cv.getCVarName(), value);
					}
				}
				return;
			}
		}

		if (this.player == null || getNetHandler() == null)
			return;
		getNetHandler().sendPacket(new CPacketMessage(
			line.startsWith("/") && !line.startsWith("//") ? MessageType.COMMAND : MessageType.CHAT,
			line.startsWith("/") ? line.substring(1) : line));
	}

	public void reset() {
		// Starts the console log with a header line and clears every message overlay.
		this.buffer = Color.NEON + "*** TCR Build #42 ***";
		this.console.clear();
		this.chat.clear();
		this.feed.clear();
		this.hotbar.clear();
	}

	@Override
	public void log(String prefixed, String line) {
		// The timestamped form is used when con_timestamps is on.
		var msg = this.conTimestamps ? prefixed : line;
		// On overflow the buffer is cut after the first newline at or beyond the longer of the new
		// line plus one and 1024 characters, so at least 1024 characters go; with no such newline
		// the buffer is emptied.
		if (this.buffer.length() + msg.length() + 1 > 32768) {
			var offset = msg.length() + 1 > 0x400 ? msg.length() + 1 : 0x400;
			var nl = this.buffer.indexOf('\n', offset);
			this.buffer = nl >= 0 ? this.buffer.substring(nl + 1) : "";
		}
		this.buffer += "\n" + msg;
		if (this.open instanceof GuiConsole)
			((GuiConsole) this.open).setLog(this.buffer);
	}

	private void addMessage(final List<Message> log, final int size, final String msg) {
		// Every message is also written to the log; a size of 0 or less keeps nothing in the
		// overlay.
		Log.CONSOLE.user(msg);
		if (size > 0) {
			// Each line of a multi-line message becomes its own entry with the same timestamp,
			// inserted at the front while the oldest entries are dropped from the end.
			for (var line : msg.split("\n")) {
				var lmsg = new Message(line, this.tmr_current);
				while (log.size() >= size)
					log.remove(log.size() - 1);
				log.add(0, lmsg);
			}
		}
	}

	public void logConsole(String line) {
		addMessage(this.console, 64, line);
	}

	public void logConsole(String fmt, Object... args) {
		logConsole(String.format(fmt, args));
	}

	public void logChat(String line) {
		addMessage(this.chat, 64, line);
	}

	public void logChat(String fmt, Object... args) {
		logChat(String.format(fmt, args));
	}

	public void logFeed(String line) {
		addMessage(this.feed, 32, line);
	}

	public void logFeed(String fmt, Object... args) {
		logFeed(String.format(fmt, args));
	}

	public void logHotbar(String line) {
		addMessage(this.hotbar, 8, line);
	}

	public void logHotbar(String fmt, Object... args) {
		logHotbar(String.format(fmt, args));
	}

	private void drawOverlay(List<Message> log, int size, boolean up, int align, int x, int y) {
		if (size > 0) {
			// Messages older than the fade time are removed as they are drawn, except in the chat
			// when it is set to stay.
			long fade = 1000000L * this.hudFadeout;
			int bg = this.hudOpacity << 24;
			// When stacking upward, the first line sits one line above y and later lines climb.
			y = up ? y - Gui.FONT.getHeight() - 2 : y;
			var iter = log.iterator();
			while (iter.hasNext()) {
				var msg = iter.next();
				if (this.tmr_current - msg.time() > fade && (log != this.chat || !this.chatPermanent)) {
					iter.remove();
					continue;
				}
				// align above 0 is left-aligned at x, below 0 right-aligned and 0 centered.
				if (align > 0)
					Drawing.drawTextbox(msg.message(), Gui.FONT, x, y, bg);
				else if (align < 0)
					Drawing.drawTextboxRight(msg.message(), Gui.FONT, x, y, bg);
				else
					Drawing.drawTextboxCentered(msg.message(), Gui.FONT, x, y, bg);
				y += up ? -(Gui.FONT.getHeight() + 2) : Gui.FONT.getHeight() + 2;
			}
		} else {
			log.clear();
		}
	}

	private void drawPing(int x, int y, int ping) {
		int bars;
		Color color;
		// Negative ping means unknown; from 20,000 ms the connection counts as dead. Example: 100
		// ms gives 6 bars in dark green; from 10,000 ms the value is shown in seconds.
		if (ping < 0 || ping >= 20000) {
			bars = 0;
			color = ping < 0 ? Color.GRAY : Color.DARK_RED;
		} else if (ping < 80) {
			bars = ping < 50 ? 8 : 7;
			color = Color.GREEN;
		} else if (ping < 160) {
			bars = ping < 120 ? 6 : 5;
			color = Color.DARK_GREEN;
		} else if (ping < 350) {
			bars = ping < 220 ? 4 : 3;
			color = Color.YELLOW;
		} else if (ping < 700) {
			bars = ping < 500 ? 2 : 1;
			color = Color.RED;
		} else {
			bars = 1;
			color = Color.DARK_RED;
		}
		Drawing.drawTextRight(color + (ping < 10000 ? String.format("%d", ping) + "ms"
			: String.format("%.1f", ping / 1000f) + "s"), Gui.FONT, x - 18, y, -1);
		// Bar z is one pixel wide and z + 1 pixels high, two pixels apart, rising toward the
		// right.
		for (int z = 0; z < bars; z++) {
			Drawing.drawRect(x - 15 + z * 2, y + 8 - z + Gui.FONT.getHeight() - 10
				+ (Gui.FONT.getHeight() < 8 ? 1 : 0), 1, z + 1, 0xFF000000 | color.getColor());
		}
	}

	public void drawInfo() {
		ClientPlayer netHandler = getNetHandler();
		if (netHandler == null)
			return;
		int size = this.playerList.size();
		// One column up to 10 players, two up to 40, three up to 80, four beyond, limited to the
		// 300-pixel columns that fit; 25 players at fbX 1240 give 2 columns of 13 rows.
		int w = size > 80 ? 4 : size > 40 ? 3 : size > 10 ? 2 : 1;
		w = Math.min(w, Math.max(1, this.fbX / 300));
		final int h = (size + (w - 1)) / w;
		int bx = 0;
		int by = 0;
		for (var elem : this.playerList.entrySet()) {
			final int x = this.fbX / 2 - w * 300 / 2 + bx * 300;
			final int y = (this.fbY - h * (Gui.FONT.getHeight() + 2)) / 2 + by * (Gui.FONT.getHeight() + 2);
			Drawing.drawGradient(x, y, 300, Gui.FONT.getHeight() + 2,
				0x7F404040, 0x7F101010, 0x7F5F5F5F, 0x7F000000);
			Drawing.drawText(elem.getKey(), Gui.FONT, x + 4, y + 1, -1);
			drawPing(x + 300 - 4, y + 1, elem.getValue());
			if (++bx < w)
				continue;
			// Filled row by row: after the last column the next row begins.
			bx = 0;
			by += 1;
		}
	}

	private void renderWorldDirections(float partialTicks) {
		// Draws a camera-aligned axis cross at the screen center: red along x, blue along z and
		// green along y, without writing depth.
		Draw.enableBlend();
		Draw.blendDepthOverlay();
		Draw.lineWidth(1.0f);
		Draw.depthMask(false);
		DrawBuf.push();
		DrawBuf.translate(this.fbX / 2, this.fbY / 2, 0);
		this.renderer.rotateCamera(this.viewEntity, partialTicks);
		Renderer.drawOutlinedBoundingBox(new BoundingBox(0, 0, 0, 24, 1, 1), 0xffff0000);
		Renderer.drawOutlinedBoundingBox(new BoundingBox(0, 0, 0, 1, 1, 24), 0xff0000ff);
		Renderer.drawOutlinedBoundingBox(new BoundingBox(0, 0, 0, 1, -20, 1), 0xff00ff00);
		DrawBuf.pop();
		Draw.depthMask(true);
		Draw.disableBlend();
	}

	private int blendColors(int color1, int color2, float value) {
		// Blends each channel separately: blending 0xFF000000 and 0xFFFFFFFF at 0.5 gives
		// 0xFF7F7F7F, with each channel clamped to 0..255.
		int alpha1 = color1 >> 24 & 255;
		int red1 = color1 >> 16 & 255;
		int green1 = color1 >> 8 & 255;
		int blue1 = color1 >> 0 & 255;
		int alpha2 = color2 >> 24 & 255;
		int red2 = color2 >> 16 & 255;
		int green2 = color2 >> 8 & 255;
		int blue2 = color2 >> 0 & 255;
		int alpha = ExtMath.clampi((int) (alpha1 + (alpha2 - alpha1) * value), 0, 255);
		int red = ExtMath.clampi((int) (red1 + (red2 - red1) * value), 0, 255);
		int green = ExtMath.clampi((int) (green1 + (green2 - green1) * value), 0, 255);
		int blue = ExtMath.clampi((int) (blue1 + (blue2 - blue1) * value), 0, 255);
		return alpha << 24 | red << 16 | green << 8 | blue;
	}

	private int getFrameColor(int value, int base, int mid, int high) {
		// Green to yellow below mid and yellow to red from mid to high: frames use mid 17 and high
		// 67 ms, ticks mid 50 and high 250.
		value = ExtMath.clampi(value, base, high);
		return value < mid ? blendColors(0xFF00FF00, 0xFFFFFF00, (float) value / mid)
			: blendColors(0xFFFFFF00, 0xFFFF0000, (float) (value - mid) / (high - mid));
	}

	private void renderLagometer() {
		int w = this.fbX;
		int h = this.fbY;
		int value, color;
		// Frame times are turned from nanoseconds into milliseconds, drawn one pixel high per
		// millisecond from a base 14 pixels above the bottom, so the line at h - 44 marks 30 ms.
		int shifted = this.lastIndex;

		int x = 0;
		Drawing.drawRect(0, h - 74, 240, 60, 0x90505050);
		Drawing.drawRect(0, h - 44, 240, 1, 0x5FFFFFFF);
		Drawing.drawRect(0, h - 74, 240, 1, 0x5FFFFFFF);
		for (; shifted != this.frameIndex; shifted = ((shifted + 1) % 240)) {
			value = (int) (this.frames[shifted] / 1000000L);
			color = getFrameColor(value, 0, 17, 67);
			if (value > 0)
				Drawing.drawRect(x, h - 14 - value, 1, value, color & 0xC0FFFFFF);
			x += 1;
		}
		Drawing.drawText("30ms", Gui.SMALLFONT, 2, h - 30 - 14, 0xffe0e0e0);
		Drawing.drawText("60ms", Gui.SMALLFONT, 2, h - 60 - 14, 0xffe0e0e0);
		Drawing.drawTextRight("ms/Frame", Gui.SMALLFONT, 238, h - 60 - 14, 0xffe0e0e0);

		// The tick graph is only drawn, and only sampled, while the tick profiler is on.
		if (this.lastTickTime < 0)
			return;

		updateTick();

		Drawing.drawRect(w - 240, h - 74, 240, 60, 0x90505050);
		x = w - 240;
		Drawing.drawRect(w - 240, h - 44, 240, 1, 0x5FFFFFFF);
		Drawing.drawRect(w - 240, h - 74, 240, 1, 0x5FFFFFFF);
		for (int n = 0; n < 240; n++) {
			value = this.tickTimes[(n + this.tickIndex) % 240];
			color = getFrameColor(value, 0, 50, 250);
			if (value > 0)
				Drawing.drawRect(x, h - 14 - value, 1, value, color & 0xC0FFFFFF);
			x += 1;
			shifted = (shifted + 1) % 240;
		}
		Drawing.drawText("30ms", Gui.SMALLFONT, w - 240 + 2, h - 30 - 14, 0xffe0e0e0);
		Drawing.drawText("60ms", Gui.SMALLFONT, w - 240 + 2, h - 60 - 14, 0xffe0e0e0);
		Drawing.drawTextRight("ms/Tick", Gui.SMALLFONT, w - 2, h - 60 - 14, 0xffe0e0e0);
	}

	/**
	 * run random display ticks of blocks around the specified position and draw depth particles
	 */
	private void displayTick(int posX, int posY, int posZ) {
		// Picks 1000 random blocks within 16 of the player, each offset being the difference of
		// two draws, and lets their display handler spawn effects; void particles are added only
		// when they are enabled and the player is below y 32.
		int range = 16;
		Random rand = new Random();
		MutablePos pos = new MutablePos();

		for (int n = 0; n < 1000; n ++) {
			int x = posX + rand.zrange(range) - rand.zrange(range);
			int y = posY + rand.zrange(range) - rand.zrange(range);
			int z = posZ + rand.zrange(range) - rand.zrange(range);

			pos.set(x, y, z);

			StateClient state = this.world.getState(pos);

			DisplayHandler handler = state.getBlock().getDisplayHandler();

			if (handler != null) {
				handler.displayTick(this.world, pos, state, rand);
			}
		}

		if (!this.voidParticles || posY >= 32) {
			return;
		}

		for (int n = 0; n < 1000; n ++) {
			float x = posX + (rand.floatv() - rand.floatv() - 0.5F) * 32;
			// Particles fall in a 65-block band starting at y -64, or 32 below the player once the
			// player is below -32.
			float y = (posY < -32 ? posY - 32 : -64) + rand.floatv() * 65;
			float z = posZ + (rand.floatv() - rand.floatv() - 0.5F) * 32;

			// Above y -64 a particle is skipped with chance (64 + y) / 64, so at y -32 half are
			// skipped, at -64 none and from y 0 all; they grow denser with depth.
			if (y >= -64 && rand.floatv() < (64 + y) / 64) {
				continue;
			}

			this.world.clientParticle(ParticleType.DEPTH, x, y, z);
		}
	}

	/**
	 * fill the empty chunk data
	 */
	private void initWorld() {
		// Two placeholders stand in for unloaded positions: one inside the chunk grid and one
		// outside it.
		this.emptyChunk = new ChunkEmpty(this.world, false);
		this.outsideChunk = new ChunkEmpty(this.world, true);
	}

	/**
	 * reset all world related game state
	 */
	private void resetWorld() {
		// Clears the entity set, the chunk grid and the cached world lists, so a new world starts
		// empty.
		this.entityList.clear();
		Arrays.fill(this.chunkMapping, null);

		this.emptyChunk = null;
		this.outsideChunk = null;

		this.renderer.resetLightning();

		this.entities = null;
		this.unloaded = null;
		this.tiles = null;
		this.entityIds = null;
	}

	/**
	 * get a chunk by a chunk x and chunk z position
	 */
	public ChunkClient getChunk(int x, int z) {
		// Positions outside the grid or without a loaded chunk get a placeholder; for example x =
		// 100 gets the outside placeholder.
		ChunkClient chunk = x >= -96 && x < 96 && z >= -96 && z < 96 ? this.chunkMapping[(96 + z) * 192 + (96 + x)] : null;
		return chunk == null ? this.getEmptyChunk(x, z) : chunk;
	}

	/**
	 * get an empty chunk
	 */
	private ChunkClient getEmptyChunk(int x, int z) {
		int size = 96;

		// In the character editor every unloaded chunk counts as outside.
		if (this.charEditor || x < -size || z < -size || x >= size || z >= size) {
			return this.outsideChunk;
		}

		return this.emptyChunk;
	}

	/**
	 * mark all blocks in a range for a render update
	 */
	public void markBlockRangeForRenderUpdate(int x1, int y1, int z1, int x2, int y2, int z2) {
		// The range grows by one block on every side so neighbours whose faces touch the changed
		// blocks are rebuilt as well.
		this.renderer.markUpdate(x1 - 1, y1 - 1, z1 - 1, x2 + 1, y2 + 1, z2 + 1);
	}

	/**
	 * return if a point is inside a cube
	 */
	private boolean overlaps(int x1, int y1, int z1, int x2, int y2, int z2, int radius) {
		// True when every axis distance is within radius, so the point lies inside the cube of
		// side 2 * radius + 1.
		int dx = x1 - x2;
		int dy = y1 - y2;
		int dz = z1 - z2;

		return dx >= -radius && dx <= radius && dy >= -radius && dy <= radius && dz >= -radius && dz <= radius;
	}

	/**
	 * mark all chunks that came into view range of the view entity for a render update
	 */
	public void updateChunks() {
		// Runs only after the viewer moved at least 8 blocks (64 squared) and entered a new chunk;
		// it then marks every chunk of the new cube that was not in the cube around the last
		// managed position. Example with radius 8 and a move of one chunk in x: only the new face
		// of 17 x 17 chunks is marked.
		if (this.viewEntity == null) {
			return;
		}

		int x = (int) this.viewEntity.posX >> 4;
		int y = (int) this.viewEntity.posY >> 4;
		int z = (int) this.viewEntity.posZ >> 4;
		double dx = this.managedX - this.viewEntity.posX;
		double dy = this.managedY - this.viewEntity.posY;
		double dz = this.managedZ - this.viewEntity.posZ;
		double dist = dx * dx + dy * dy + dz * dz;

		if (dist < 64) {
			return;
		}

		int px = (int) this.managedX >> 4;
		int py = (int) this.managedY >> 4;
		int pz = (int) this.managedZ >> 4;

		int r = this.renderDistance;

		int mx = x - px;
		int my = y - py;
		int mz = z - pz;

		if (mx == 0 && my == 0 && mz == 0) {
			return;
		}

		for (int cx = x - r; cx <= x + r; cx ++) {
			for (int cz = z - r; cz <= z + r; cz ++) {
				for (int cy = y - r; cy <= y + r; cy ++) {
					if (!this.overlaps(cx, cy, cz, px, py, pz, r)) {
						this.markBlockRangeForRenderUpdate(cx << 4, cy << 4, cz << 4, (cx << 4) + 15, (cy << 4) + 15, (cz << 4) + 15);
					}
				}
			}
		}

		this.managedX = this.viewEntity.posX;
		this.managedY = this.viewEntity.posY;
		this.managedZ = this.viewEntity.posZ;
	}

	/**
	 * create a chunk at the specified chunk x and chunk z position
	 */
	public ChunkClient createChunk(int x, int z) {
		// Callers must keep x and z in [-96, 96), since the index is not range checked; a chunk
		// already in the slot is unloaded first.
		ChunkClient chunk = this.chunkMapping[(96 + z) * 192 + (96 + x)];

		if (chunk != null) {
			chunk.onChunkUnload();
		}

		chunk = this.chunkMapping[(96 + z) * 192 + (96 + x)] = new ChunkClient(this.world, x, z, false);
		return chunk;
	}

	/**
	 * spawn an entity to the world with a specified id
	 */
	public void addEntityToWorld(int entityID, EntityClient entityToSpawn) {
		// An entity already using the id is removed first, so the new one replaces it.
		EntityClient entity = this.world.getEntityByID(entityID);

		if (entity != null) {
			this.world.removeEntity(entity);
			this.entityList.remove(entity);
		}

		this.entityList.add(entityToSpawn);
		entityToSpawn.setId(entityID);
		this.spawnEntity(entityToSpawn);
		this.entityIds.put(entityID, entityToSpawn);
	}

	/**
	 * remove an entity from the world, by its unique id
	 */
	public EntityClient removeEntityFromWorld(int entityID) {
		// Looks the entity up by id and removes it from the tracked set and the world; the removed
		// entity, or null, is returned.
		EntityClient entity = this.entityIds.remove(entityID);

		if (entity != null) {
			this.entityList.remove(entity);
			this.world.removeEntity(entity);
			this.entityList.remove(entity);
		}

		return entity;
	}

	/**
	 * remove all unloaded entities from the world
	 */
	private void removeUnloadedEntities() {
		// Unloaded entities are removed from the entity list and their chunks first, and dropped
		// from the tracked set if dead. The second pass detaches riders whose vehicle died or no
		// longer carries them; an entity still riding is skipped, and a dead one is removed with
		// the index stepped back so the next entry is not missed.
		this.entities.removeAll(this.unloaded);

		int n;

		for (n = 0; n < this.unloaded.size(); n ++) {
			EntityClient entity = this.unloaded.get(n);
			int chunkX = entity.chunkCoordX;
			int chunkZ = entity.chunkCoordZ;

			if (entity.addedToChunk) {
				this.getChunk(chunkX, chunkZ).removeEntity(entity);
			}
		}

		for (n = 0; n < this.unloaded.size(); n ++) {
			EntityClient unloadedEntity = this.unloaded.get(n);

			if (this.entityList.contains(unloadedEntity) && !unloadedEntity.isEntityAlive()) {
				this.entityList.remove(unloadedEntity);
			}
		}

		this.unloaded.clear();

		for (n = 0; n < this.entities.size(); n ++) {
			EntityClient entity = this.entities.get(n);

			if (entity.vehicle != null) {
				if (entity.vehicle.dead || entity.vehicle.passenger != entity) {
					entity.vehicle.passenger = null;
					entity.vehicle = null;
				} else {
					continue;
				}
			}

			if (entity.dead) {
				int x = entity.chunkCoordX;
				int z = entity.chunkCoordZ;

				if (entity.addedToChunk) {
					this.getChunk(x, z).removeEntity(entity);
				}

				this.entities.remove(n -- );

				if (this.entityList.contains(entity)) {
					this.entityList.remove(entity);
				}
			}
		}
	}

	/**
	 * Spawns (or respawns) the specified entity into the world
	 */
	private void spawnEntity(EntityClient entityIn) {
		// Every spawned entity is tracked, even when the world rejected it; the cart sound plays
		// only for a cart that was actually spawned.
		boolean spawned = this.world.spawnEntityInWorld(entityIn);
		this.entityList.add(entityIn);

		if (spawned && entityIn instanceof MinecartClient cart) {
			this.soundManager.playSound(new Sound(Sounds.CART, cart));
		}
	}

	/**
	 * mark an entity for loading
	 */
	private void ensureLoaded(EntityClient entity) {
		// Puts the entity back into the world's list if it is missing; tick() calls this for the
		// player every 30 ticks.
		if (!this.entities.contains(entity)) {
			this.entities.add(entity);
		}
	}

	public void setHandler(ClientPlayer handler) {
		// A new handler starts with slot 0 as the last sent slot and no item cooldown.
		this.handler = handler;
		this.lastSelected = 0;
		this.itemUseCooldown = 0;
		this.itemUseCooldownMax = 0;
	}

	public LivingClient createPlayerEntity(WorldClient world, int id) {
		// The race comes from the registry by id, and the current handler becomes the player's
		// controller, so setHandler has to be called before this.
		LivingClient player = new LivingClient(world, RaceMapping.byId(id));
		player.setController(this.handler);
		return player;
	}

	public void setUseCooldown(int max) {
		// tick() counts the cooldown down once per tick, and the hotbar overlay shows it as
		// remaining of max.
		this.itemUseCooldownMax = max;
		this.itemUseCooldown = max;
	}

	public List<EntityClient> getEntities() {
		return this.entities;
	}

	public List<TileEntityClient> getTiles() {
		return this.tiles;
	}

	/**
	 * create a debug texture with a triangle wave
	 */
	private static byte[] genTriwave(int w, int h, int color1, int color2, int color3, int color4, int color5, int color6) {
		// Builds a w x h RGBA icon: each color is rotated from ARGB to RGBA bytes, so 0xFFFF0000
		// becomes FF 00 00 FF, and the six colors sit 4 bytes apart in the table. Rows default to
		// the first color, with thin stripes of the fifth and sixth near the top and bottom; on a
		// 64-pixel icon the fifth fills rows 8-9 and 54-55, the sixth rows 10-11 and 52-53.
		byte[] data = new byte[w * h * 4];
		byte[] color = new byte[24];
		color1 = (color1 << 8) | (color1 >>> 24);
		color2 = (color2 << 8) | (color2 >>> 24);
		color3 = (color3 << 8) | (color3 >>> 24);
		color4 = (color4 << 8) | (color4 >>> 24);
		color5 = (color5 << 8) | (color5 >>> 24);
		color6 = (color6 << 8) | (color6 >>> 24);

		for (int z = 0; z < 4; z ++) {
			color[z] = (byte) ((color1 >> ((3 - z) * 8)) & 0xFF);
			color[z + 4] = (byte) ((color2 >> ((3 - z) * 8)) & 0xFF);
			color[z + 8] = (byte) ((color3 >> ((3 - z) * 8)) & 0xFF);
			color[z + 12] = (byte) ((color4 >> ((3 - z) * 8)) & 0xFF);
			color[z + 16] = (byte) ((color5 >> ((3 - z) * 8)) & 0xFF);
			color[z + 20] = (byte) ((color6 >> ((3 - z) * 8)) & 0xFF);
		}

		for (int y = 0; y < h; y ++) {
			int offs = (y / 2 == h / 16 || y / 2 == h / 2 - h / 16 - 1) ? 16
					: (y / 2 == h / 16 + 1 || y / 2 == h / 2 - h / 16 - 2) ? 20 : 0;

			for (int x = 0; x < w; x ++) {
				System.arraycopy(color, offs, data, ((y * w) + (x)) << 2, 4);
			}
		}

		for (int x = 0; x < w; x ++) {
			float fx = (float) (w / 4 + x);
			float p = (float) (w * 3 / 4);
			float a = (float) (h * 3 / 4 / 2);
			// Triangle wave between h/2 - a and h/2 + a, flat at h/2 in the outer eighths; with 64
			// x 64, a is 24 and the period 48. Each column draws bands from y - 8 to y + 7, so a
			// must leave 8 rows above and 7 below.
			int y = x < w / 8 || x >= w - w / 8 ? (h / 2)
					: h / 2 + (int) (4 * a / p * ExtMath.absf((fx - p / 4) % p - p / 2) - a);

			System.arraycopy(color, 0, data, ((y - 8) * w + (x)) << 2, 4);
			System.arraycopy(color, 0, data, ((y - 7) * w + (x)) << 2, 4);
			System.arraycopy(color, 0, data, ((y - 6) * w + (x)) << 2, 4);

			System.arraycopy(color, 4, data, ((y - 5) * w + (x)) << 2, 4);
			System.arraycopy(color, 4, data, ((y - 4) * w + (x)) << 2, 4);

			System.arraycopy(color, 0, data, ((y - 3) * w + (x)) << 2, 4);
			System.arraycopy(color, 0, data, ((y - 2) * w + (x)) << 2, 4);

			System.arraycopy(color, 8, data, ((y - 1) * w + (x)) << 2, 4);
			System.arraycopy(color, 8, data, ((y + 0) * w + (x)) << 2, 4);

			System.arraycopy(color, 0, data, ((y + 1) * w + (x)) << 2, 4);
			System.arraycopy(color, 0, data, ((y + 2) * w + (x)) << 2, 4);

			System.arraycopy(color, 12, data, ((y + 3) * w + (x)) << 2, 4);
			System.arraycopy(color, 12, data, ((y + 4) * w + (x)) << 2, 4);

			System.arraycopy(color, 0, data, ((y + 5) * w + (x)) << 2, 4);
			System.arraycopy(color, 0, data, ((y + 6) * w + (x)) << 2, 4);
			System.arraycopy(color, 0, data, ((y + 7) * w + (x)) << 2, 4);
		}

		return data;
	}

	/**
	 * On Windows the folder is built from the home directory with the type in title case, so
	 * "PICTURES" gives home\Pictures; elsewhere xdg-user-dir is asked and its first output line
	 * used, and any failure falls back to the home directory.
	 */
	private static String getXdgDirectory(String type) {
		if (System.getProperty("os.name").toLowerCase().contains("win")) {
			return System.getProperty("user.home") + "\\" + type.charAt(0) + type.substring(1).toLowerCase();
		}

		String dir;

		try {
			Process proc = Runtime.getRuntime().exec(new String[] {"xdg-user-dir", type});
			BufferedReader buf = new BufferedReader(new InputStreamReader(new BufferedInputStream(proc.getInputStream())));

			proc.waitFor();

			dir = buf.readLine();

			try {
				buf.close();
			} catch (Throwable e) {
			}
		} catch (Throwable e) {
			dir = System.getProperty("user.home");
		}

		return dir;
	}
}
