/*
 * Runs a game server on its own thread. The constructor builds a table of configurable variables
 * from annotated static fields, using the defaults that registerData collected. It then starts the
 * thread, which loads the saved config, world and players, binds a port and runs a fixed-rate tick
 * loop. Each tick drains the tasks that other threads pass in through schedule, ticks the world,
 * processes each client connection's received packets, and periodically broadcasts time, the
 * player list and saves. Named variable overrides can be applied and rolled back, and players move
 * between the offline map and the online list and map as they join and leave. shutdown ends the
 * loop, after which stopServer disconnects everyone, closes the port and waits for the final save.
 */
package server;

import common.data.ConnectState;
import common.data.Constants;
import common.data.Encoding;
import common.data.PlayMode;
import common.data.WorldProperty;
import common.log.Log;
import common.net.Networking;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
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
import common.network.PacketOutgoing;
import common.network.PacketPrepender;
import common.network.PacketSplitter;
import common.network.ProtocolHandler;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;

import server.clipboard.Rotations;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.dimension.Dimension;
import server.effect.StatusEffect;
import server.entity.living.Living;
import server.init.Blocks;
import server.init.Crafting;
import server.init.Items;
import server.init.Names;
import server.init.Objects;
import server.init.Parts;
import server.init.Presets;
import server.init.RaceMap;
import server.init.Races;
import server.init.RegistrySerializer;
import server.init.Smelting;
import server.init.SoundsAll;
import server.living.CharacterData;
import server.network.HandshakeHandler;
import server.network.OfflinePlayer;
import server.network.Player;
import server.network.ProtocolServer;
import server.network.User;
import server.packet.RPacketRegistry;
import server.packet.SPacketDimension;
import server.packet.SPacketDisconnect;
import server.packet.SPacketEntityEffect;
import server.packet.SPacketHeldItemChange;
import server.packet.SPacketMode;
import server.packet.SPacketPlayerListItem;
import server.packet.SPacketServerConfig;
import server.packet.SPacketSetExperience;
import server.packet.SPacketTickRate;
import server.packet.SPacketTimeUpdate;
import server.packet.SPacketWorldId;
import server.packet.SPacketWorldProperty;
import server.tags.TagObject;
import server.vars.SVar;
import server.vars.SVars;
import server.vars.Var;
import server.vars.Vars;
import server.world.Position;
import server.world.World;

public final class Server implements IThreadListener, Executor, Runnable
{
    /**
     * Default of every annotated variable as a string, keyed by variable name. It is static and
     * filled only by registerData, so every instance built afterwards shares the same defaults.
     */
    private static final Map<String, String> DEF_VARS = new HashMap<String, String>();
    /**
     * Set once by registerData from the serialized registries and handed out unchanged by
     * getRegistryPacket.
     */
    private static RPacketRegistry registryPacket;
    /**
     * The tick-loop thread. isMainThread compares against it, and bind and terminateEndpoint both
     * lock on it so that opening and closing the port never overlap.
     */
    private final Thread thread = new Thread(this, "Server thread");
    private final NioEventLoopGroup eventGroup = new NioEventLoopGroup("Server IO");
    /**
     * A TreeMap, so iteration, and with it the order of keys in the saved config, is sorted by
     * variable name.
     */
    private final Map<String, SVar> variables = new TreeMap<String, SVar>();
    /**
     * Maps an override id to the raw values its variables had just before that override changed
     * them. unsetVariableOverride and removeVariableOverride write these back.
     */
    private final Map<String, Map<String, Object>> overrides = new TreeMap<String, Map<String, Object>>();
    /**
     * Synchronized because channel setup in bind adds entries from the IO threads, while
     * networkTick walks and prunes the list on the server thread inside its own lock.
     */
    private final List<NetConnection> clients = Collections.<NetConnection>synchronizedList(new ArrayList<NetConnection>());
    /**
     * Online players in join order. online holds the same players keyed by user name, and
     * addPlayer and removePlayer change both together.
     */
    private final List<Player> players = new ArrayList<Player>();
    /**
     * The server that last passed the console setup in run. The single console reader thread looks
     * it up again for each line.
     */
    private static volatile Server console;
    /**
     * Saved state of users who are not connected, sorted by name. addPlayer takes a user out and
     * removePlayer puts a fresh snapshot back.
     */
    private final Map<String, OfflinePlayer> offline = new TreeMap<String, OfflinePlayer>();
    private final Map<String, Player> online = new HashMap<String, Player>();
    /**
     * Pending tasks from other threads, guarded by locking the queue itself and drained at the
     * start of each tick.
     */
    private final Queue<Runnable> queue = new ArrayDeque<Runnable>();
    /**
     * Ring buffer of the last 100 tick durations in milliseconds. perfTimer is the slot written
     * next.
     */
    private final long[] tickTimes = new long[100];
    private final CommandEnvironment scriptEnv = new CommandEnvironment(this);
    private final File database;
    /**
     * The bound listening channel, null until bind succeeds and again after terminateEndpoint
     * closes it.
     */
    private ChannelFuture endpoint;
    private Position execPos;
    private World world;
    private int port;
    /**
     * Cleared by shutdown, which ends the loop in run. A failed bind also leaves it false.
     */
    private boolean running = true;
    /**
     * Set once run has finished stopping. From then on schedule runs tasks inline and stopServer
     * returns at once.
     */
    private boolean stopped;
    /**
     * Becomes true after the first pass of the tick loop. terminateEndpoint disconnects players
     * and stopServer saves only when it is set.
     */
    private boolean started;
    /**
     * True from the start of save until the background writer finishes, and read across threads by
     * waitForSave and isRunning.
     */
    private volatile boolean saving;
    private String endMessage = "Server beendet";
    /**
     * Timing fields below are in microseconds (nanoTime / 1000). tpsTarget and tpsRate are in
     * thousandths of a tick per second, so 20 TPS is 20000.
     */
    private long currentTime = System.nanoTime() / 1000L;
    private long tpsTarget;
    private long ticksDone;
    /**
     * Tick backlog in millionths of a tick: 1,000,000 means one whole tick is due.
     */
    private long ticksTodo;
    private long timePassed;
    private long lastSchedule;
    private long lastPoll;
    private long tpsRate;
    private long lastWarning;
    /**
     * Tick counters: saveTimer counts toward SVars.saveInterval, pingTimer toward the player-list
     * broadcast, syncTimer toward the time update, and perfTimer indexes tickTimes.
     */
    private int saveTimer;
    private int pingTimer;
    private int syncTimer;
    private int perfTimer;
    /**
     * True while chunk generation started by setDimension is pending. cancelGeneration clears it,
     * and the completion then installs no world.
     */
    private volatile boolean generating;

    public static void registerData()
    {
        Names.register();
        SoundsAll.register();
        Blocks.register();
        Parts.register();
        Races.register();
        Items.register();
        Crafting.register();
        Smelting.register();
        Objects.register();
        Presets.register();
        Items.addTooltips();
        Rotations.register();
        // Serialized only after every register call above, so the payload covers all registered
        // content.
        byte[] payload = RegistrySerializer.serialize();
        Log.IO.info("Größe des Registry-Payloads: %d Bytes", payload.length);
        Server.registryPacket = new RPacketRegistry(payload);
        Class<?>[] classes;
        int classCount;
        int i;
        Class<?> clazz;
        Field[] fields;
        int fieldCount;
        int j;
        Field field;
        String val;
        for (classes = new Class<?>[] { Vars.class, SVars.class }, classCount = classes.length, i = 0; i < classCount; ++i)
        {
            clazz = classes[i];
            for (fields = clazz.getDeclaredFields(), fieldCount = fields.length, j = 0; j < fieldCount; ++j)
            {
                field = fields[j];
                if (field.isAnnotationPresent(Var.class))
                {
                    if (!Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers()))
                    {
                        throw new IllegalArgumentException("Feld für Variable " + field + " muss statisch und änderbar sein!");
                    }
                    Var annotation = field.getAnnotation(Var.class);
                    if (annotation.name().isEmpty())
                    {
                        throw new IllegalArgumentException("Variablenname von " + field + " kann nicht leer sein!");
                    }
                    if (Server.DEF_VARS.containsKey(annotation.name()))
                    {
                        throw new IllegalArgumentException("Variable " + annotation.name() + " existiert bereits!");
                    }
                    try
                    {
                        // Reads the static field with a null target. String concatenation turns a
                        // null value into the text "null".
                        val = "" + field.get(null);
                    }
                    catch (IllegalArgumentException | IllegalAccessException e)
                    {
                        throw new RuntimeException(e);
                    }
                    Server.DEF_VARS.put(annotation.name(), val);
                }
            }
        }
    }
    
    private void setCallback(final Runnable callback, final String... vars)
    {
        String[] keys;
        String key;
        for (int count = (keys = vars).length, i = 0; i < count; ++i)
        {
            key = keys[i];
            this.variables.get(key).setCallback(callback);
        }
    }
    
    public Map<String, SVar> getVariables()
    {
        return this.variables;
    }
    
    /**
     * Runs func and records under id the variables it changed, so that unsetVariableOverride can
     * restore them. Returns whether anything changed. A changed variable is first taken out of the
     * first older override that holds it, dropping that override when it becomes empty. If that
     * older saved value equals the new value, nothing is left to restore, so the variable is
     * dropped here too. For example, if override x moved A from 1 to 2 and func sets A back to 1,
     * x disappears and nothing is stored.
     */
    public boolean setVariableOverride(final String id, final Runnable func)
    {
        // Snapshot of every raw value before func runs, used to detect which variables func
        // changed.
        final Map<String, Object> map = new HashMap<String, Object>();
        for (final Map.Entry<String, SVar> entry : this.variables.entrySet())
        {
            map.put(entry.getKey(), entry.getValue().getRaw());
        }
        func.run();
        final Iterator<Map.Entry<String, Object>> iter = map.entrySet().iterator();
        while (iter.hasNext())
        {
            final Map.Entry<String, Object> entry2 = iter.next();
            final SVar sv = this.variables.get(entry2.getKey());
            if (!sv.getRaw().equals(entry2.getValue()))
            {
                final Iterator<Map.Entry<String, Map<String, Object>>> oiter = this.overrides.entrySet().iterator();
                while (oiter.hasNext())
                {
                    final Map.Entry<String, Map<String, Object>> oentry = oiter.next();
                    final Object value = oentry.getValue().remove(entry2.getKey());
                    if (value == null)
                    {
                        continue;
                    }
                    if (oentry.getValue().isEmpty())
                    {
                        oiter.remove();
                    }
                    // The new value matches what the older override would restore, so this
                    // override has nothing to hold for the variable.
                    if (sv.getRaw().equals(value))
                    {
                        iter.remove();
                        break;
                    }
                    break;
                }
                // Re-applies the current value through set with the flag true, the same flag used
                // when values are restored, then broadcasts config if the variable is synced to
                // clients.
                sv.set(sv.get(), true);
                if (sv.sync)
                {
                    this.sendPacket(new SPacketServerConfig());
                }
            }
            else
            {
                // Unchanged variables are not part of the override.
                iter.remove();
            }
        }
        // An override that changed nothing is not stored, and an existing entry under the same id
        // is replaced by put.
        if (!map.isEmpty())
        {
            this.overrides.put(id, map);
        }
        return !map.isEmpty();
    }
    
    /**
     * Removes override id and writes back each saved value that differs from the current one. Each
     * synced variable restored this way sends its own config broadcast. Returns false when no
     * override has that id.
     */
    public boolean unsetVariableOverride(final String id)
    {
        final Map<String, Object> map = this.overrides.remove(id);
        if (map == null)
        {
            return false;
        }
        for (final Map.Entry<String, Object> entry : map.entrySet())
        {
            final SVar sv = this.variables.get(entry.getKey());
            if (!sv.getRaw().equals(entry.getValue()))
            {
                // Saved values are raw objects and are turned back into strings for set.
                sv.set("" + entry.getValue(), true);
                if (sv.sync)
                {
                    this.sendPacket(new SPacketServerConfig());
                }
            }
        }
        return true;
    }
    
    /**
     * Restores var from the first override that holds it, in id order since overrides is a
     * TreeMap. Returns that override's id, or null when no override covers var. The override is
     * dropped once its last variable is removed.
     */
    public String removeVariableOverride(final String var)
    {
        final Iterator<Map.Entry<String, Map<String, Object>>> iter = this.overrides.entrySet().iterator();
        while (iter.hasNext())
        {
            final Map.Entry<String, Map<String, Object>> entry = iter.next();
            final Object value = entry.getValue().remove(var);
            if (value != null)
            {
                final String id = entry.getKey();
                if (entry.getValue().isEmpty())
                {
                    iter.remove();
                }
                final SVar sv = this.variables.get(var);
                if (!sv.getRaw().equals(value))
                {
                    sv.set("" + value, true);
                    if (sv.sync)
                    {
                        this.sendPacket(new SPacketServerConfig());
                    }
                }
                return id;
            }
        }
        return null;
    }
    
    /**
     * Returns the id of the first override, in id order, that holds var, or null when var is not
     * overridden.
     */
    public String getVariableOverride(final String var)
    {
        for (final Map.Entry<String, Map<String, Object>> entry : this.overrides.entrySet())
        {
            if (entry.getValue().containsKey(var))
            {
                return entry.getKey();
            }
        }
        return null;
    }
    
    /**
     * Returns the value var would have without overrides: the saved value from the override that
     * holds it, otherwise the current value. saveServerConfig uses this, so overridden values are
     * never written to disk.
     */
    public String getVariableOverrideValue(final String var)
    {
        for (final Map.Entry<String, Map<String, Object>> entry : this.overrides.entrySet())
        {
            if (entry.getValue().containsKey(var))
            {
                return "" + entry.getValue().get(var);
            }
        }
        return this.variables.get(var).get();
    }
    
    /**
     * Creates one SVar per annotated field, with the default collected by registerData (null if
     * registerData never ran). It then starts the server thread, so loading may already be under
     * way when the constructor returns.
     */
    public Server(final File database)
    {
        this.database = database;
        Class<?>[] classes;
        int classCount;
        int i;
        Class<?> clazz;
        Field[] fields;
        int fieldCount;
        int j;
        Field field;
        Var annotation;
        for (classes = new Class<?>[] { Vars.class, SVars.class }, classCount = classes.length, i = 0; i < classCount; ++i)
        {
            clazz = classes[i];
            for (fields = clazz.getDeclaredFields(), fieldCount = fields.length, j = 0; j < fieldCount; ++j)
            {
                field = fields[j];
                if (field.isAnnotationPresent(Var.class))
                {
                    annotation = field.getAnnotation(Var.class);
                    this.variables.put(annotation.name(), new SVar(field, annotation, Server.DEF_VARS.get(annotation.name())));
                }
            }
        }
        this.thread.start();
    }
    
    public int getPort()
    {
        return this.port;
    }
    
    public boolean isStarted()
    {
        return this.started;
    }
    
    /**
     * True until run has finished stopping, and also while a save is still being written after
     * that.
     */
    public boolean isRunning()
    {
        return (!this.stopped || this.saving) && true;
    }
    
    public CommandEnvironment getScriptEnvironment()
    {
        return this.scriptEnv;
    }
    
    @Override
    public void run()
    {
        // Start time in milliseconds, used only for the startup duration log line.
        long time = System.currentTimeMillis();
        Log.SYSTEM.info("Starte Server ...");
        this.load();
        // Besides setting 20 TPS, this resets every timing counter to now, so the first pass
        // starts with no backlog.
        this.setTpsTarget(20.0f);
        // If no port could be bound, the loop below never runs and the thread goes straight to
        // stopServer.
        this.running = this.bind();
        // Daemon thread, so it never keeps the JVM alive. It reads lines until end of input or a
        // read error, and each command runs on the server thread of the server hosted last: one
        // reader serves every server the process hosts, so a stopped one takes no lines.
        final boolean reader = console == null;
        console = this;
        final Thread con = !reader ? null : new Thread(new Runnable() {
            private final BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(System.in)));

            @Override
            public void run() {
                while (true) {
                    String line;
                    try {
                        line = this.reader.readLine();
                    }
                    catch (IOException e1) {
                        line = null;
                    }
                    if (line == null) {
                        break;
                    }
                    final String cmd = Encoding.encode(line, false);
                    final Server server = console;
                    server.schedule(new Runnable() {
                        @Override
                        public void run() {
                            server.scriptEnv.execute(cmd, server);
                        }
                    });
                }
            }
        }, "Server console handler");
        if (con != null) {
            con.setDaemon(true);
            con.start();
        }
        Log.SYSTEM.info("Server gestartet in " + String.format("%.1f", (System.currentTimeMillis() - time) / 1000.0) + " Sekunden");
        while (this.running) {
            // Each pass measures the wall time since the previous pass and converts it into due
            // ticks.
            this.currentTime = System.nanoTime() / 1000L;
            this.timePassed = this.currentTime - this.lastSchedule;
            this.lastSchedule = this.currentTime;
            // A negative gap means the clock moved backwards. The pass and any backlog are dropped
            // instead of catching up.
            if (this.timePassed < 0L) {
                Log.TICK.warn("Zeit lief rückwärts! Hat sich die Systemzeit geändert?");
                this.timePassed = 0L;
                this.ticksTodo = 0L;
            }
            // A gap over 2 s (2,000,000 µs) drops the backlog, but at most once per 15 s because
            // of lastWarning. Within that window a large gap is still added in full. The
            // skipped-tick count is gap × tpsTarget / 1e9, for example 3,000,000 µs × 20000 / 1e9
            // = 60 ticks.
            if (this.timePassed > 2000000L && this.currentTime - this.lastWarning >= 15000000L) {
                Log.TICK.warn("Kann Server-Tick nicht aufrecht erhalten! Hat sich die Systemzeit geändert, oder ist der Server überlastet? Liege " + this.timePassed / 1000L + " ms zurück, überspringe " + this.timePassed * this.tpsTarget / 1000000000L + " Tick(s)");
                this.timePassed = 0L;
                this.lastWarning = this.currentTime;
                this.ticksTodo = 0L;
            }
            // Adds elapsed µs × milli-TPS / 1000 to the backlog. At 20 TPS a 50,000 µs gap gives
            // 50,000 × 20000 / 1000 = 1,000,000, exactly one tick.
            this.ticksTodo += this.timePassed * this.tpsTarget / 1000L;
            // Runs whole ticks while at least one is due, but stops once this pass has used 10 ms
            // (10,000 µs). The remainder stays in ticksTodo for later passes.
            while (this.ticksTodo >= 1000000L && System.nanoTime() / 1000L - this.currentTime < 10000L) {
                this.ticksTodo -= 1000000L;
                this.tick();
                ++this.ticksDone;
            }
            // About once per second, the measured rate is computed in milli-TPS as ticks × 1e9 /
            // elapsed µs. For example, 20 ticks over 1,000,000 µs gives 20000, shown as 20.0 by
            // getTpsRate.
            if (this.currentTime - this.lastPoll >= 1000000L) {
                this.tpsRate = this.ticksDone * 1000000000L / (this.currentTime - this.lastPoll);
                this.lastPoll = this.currentTime;
                this.ticksDone = 0L;
            }
            this.started = true;
        }
        // stopped is set in finally even when stopServer throws, so schedule then runs tasks
        // inline and isRunning can turn false.
        try {
            this.stopServer();
            this.stopped = true;
        }
        catch (Throwable t) {
            Log.SYSTEM.error(t, "Fehler beim Beenden des Servers");
            return;
        }
        finally {
            this.stopped = true;
            Log.SYSTEM.info("Server wurde beendet");
        }
    }
    
    /**
     * Reads the gzip database and falls back to the .tmp file that save writes before renaming
     * when the main file is missing. Each stored config string is applied to a known variable, and
     * unknown keys are ignored. On any read error every variable goes back to its default and null
     * is returned, just as when no file exists, so load starts without a world or saved players.
     */
    private TagObject loadServerConfig()
    {
        File file = this.database;
        if (!file.exists()) {
            file = new File(this.database.getParentFile(), this.database.getName() + ".tmp");
        }
        if (file.exists()) {
            try {
                TagObject tag = TagObject.readGZip(file);
                TagObject cfg = tag.getObject("Config");
                for (final String key : cfg.keySet()) {
                    final SVar svar = this.variables.get(key);
                    if (svar != null) {
                        svar.set(cfg.getString(key), false);
                    }
                }
                final long lastPlayed = tag.getLong("LastAccess");
                String version = tag.hasString("Version") ? tag.getString("Version") : null;
                // An empty stored version is logged as a placeholder, while a missing one stays
                // null.
                version = ((version != null && version.isEmpty()) ? "<unbekannt>" : version);
                Log.IO.info("Config-Version: %s", version);
                Log.IO.info("Zuletzt geladen: %s", new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date(lastPlayed)));
                return tag;
            }
            catch (Exception e) {
                Log.IO.error(e, "Fehler beim Lesen von " + file);
                // The reset undoes values that a partly read config may already have applied.
                for (final SVar svar2 : this.variables.values()) {
                    svar2.set(svar2.def, false);
                }
            }
        }
        Log.IO.info("Erstelle neue Welt und Konfiguration");
        return null;
    }
    
    /**
     * A world is loaded only when DimData is present, but saved players are read either way.
     * Without a world, each offline player's positions are reset with null.
     */
    private void load() {
        final TagObject tag = loadServerConfig();
        if (tag != null && tag.hasObject("DimData")) {
            Log.TICK.info("Lade Welt ...");
            final TagObject ddata = tag.getObject("DimData");
            final Dimension dim = new Dimension();
            dim.read(ddata);
            (this.world = new World(this, dim)).loadData(ddata);
        }
        if (tag != null && tag.hasObject("Players")) {
            final TagObject players = tag.getObject("Players");
            for (final String key : players.keySet()) {
                // Keys that are not valid user names, or that do not hold an object, are skipped.
                if (Constants.isValidUser(key) && players.hasObject(key)) {
                    final TagObject offline = players.getObject(key);
                    final OfflinePlayer pl = new OfflinePlayer(key);
                    pl.readTags(offline);
                    this.offline.put(key, pl);
                    if (this.world == null) {
                        pl.resetPositions(null);
                    }
                }
            }
        }
    }
    
    /**
     * Stores the value each variable has without overrides, so an applied override is not
     * persisted.
     */
    private TagObject saveServerConfig() {
        final TagObject tag = new TagObject();
        tag.setLong("LastAccess", System.currentTimeMillis());
        tag.setString("Version", "Build #42");
        final TagObject cfg = new TagObject();
        for (final String cvar : this.variables.keySet()) {
            cfg.setString(cvar, this.getVariableOverrideValue(cvar));
        }
        tag.setObject("Config", cfg);
        return tag;
    }
    
    /**
     * Resets the save countdown even when a save is already running, so periodic saves wait a full
     * interval again. The whole tag is built on the calling thread, and only file writing happens
     * on a background thread. Online players are written from a fresh snapshot of their current
     * state, and offline ones from their stored records.
     */
    public void save() {
        this.saveTimer = 0;
        if (this.saving) {
            return;
        }
        this.saving = true;
        Log.TICK.info("Speichere Welt und Daten");
        final TagObject tag = this.saveServerConfig();
        if (this.world != null) {
            final TagObject ddata = new TagObject();
            this.world.dimension.write(ddata);
            this.world.saveData(ddata);
            tag.setObject("DimData", ddata);
        }
        final TagObject players = new TagObject();
        for (final Player conn : this.players) {
            final TagObject offline = new TagObject();
            final OfflinePlayer pl = new OfflinePlayer(conn.getUser());
            conn.copyTo(pl);
            pl.writeTags(offline);
            players.setObject(pl.getUser(), offline);
        }
        for (final OfflinePlayer pl2 : this.offline.values()) {
            final TagObject offline2 = new TagObject();
            pl2.writeTags(offline2);
            players.setObject(pl2.getUser(), offline2);
        }
        tag.setObject("Players", players);
        Log.TICK.info("Welt und Daten serialisiert, speichere Daten ...");
        // Writes to the .tmp file first, then deletes the old file and renames. saving is cleared
        // even after an error, so waitForSave can always return.
        new Thread(() -> {
            final File nfile = new File(Server.this.database.getParentFile(), Server.this.database.getName() + ".tmp");
            final File lfile = Server.this.database;
            try {
                TagObject.writeGZip(tag, nfile);
                if (lfile.exists()) {
                    lfile.delete();
                }
                nfile.renameTo(lfile);
            }
            catch (Exception e) {
                Log.IO.error(e, "Fehler beim Schreiben von " + nfile);
            }
            Log.TICK.info("Welt und Daten gespeichert");
            Server.this.saving = false;
        }, "Data saving thread").start();
    }
    
    /**
     * One tick, in this order: queued tasks, a time update every 20 ticks, the world, client
     * packets, a player-list broadcast every 601 ticks, a save every saveInterval ticks, and then
     * recording of the tick's duration.
     */
    private void tick() {
        final long now = System.currentTimeMillis();
        // The queue lock is held while tasks run, so schedule calls from other threads wait until
        // the queue is drained. A throwing task is logged, except for ThreadQuickExitException,
        // and the remaining tasks still run.
        synchronized (this.queue) {
            while (!this.queue.isEmpty()) {
                final Runnable task = this.queue.poll();
                try {
                    task.run();
                }
                catch (Throwable t) {
                    if (!(t instanceof NetHandler.ThreadQuickExitException)) {
                        Log.SYSTEM.error(t, "Fehler beim Ausführen von Server-Task " + task);
                    }
                }
            }
        }
        // Once per 20 ticks, one second at 20 TPS. Players without a present entity get zero for
        // orbit, rotation and epoch.
        if (++this.syncTimer == 20) {
            for (final Player conn : this.players) {
                final World world = (conn.getPresentEntity() == null) ? null : conn.getPresentEntity().worldObj;
                conn.sendPacket(new SPacketTimeUpdate((world == null) ? 0L : world.getOrbit(), (world == null) ? 0L : world.dimension.getRotation(), (world == null) ? 0L : world.dimension.getEpoch(), this.getInfo(), conn.getLatency()));
            }
            this.syncTimer = 0;
        }
        if (this.world != null) {
            this.world.tick();
        }
        this.networkTick();
        // The pre-increment against 600 makes this fire on every 601st tick.
        if (++this.pingTimer > 600) {
            this.sendPacket(new SPacketPlayerListItem(this.getPlayers()));
            this.pingTimer = 0;
        }
        // saveInterval counts ticks, and a value of 0 or less turns periodic saving off.
        if (SVars.saveInterval > 0 && ++this.saveTimer >= SVars.saveInterval) {
            this.save();
        }
        // Records this tick's wall duration in milliseconds and wraps the index after slot 99.
        this.tickTimes[this.perfTimer++] = System.currentTimeMillis() - now;
        if (this.perfTimer == 100) {
            this.perfTimer = 0;
        }
    }
    
    public World getMainWorld() {
        return this.world;
    }
    
    /**
     * Drops the current world first, notifying online players and clearing offline positions. With
     * a dimension it generates chunks asynchronously. The completion is scheduled onto the server
     * thread and installs the world only if generating is still set. callback runs only when a
     * world was installed, or at once when dim is null. A null result, or a cancellation, leaves
     * no world and skips the callback.
     */
    public void setDimension(final Dimension dim, final boolean full, final Runnable callback) {
        if (this.world != null) {
            for (final Player player : this.players) {
                player.onUnregisterDimension();
            }
            for (final OfflinePlayer offline : this.offline.values()) {
                offline.resetPositions(null);
            }
            this.world = null;
        }
        if (dim != null) {
            this.generating = true;
            // The second lambda gives generateChunks a way to read the current generating flag.
            World.generateChunks(dim, full, generated -> this.schedule(() -> {
                if (this.generating) {
                    this.generating = false;
                    if (generated != null) {
                        this.world = new World(this, dim);
                        this.world.insertChunks(generated);
                        for (final Player player1 : this.players) {
                            player1.onGenerateDimension(this.world);
                        }
                        for (final OfflinePlayer offline1 : this.offline.values()) {
                            offline1.resetPositions(this.world);
                        }
                        callback.run();
                    }
                }
                else {
                    this.generating = false;
                }
            }), () -> this.generating);
        }
        else {
            callback.run();
        }
    }
    
    public boolean isGenerating() {
        return this.generating;
    }
    
    public void cancelGeneration() {
        this.generating = false;
    }
    
    public long[] getTickTimes() {
        return this.tickTimes;
    }
    
    /**
     * Returns the mean of the 100 recorded tick durations in milliseconds. Slots not yet written
     * count as 0. getInfo shows it as D.
     */
    public float getAverageTps() {
        long total = 0L;
        for (int i = 0; i < this.tickTimes.length; ++i) {
            total += this.tickTimes[i];
        }
        return total / (float)this.tickTimes.length;
    }
    
    /**
     * The slot just before perfTimer holds the newest duration, wrapping from 0 back to 99.
     */
    public long getLastTick() {
        return this.tickTimes[(this.perfTimer == 0) ? 99 : (this.perfTimer - 1)];
    }
    
    public float getTpsRate() {
        return this.tpsRate / 1000.0f;
    }
    
    public float getTpsTarget() {
        return this.tpsTarget / 1000.0f;
    }
    
    /**
     * Converts to milli-TPS, so 20.0 becomes 20000 and anything below 0.001 becomes 0. It sets the
     * shown rate to the target and restarts all counters, so a change does not trigger a burst of
     * catch-up ticks.
     */
    public void setTpsTarget(final float target) {
        this.tpsTarget = (this.tpsRate = (long)(target * 1000.0f));
        final long now = System.nanoTime() / 1000L;
        this.lastPoll = now;
        this.lastSchedule = now;
        this.currentTime = now;
        this.ticksDone = 0L;
        this.ticksTodo = 0L;
        this.timePassed = 0L;
    }
    
    public List<Player> getPlayers() {
        return this.players;
    }
    
    public Collection<OfflinePlayer> getOfflinePlayers() {
        return this.offline.values();
    }
    
    /**
     * Returns a new list of online and offline users sorted by user name.
     */
    public Collection<User> getUsers() {
        final List<User> list = new ArrayList<User>();
        list.addAll(this.players);
        list.addAll(this.offline.values());
        Collections.<User>sort(list, (u1, u2) -> u1.getUser().compareTo(u2.getUser()));
        return list;
    }
    
    public Player getPlayer(final String user) {
        return this.online.get(user);
    }
    
    /**
     * An online player takes precedence over an offline record with the same name.
     */
    public User getUser(final String user) {
        return this.online.containsKey(user) ? this.online.get(user) : this.offline.get(user);
    }
    
    /**
     * On the server thread, or once the server has stopped, the task runs immediately and errors
     * are logged. From any other thread it waits in the queue until the next tick.
     */
    @Override
    public void schedule(final Runnable task) {
        if (this.isMainThread() || this.stopped) {
            try {
                task.run();
            }
            catch (Throwable t) {
                Log.SYSTEM.error(t, "Fehler beim sofortigen Ausführen von Server-Task " + task);
            }
        }
        else {
            synchronized (this.queue) {
                this.queue.add(task);
            }
        }
    }
    
    @Override
    public boolean isMainThread() {
        if (Thread.currentThread() != this.thread) {
            return false;
        }
        return true;
    }
    
    public RPacketRegistry getRegistryPacket() {
        return Server.registryPacket;
    }
    
    public void addUser(final OfflinePlayer user) {
        this.offline.put(user.getUser(), user);
    }
    
    /**
     * Makes the new Player the connection's handler, moves the user's offline record into it and
     * registers it online. It then sends config, tick rate (capped at 120), dimension, entity id,
     * player-list entries, time and weather, and finally calls onConnect. The broadcast reaches
     * the newcomer as well, because it is already in players.
     */
    public void addPlayer(final NetConnection connection, final String loginUser) {
        final Player conn = new Player(this, connection, loginUser);
        connection.setNetHandler(conn);
        this.players.add(conn);
        conn.copyFrom(this.offline.remove(loginUser));
        this.online.put(loginUser, conn);
        Log.NETWORK.info("%s [%s] hat sich mit Objekt-ID %d verbunden", loginUser, connection.getAddress(), conn.getEntityId());
        conn.sendPacket(new SPacketServerConfig());
        conn.sendPacket(new SPacketTickRate(Math.min(this.getTpsTarget(), 120.0f)));
        conn.sendPacket(new SPacketDimension((this.world == null) ? null : this.world.dimension));
        conn.sendPacket(new SPacketWorldId(conn.getEntityId()));
        this.sendPacket(new SPacketPlayerListItem(false, conn));
        for (int i = 0; i < this.players.size(); ++i) {
            final Player other = this.players.get(i);
            conn.sendPacket(new SPacketPlayerListItem(false, other));
        }
        this.updateTimeAndWeatherForPlayer(conn, null);
        conn.onConnect();
    }
    
    /**
     * Unmounts the entity, snapshots the player into a new offline record, removes the entity from
     * the world, then unregisters the player and broadcasts the removal.
     */
    public void removePlayer(final Player conn) {
        final Living player = conn.getPresentEntity();
        if (player != null) {
            player.unmount();
        }
        final OfflinePlayer offline = new OfflinePlayer(conn.getUser());
        conn.copyTo(offline);
        this.offline.put(conn.getUser(), offline);
        if (player != null) {
            this.world.removeEntity(player);
        }
        this.players.remove(conn);
        this.online.remove(conn.getUser());
        this.sendPacket(new SPacketPlayerListItem(true, conn));
    }
    
    public List<String> getOfflineNames() {
        return new ArrayList<String>(this.offline.keySet());
    }
    
    /**
     * Invalid user names and unknown users both give null.
     */
    public Position getOfflinePosition(final String user) {
        if (!Constants.isValidUser(user)) {
            return null;
        }
        final OfflinePlayer offline = this.offline.get(user);
        return (offline == null) ? null : offline.getPosition();
    }
    
    /**
     * Replaces what a connected player controls. Any current entity is written into CharacterData,
     * which is returned, and removed from the world. In WORLD mode a new entity is spawned from
     * data and its full state is sent. In other modes the player enters the editor with data, and
     * LOADING sends the mode without a species id. Returns null when the player had no entity.
     */
    public CharacterData swapPlayer(final Player conn, final CharacterData data, final PlayMode mode) {
        final Living old = conn.getPresentEntity();
        CharacterData oldData = null;
        if (old != null) {
            old.unmount();
            oldData = new CharacterData(old.species);
            old.write(oldData);
            this.world.untrackEntity(old);
            this.world.removePlayerEntityDangerously(old);
        }
        if (mode == PlayMode.WORLD) {
            final Living nplayer = conn.createPlayer(this.world, data.species);
            nplayer.read(data);
            this.world.spawnEntityInWorld(nplayer);
            conn.sendPacket(new SPacketMode(RaceMap.getId(nplayer.getSpecies()), mode));
            this.updateTimeAndWeatherForPlayer(conn, this.world);
            conn.setPlayerLocation(nplayer.posX, nplayer.posY, nplayer.posZ, nplayer.rotYaw, nplayer.rotPitch);
            conn.sendPacket(new SPacketSetExperience(nplayer.experience, nplayer.experienceTotal, nplayer.experienceLevel));
            conn.addSelfToInternalCraftingInventory();
            nplayer.setHealth(nplayer.getHealth());
            this.syncPlayerInventory(nplayer);
            for (final StatusEffect effect : nplayer.getEffects()) {
                conn.sendPacket(new SPacketEntityEffect(nplayer.getId(), effect));
            }
            conn.sendAbilities();
            conn.reinitWorld(old != null);
        }
        else {
            conn.setEditor(data);
            conn.sendPacket((mode == PlayMode.LOADING) ? new SPacketMode(mode) : new SPacketMode(RaceMap.getId(data.species), mode));
            this.updateTimeAndWeatherForPlayer(conn, null);
        }
        return oldData;
    }
    
    /**
     * Broadcasts the same packet object to every online player.
     */
    public void sendPacket(final PacketOutgoing packet) {
        for (final Player conn : this.players) {
            conn.sendPacket(packet);
        }
    }
    
    /**
     * Sends time and four world properties. A null world sends zeros for all of them, as editor
     * and newly connected players receive.
     */
    private void updateTimeAndWeatherForPlayer(final Player conn, final World world) {
        conn.sendPacket(new SPacketTimeUpdate((world == null) ? 0L : world.getOrbit(), (world == null) ? 0L : world.dimension.getRotation(), (world == null) ? 0L : world.dimension.getEpoch(), this.getInfo(), conn.getLatency()));
        conn.sendPacket(new SPacketWorldProperty(WorldProperty.RAIN_STRENGTH, (world == null) ? 0.0f : world.getRainStrength()));
        conn.sendPacket(new SPacketWorldProperty(WorldProperty.DARKNESS, (world == null) ? 0.0f : world.getDarkness()));
        conn.sendPacket(new SPacketWorldProperty(WorldProperty.FOG_STRENGTH, (world == null) ? 0.0f : world.getFogStrength()));
        conn.sendPacket(new SPacketWorldProperty(WorldProperty.TEMPERATURE, (world == null) ? 0.0f : world.getTempOffset()));
    }
    
    public void syncPlayerInventory(final Living player) {
        player.connection.sendContainer(player.inventoryContainer, player.inventoryContainer.getInventory());
        player.connection.setPlayerHealthUpdated();
        player.connection.sendPacket(new SPacketHeldItemChange(player.getSelectedIndex()));
    }
    
    /**
     * Players are disconnected only after the loop has started, iterating a copy so the list can
     * change while they disconnect. Closing the channel blocks until done, and if interrupted,
     * endpoint stays set.
     */
    private void terminateEndpoint(final String message) {
        if (this.started) {
            for (final Player conn : new ArrayList<Player>(this.players)) {
                conn.disconnect(message);
            }
        }
        synchronized (this.thread) {
            if (this.endpoint != null) {
                Log.NETWORK.info("Schließe Port");
                try {
                    this.endpoint.channel().close().sync();
                    this.endpoint = null;
                }
                catch (InterruptedException e) {
                    Log.NETWORK.warn("Unterbrochen beim Schließen des Kanals");
                }
            }
        }
    }
    
    /**
     * Connections without a channel yet are skipped. Closed ones are removed and told to finish
     * disconnecting, and open ones have their received packets processed. When processing throws,
     * the exception message is sent as a disconnect, the channel closes once that packet is sent,
     * and auto-read stops so no further data is read meanwhile.
     */
    private void networkTick() {
        synchronized (this.clients) {
            final Iterator<NetConnection> iter = this.clients.iterator();
            while (iter.hasNext()) {
                final NetConnection manager = iter.next();
                if (manager.hasNoChannel()) 
                    continue;
                if (!manager.isChannelOpen()) {
                    iter.remove();
                    manager.checkDisconnected();
                }
                else {
                    try {
                        manager.processReceivedPackets();
                    }
                    catch (Exception e) {
                        Log.NETWORK.error(e, "Konnte Paket von " + manager.getAddress() + " nicht verarbeiten");
                        manager.sendPacket(new SPacketDisconnect(e.getMessage()), new GenericFutureListener<Future<? super Void>>() {
                            @Override
                            public void operationComplete(final Future<? super Void> future) throws Exception {
                                manager.closeChannel("Fehlerhaftes Datenpaket");
                            }
                        });
                        manager.disableAutoRead();
                    }
                }
            }
        }
    }
    
    /**
     * Returns at once once stopped. It closes the port and disconnects players, then cancels
     * generation. A server that never started skips saving.
     */
    public void stopServer() {
        if (this.stopped) {
            return;
        }
        Log.SYSTEM.info("Beende Server");
        this.terminateEndpoint(this.endMessage);
        if (this.isGenerating()) {
            this.cancelGeneration();
        }
        if (!this.started) {
            return;
        }
        // save returns early while another save is running, so this wait ensures the final save is
        // really written.
        this.waitForSave();
        this.save();
        // Waits for the final save too, so that a stop at the program's end does not cut it off.
        this.waitForSave();
    }
    
    /**
     * Polls every 10 ms until the writer thread clears saving. Interrupts are ignored.
     */
    private void waitForSave() {
        while (this.saving) {
            try {
                Thread.sleep(10L);
            }
            catch (InterruptedException ex) {}
        }
    }
    
    /**
     * Each accepted channel gets a 30 s read timeout, framing, decoding and encoding handlers, and
     * finally a new connection added to clients. That connection starts with a handshake handler.
     */
    private boolean bind() {
        synchronized (this.thread) {
            Log.NETWORK.info("Öffne Port ...");
            final ProtocolHandler<ConnectState> handler = ProtocolServer.makeHandler();
            final ChannelInitializer<Channel> init = new ChannelInitializer<Channel>() {
                @Override
                protected void initChannel(final Channel channel) throws Exception {
                    channel.pipeline().addLast("timeout", new ReadTimeoutHandler(30)).addLast("splitter", new PacketSplitter()).addLast("decoder", new PacketDecoder(handler)).addLast("prepender", new PacketPrepender()).addLast("encoder", new PacketEncoder(handler));
                    final NetConnection manager = new NetConnection<>(handler);
                    Server.this.clients.add(manager);
                    channel.pipeline().addLast("packet_handler", manager);
                    manager.setNetHandler(new HandshakeHandler(Server.this, manager));
                }
            };
            // Tries ports from 6666 upwards, wraps around to 1024 after 32767 and gives up once 6665 was tried
            for (int port = 6666; port <= 32768; ++port) {
                if (port == 32768) {
                    port = 1024;
                }
                Log.NETWORK.debug("Versuche Port %d", port);
                try {
                    this.endpoint = Networking.bind(this.eventGroup, init, null, port);
                }
                catch (Throwable t) {
                    Log.NETWORK.debug("Anbinden an Port %d fehlgeschlagen : %s", port, t.getMessage());
                }
                if (this.endpoint != null) {
                    this.port = port;
                    Log.NETWORK.info("Port %d auf 0.0.0.0 geöffnet", port);
                    return true;
                }
                // Reaching 6665 after the wrap means 31,744 ports were tried: 26,102 from 6666 to
                // 32767 and 5,642 from 1024 to 6665.
                if (port == 6665) {
                    break;
                }
            }
        }
        Log.NETWORK.error("Konnte keinen freien Port finden (1024-32767)!");
        return false;
    }
    
    /**
     * Only ends the loop, which stops after its current pass and then calls stopServer on the
     * server thread.
     */
    public void shutdown(final String message) {
        this.running = false;
        this.endMessage = message;
    }
    
    /**
     * Scheduled, so the flag is set on the server thread, or inline when already on it.
     */
    public void end() {
        this.schedule(() -> this.shutdown("Vom Host beendet"));
    }
    
    /**
     * Shows the measured rate, its ratio to 20 TPS, the target and the mean tick time. For
     * example, tpsRate 20000 shows 20.000 T/s (1.0x).
     */
    public String getInfo() {
        return String.format("Server: %.3f T/s (%.1fx), Z: %.1f T/s, D: %.3f ms", this.getTpsRate(), this.getTpsRate() / 20.0f, this.getTpsTarget(), this.getAverageTps()) + "\n" + ((this.world == null) ? "Keine Welt geladen" : this.world.getLoadedInfo());
    }
    
    @Override
    public void log(final String msg) {
        Log.CONSOLE.info(msg);
    }
    
    @Override
    public Position getExecPos() {
        return this.execPos;
    }
    
    @Override
    public void setExecPos(final Position pos) {
        this.execPos = pos;
    }
    
    @Override
    public boolean isConsole() {
        return true;
    }
}
