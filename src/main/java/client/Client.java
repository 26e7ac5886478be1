package client;

import client.audio.AudioInterface;
import client.audio.SoundManager;
import client.block.TileEntityClient;
import client.dimension.DimensionClient;
import client.dimension.GenInfo;
import client.entity.EntityClient;
import client.entity.living.LivingClient;
import client.gui.Gui;
import client.gui.Style;
import client.input.Bind;
import client.input.Keysym;
import client.item.ItemClient;
import client.living.LivingClassClient;
import client.living.PlayerCharacterClient;
import client.network.ClientPlayer;
import client.renderer.EffectRenderer;
import client.renderer.Renderer;
import client.renderer.data.TextureMap;
import client.renderer.item.ItemRenderer;
import client.renderer.item.RenderItem;
import client.util.CrosshairType;
import client.util.Message;
import client.util.MipmapType;
import client.vars.BoolVar;
import client.vars.CVar;
import client.vars.CVarCategory;
import client.vars.EnumVar;
import client.vars.IntVar;
import client.vars.Variable;
import client.window.Draw;
import client.world.BlockArrayClient;
import client.world.ChunkClient;
import client.world.HitPositionClient;
import client.world.WorldClient;
import common.data.Constants;
import common.data.Interaction;
import common.data.ItemCategory;
import common.data.ItemControl;
import common.log.Log;
import common.log.LogLevel;
import common.net.util.concurrent.NioEventLoopGroup;
import common.network.IThreadListener;
import common.network.NetConnection;
import common.util.IntHashMap;
import common.util.LocalPos;
import common.util.Pair;
import common.util.Triplet;
import common.util.Vec3;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import javax.swing.JOptionPane;

import server.Server;

/**
 * Process-wide singleton, reached through CLIENT; the nested callback classes below all act on
 * that one instance.
 */
public class Client implements IThreadListener {
	/**
	 * Runs when the cvar changes and forwards to CLIENT. These callbacks only have an effect once
	 * CLIENT has been assigned.
	 */
	public static class SyncFunction implements IntVar.IntFunction {
		@Override
		public void apply (IntVar cv, int value) {
			CLIENT.sync(value);
		}
	}

	public static class StyleFunction implements EnumVar.EnumFunction<Style> {
		@Override
		public void apply (EnumVar cv, Style value) {
			CLIENT.rescale();
		}
	}

	public static class RedrawFunction implements IntVar.IntFunction {
		@Override
		public void apply (IntVar cv, int value) {
			CLIENT.rescale();
		}
	}

	public static class MidiDebugFunction implements BoolVar.BoolFunction {
		@Override
		public void apply (BoolVar cv, boolean value) {
			CLIENT.setMidiDebug();
		}
	}

	public static class LevelFunction implements EnumVar.EnumFunction<LogLevel> {
		@Override
		public void apply (EnumVar cv, LogLevel value) {
			Log.setLevel(value);
		}
	}

	public static class DistanceFunction implements IntVar.IntFunction {
		@Override
		public void apply (IntVar cv, int value) {
			CLIENT.applyDistance();
		}
	}

	public static class DevModeFunction implements BoolVar.BoolFunction {
		@Override
		public void apply (BoolVar cv, boolean value) {
			CLIENT.updateDevMode();
		}
	}

	public static final String VERSION = "TCR Build #42";
	public static final int LOG_BUFFER = 32768;
	public static final int MIN_WIDTH = 1240, MIN_HEIGHT = 760;

	/**
	 * The sum is 2,000,000.
	 */
	private static final long TIC_TIMEOUT = 1000000L + 1000000L;

	private static final char[] WHEEL_CHARS = new char[] {'/', '-', '\\', '|'};

	private static final int OFFSET = 96;

	private static final int STRIDE = 192;

	/**
	 * Never returns: System.exit(1) ends the process. When a display exists, the modal dialog
	 * blocks until it is dismissed, so exit waits on the user.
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

	private record DebugFunction (Keysym key, DebugRunner runner, String help) {}

	/**
	 * Static, so it is shared by the class rather than held per instance.
	 */
	private static boolean crashed = false;

	/**
	 * Captured during construction, so it is whichever thread first initializes this class through
	 * CLIENT, not a thread started later.
	 */
	private final Thread thread = Thread.currentThread();
	private final NioEventLoopGroup eventGroup = new NioEventLoopGroup("Client IO");

	/**
	 * ArrayDeque has no locking of its own. Access from more than one thread needs external
	 * synchronization.
	 */
	private final Queue<Runnable> tasks = new ArrayDeque<>();
	private final Map<Integer, Long> bars = new TreeMap<>();

	/**
	 * TreeMap keeps cvars sorted by name, so iteration runs in alphabetical order.
	 */
	private final Map<String, CVar> cvars = new TreeMap<>();
	/**
	 * TreeMap needs Keysym keys to be mutually comparable, and iteration follows that order. Each
	 * record repeats its key, so map key and record key must match.
	 */
	private final Map<Keysym, DebugFunction> debug = new TreeMap<>();

	private final List<Message> console = new ArrayList<>();
	private final List<Message> chat = new ArrayList<>();
	private final List<Message> feed = new ArrayList<>();
	private final List<Message> hotbar = new ArrayList<>();

	/**
	 * A system property overrides the path. Otherwise a user.home of "/home/u" gives
	 * "/home/u/.tcrrc" here and "/home/u/.tcr" for saveDir.
	 */
	private final File config = new File(System.getProperty("config.file", System.getProperty("user.home") + File.separator + '.' + "TCR".toLowerCase() + "rc"));
	private final File saveDir = new File(System.getProperty("save.directory", System.getProperty("user.home") + File.separator + '.' + "TCR".toLowerCase()));
	/**
	 * Defaults to a "TCR-Screenshots" folder inside the XDG pictures directory unless the
	 * screenshot.directory property is set.
	 */
	private final File screenshotDir = new File(System.getProperty("screenshot.directory", getXdgDirectory("PICTURES") + File.separator + "TCR" + "-Screenshots"));

	private final Pair<Bind, ItemCategory>[] keyBindsHotbar = new Pair[] {
		new Pair<>(Bind.SELECT_USEABLE, ItemCategory.USEABLE),
		new Pair<>(Bind.SELECT_TOOL, ItemCategory.TOOL),
		new Pair<>(Bind.SELECT_WEAPON, ItemCategory.WEAPON),
		new Pair<>(Bind.SELECT_THROWABLE, ItemCategory.THROWABLE),
		new Pair<>(Bind.SELECT_CONSUMABLE, ItemCategory.CONSUMABLE),
		new Pair<>(Bind.SELECT_PLACEABLE, ItemCategory.PLACEABLE)
	};

	/**
	 * Eight entries, each control bound once as object and once as item; the order pairs with the
	 * doubled action arrays below.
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
	 * 240 samples each for tick and frame timing.
	 */
	private final int[] tickTimes = new int[240];
	private final long[] frames = new long[240];

	public final Map<String, Integer> playerList = new TreeMap<>();
	public final List<PlayerCharacterClient> characterList = new ArrayList<>();

	/**
	 * One sender maps to many receivers here. toSender holds the reverse, one sender per receiver.
	 */
	public final Map<LocalPos, List<LocalPos>> toReceiver = new HashMap<>();
	public final Map<LocalPos, LocalPos> toSender = new HashMap<>();
	public final Set<EntityClient> entityList = new HashSet<>();

	/**
	 * 36864 is STRIDE × STRIDE (192 × 192). OFFSET is half of STRIDE. Changing either constant
	 * means resizing this array to match.
	 */
	private final ChunkClient[] chunkMapping = new ChunkClient[36864];
	/**
	 * One slot per ItemCategory, sized from the enum so new categories get a slot automatically.
	 */
	public final int[] lastSelection = new int[ItemCategory.values().length];

	private final String javaVersion = System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ')';
	/**
	 * Sized at twice the number of controls because keyBindsAction lists every ItemControl twice,
	 * object binds first, then item binds. Adding a control needs both binds so these three arrays
	 * stay in step.
	 */
	private final boolean[] actions = new boolean[ItemControl.values().length * 2];
	private final boolean[] actionsDown = new boolean[ItemControl.values().length * 2];
	private final Interaction[] actionsSent = new Interaction[ItemControl.values().length * 2];

	/**
	 * nograb only checks whether mouse.nograb is defined, so any value turns it on.
	 */
	private boolean showHud = true, cfgDirty, debugPlayer, mouseFirst, nograb = System.getProperty("mouse.nograb") != null, syncLimited, vsync;
	private boolean screenshot, saving, drawFps, drawDebug;
	public boolean jump, sneak;
	public boolean debugCamEnable, debugWorld, zooming, sprint, renderOutlines, setGamma, xrayActive, tileOverlay;
	public boolean cameraUsed, charEditor, loadingWorld, fullscreen, interrupted, freecam, servercam, isDm, showInfo;

	/**
	 * volatile makes writes visible across threads without a lock, but a read-then-write on it is
	 * still not atomic.
	 */
	public volatile boolean worldLight;
	private int chunkLoadTimer, tickTarget, tickFrame, mouseRawX, mouseRawY;
	public int scale = 1;
	private int lastTickTime = -1;
	private int tickIndex, lastIndex, frameCounter, frameIndex, lastSelected;
	private int itemUseCooldown, itemUseCooldownMax, renderTicks;
	public int thirdPersonView;
	public int chunksUpdated, selectedCharacter = 0, timeFlow, ping = -1;

	public float gravity;
	public int fbRawX, fbRawY, fbX, fbY, mouseX, mouseY;

	/**
	 * debugUpdateTime is wall-clock milliseconds and startNanoTime is System.nanoTime; the two
	 * clocks can't be compared or subtracted.
	 */
	private long lastTicked = 0, debugUpdateTime = System.currentTimeMillis(), tickStart, frameLast, frameWait, startNanoTime = System.nanoTime();
	private long tmr_current, tmr_last, tmr_delta, tmr_update, tmr_frames, tick_torun, tick_done, tick_time, tick_stime, tick_ftime, tick_update;
	private long syncLimit;
	public long lastWritten, lastRead, lastRateUpdate, connectedTime;

	private float deltaX, deltaY, framerate, tickrate;
	public float moveStrafe, moveForward, zoomLevel;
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
	 * Accepts -1 up to 16384. Changes go to CLIENT.sync.
	 */
	@Variable (name = "win_sync", min = -1f, max = 16384f, category = CVarCategory.WINDOW, callback = SyncFunction.class, display = "Maximale Bildrate")
	public int sync = 0;

	/**
	 * The minimum is tied to MIN_WIDTH (1240), so the 1280 default sits just above it.
	 */
	@Variable (name = "win_width", min = MIN_WIDTH, max = 65536f, category = CVarCategory.WINDOW, display = "Fensterbreite")
	private int sizeX = 1280;

	@Variable (name = "win_height", min = MIN_HEIGHT, max = 65536f, category = CVarCategory.WINDOW, display = "Fensterhöhe")
	private int sizeY = 800;

	/**
	 * Starts at Integer.MIN_VALUE, below the declared minimum of -65536.
	 */
	@Variable (name = "win_pos_x", min = -65536f, max = 65536f, category = CVarCategory.WINDOW, display = "Fenster X-Position")
	private int savedX = Integer.MIN_VALUE;

	@Variable (name = "win_pos_y", min = -65536f, max = 65536f, category = CVarCategory.WINDOW, display = "Fenster Y-Position")
	private int savedY = Integer.MIN_VALUE;

	@Variable (name = "phy_sensitivity", min = 0.01f, max = 10f, precision = 2, category = CVarCategory.INPUT, display = "Mausempfindlichkeit", unit = "%")
	private float sensitivity = 1f;

	@Variable (name = "gui_dclick_delay", min = 150f, max = 750f, category = CVarCategory.INPUT, display = "Doppelklick bei", unit = "ms")
	public int dclickDelay = 250;

	@Variable (name = "gui_scroll_lines", min = 1f, max = 10f, category = CVarCategory.INPUT, display = "Scrollbreite", unit = "Zeilen")
	public int scrollLines = 3;

	/**
	 * Distinct from the plain scale field. A change here only triggers rescale().
	 */
	@Variable (name = "gui_scale", min = 1f, max = 5f, category = CVarCategory.GUI, callback = RedrawFunction.class, display = "Skalierung", unit = "x")
	public int scaleVar = 1;

	@Variable (name = "gui_theme", category = CVarCategory.GUI, callback = StyleFunction.class, display = "Design")
	public Style style = Style.DEFAULT;

	@Variable (name = "hud_margin", min = 0f, max = 120f, category = CVarCategory.GUI, unit = "px", display = "Seitenabstand der HUD")
	private int hudMargin = 4;

	@Variable (name = "overlay_fadeout", min = 1f, max = 60f, category = CVarCategory.GUI, display = "Anzeigedauer", unit = "s")
	private int hudFadeout = 8;

	@Variable (name = "overlay_enabled", category = CVarCategory.GUI, display = "Nachrichten-Overlay")
	private boolean hudOverlay = true;

	@Variable (name = "chat_permanent", category = CVarCategory.GUI, display = "Chat immer einblenden")
	private boolean chatPermanent = false;

	@Variable (name = "overlay_opacity", min = 0f, max = 255f, category = CVarCategory.GUI, display = "Deckkraft Hintergrund")
	private int hudOpacity = 64;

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
	 * Range 2 to 32 chunks. A change calls applyDistance on CLIENT.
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
	 * Zero is within the allowed range.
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

	@Variable (name = "chunk_light_updates", min = 0f, max = 10000f, category = CVarCategory.RENDER, display = "Licht-Updates / Frame")
	private int lightUpdates = 300;

	@Variable (name = "chunk_light_range", min = 5f, max = 512f, category = CVarCategory.RENDER, display = "Radius Licht-Updates")
	private int lightRange = 32;

	@Variable (name = "vsync_flush", category = CVarCategory.RENDER, display = "Puffer leeren")
	private boolean glFlush = false;

	@Variable (name = "draw_wireframe", category = CVarCategory.RENDER, display = "Gitter-Render-Modus")
	private boolean wireframe = false;

	@Variable (name = "srv_last_address", max = 128f, category = CVarCategory.SYSTEM, display = "Letzte Server-Adresse")
	public String lastAddr = "";

	/**
	 * Besides the 16 maximum, values must pass Constants.UserValidator.
	 */
	@Variable (name = "srv_last_user", max = 16f, category = CVarCategory.SYSTEM, validator = Constants.UserValidator.class, display = "Letzter Server-Nutzer")
	public String lastUser = "";

	/**
	 * Static fields initialize in textual order, so everything declared above (WHEEL_CHARS,
	 * crashed) already holds its value when this constructor runs. A static field that needs a
	 * value during construction has to stay above this line.
	 */
	public static final Client CLIENT = new Client();
	private int lastHp, lastMax;
	private float lostHp;
}
