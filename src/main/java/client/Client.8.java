package client;

import client.audio.AudioInterface;
import client.audio.MidiDecoder;
import client.audio.Sound;
import client.audio.SoundManager;
import client.audio.Volume;
import client.entity.EntityClient;
import client.entity.effect.CameraClient;
import client.entity.living.LivingClient;
import client.gui.Gui;
import client.gui.GuiConsole;
import client.gui.GuiInfo;
import client.gui.GuiLoading;
import client.gui.GuiMenu;
import client.input.Bind;
import client.input.Keysym;
import client.renderer.RenderManager;
import client.renderer.Renderer;
import client.renderer.Shader;
import client.vars.CVar;
import client.vars.CVarCategory;
import client.vars.Variable;
import client.world.WorldClient;
import common.data.CameraType;
import common.data.Color;
import common.data.PlayerAction;
import common.log.Log;
import common.network.IThreadListener;
import common.util.ExtMath;
import common.util.LocalPos;
import common.util.Vec3;
import java.util.Map;
import java.util.TreeMap;

import server.Server;

public class Client implements IThreadListener
{
    private final Map<String, CVar> cvars = new TreeMap<>();
    private final Map<Keysym, DebugFunction> debug = new TreeMap<>();
    private boolean showHud = true;
    private boolean debugPlayer;
    private boolean syncLimited;
    private boolean vsync;
    public boolean debugCamEnable;
    public boolean renderOutlines;
    public boolean setGamma;
    public boolean xrayActive;
    public boolean tileOverlay;
    public boolean charEditor;
    public boolean interrupted;
    public boolean freecam;
    public boolean servercam;
    private int tickTarget;
    private int tickFrame;
    private int lastTickTime = -1;
    private long tmr_delta;
    private long tick_torun;
    private long tick_done;
    private long tick_time;
    private long tick_stime;
    private long tick_ftime;
    private long tick_update;
    private long syncLimit;
    private float framerate;
    private float tickrate;
    private double tickFraction;
    public Renderer renderer;
    public Gui open;
    private SoundManager soundManager;
    private EntityClient viewEntity;
    private AudioInterface audio;
    private String buffer = "";
    public WorldClient world;
    public LivingClient player;
    private Vec3 rootPos;
    private Server server;

    private interface DebugRunner
    {
        void execute(final Keysym key);
    }

    private record DebugFunction(Keysym key, DebugRunner runner, String help)
    {
    }

    @Variable(name = "chunk_view_distance", category = CVarCategory.RENDER, min = 2.0F, max = 32.0F, callback = DistanceFunction.class, display = "Sichtweite", unit = "Chunks")
    public int renderDistance = 8;
    @Variable(name = "developer_mode", category = CVarCategory.SYSTEM, callback = DevModeFunction.class, display = "Entwicklermodus")
    public boolean developerMode = false;
    @Variable(name = "snd_enabled", category = CVarCategory.SOUND, display = "Tonausgabe")
    private boolean soundEnabled = true;
    @Variable(name = "snd_buffer_size", category = CVarCategory.SOUND, min = 0.0F, max = 1048576.0F, display = "Puffer")
    private int soundBufferSize = 16384;
    @Variable(name = "snd_frame_size", category = CVarCategory.SOUND, min = 2.0F, max = 8192.0F, display = "Intervall")
    private int soundFrameSize = 32;
    @Variable(name = "mid_debug_events", category = CVarCategory.SOUND, display = "MIDI-Debug", callback = MidiDebugFunction.class)
    public boolean midiDebug = false;
    @Variable(name = "chunk_light_updates", category = CVarCategory.RENDER, min = 0.0F, max = 10000.0F, display = "Licht-Updates / Frame")
    private int lightUpdates = 300;
    @Variable(name = "chunk_light_range", category = CVarCategory.RENDER, min = 5.0F, max = 512.0F, display = "Radius Licht-Updates")
    private int lightRange = 32;

    public Color framecode()
    {
        // Frame rate bands are 59, 29 and 14 frames per second.
        return framerate >= 59.0F ? Color.GREEN : framerate >= 29.0F ? Color.YELLOW : framerate >= 14.0F ? Color.ORANGE : Color.RED;
    }

    public Color tpscode()
    {
        float target = (float) tickTarget;
        // target / 1000 is the wanted ticks per second. At 20 tps the colours are green from 19,
        // yellow from 9, orange from 4, and red below that.
        return tickrate >= target / 1000.0F - 1.0F ? Color.GREEN : tickrate >= target / 1000.0F / 2.0F - 1.0F ? Color.YELLOW : tickrate >= target / 1000.0F / 4.0F - 1.0F ? Color.ORANGE : Color.RED;
    }

    private void doTicks()
    {
        tick_stime = Log.rtime();

        // The measured tick rate is recomputed only once at least one second (1000000 µs) has
        // passed since the last sample.
        if (tick_stime - tick_update >= 1000000)
        {
            tickrate = (float) tick_done * 1000000.0F / (float) (tick_stime - tick_update);
            tick_done = 0;
            tick_update = tick_stime;
        }

        // tick_torun counts ticks in millionths and tickTarget is ticks per second times 1000. If
        // tmr_delta is in the same microseconds as Log.rtime(), 20 tps (20000) over a 16667 µs
        // frame adds 333340, about a third of a tick.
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

            // tick_ftime is measured from the start of this frame, so this is a 2000 ms budget for
            // all ticks run in one frame. Whatever remains of the backlog is thrown away.
            if (tick_ftime >= 2 * 1000000)
            {
                Log.TICK.warn("Ticks benötigten %d ms dieses Frame (maximal %d ms), überspringe %d Ticks", tick_ftime / 1000, 2000, tick_torun / 1000000);
                tick_torun = 0;
                break;
            }
        }

        // After the loop tick_torun is below one tick, so this fraction is always in [0, 1).
        tickFraction = (double) tick_torun / 1000000.0D;
        // Average microseconds per tick this frame, or 0 when no tick ran.
        tick_time = tickFrame != 0 ? tick_ftime / (long) tickFrame : 0;
    }

    private void update()
    {
        // world is used below without a check, so it must be set whenever player is.
        if (player == null)
        {
            return;
        }

        // The light check radius is the smaller of the view distance in blocks and lightRange.
        // With 8 chunks (128 blocks) and a range of 32, it is 32.
        int radius = Math.min(renderDistance * 16, lightRange);

        for (int n = 0; n < lightUpdates; n++)
        {
            int x = ExtMath.floord(player.posX) + world.rand.range(-radius, radius);
            int y = ExtMath.floord(player.posY) + world.rand.range(-radius, radius);
            int z = ExtMath.floord(player.posZ) + world.rand.range(-radius, radius);
            world.checkBlockLight(new LocalPos(x, y, z));
        }

        // In the character editor the player is pinned to rootPos and kept still on every update.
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

    /**
     * tps is stored in thousandths, so 20.5 becomes 20500. The backlog and rate counters are reset
     * so the old rate's pending ticks do not run at the new rate.
     */
    public void setTicTarget(float tps)
    {
        tickTarget = (int) (tps * 1000.0F);
        tick_torun = 0;
        tick_done = 0;
        tick_update = Log.rtime();
    }

    /**
     * The connection is closed before the world is unloaded, while getNetHandler() still answers.
     * With a local server, endServer takes the place of going back to the menu.
     */
    public void unload()
    {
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
        // When sound is off the interface is still created, flagged as disabled. Failure to open
        // the device is logged only when sound was wanted.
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

        // Volumes are applied again so the new interface picks up the current levels.
        for (Volume volume : Volume.VALUES)
        {
            volume.apply();
        }
    }

    /**
     * The sound manager is unloaded before the device is closed and reopened.
     */
    public void restartSound(boolean load)
    {
        logFeed("Lade Sound-System " + (load ? "und alle Sounds " : "") + "neu");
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
        if (!developerMode)
        {
            RenderManager.debugBox = false;
            renderOutlines = false;
            tileOverlay = false;

            // The camera goes back to the player only when the server does not control it.
            if (world != null && player != null && !servercam)
            {
                viewEntity = player;
                freecam = false;
            }

            // Only gamma and x-ray change compiled chunks, so renderers are rebuilt only if one of
            // them was on. Both are read before they are cleared.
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

    /**
     * Each key may be registered once. A second registration throws.
     */
    private void registerDebug(Keysym key, String help, DebugRunner runner)
    {
        if (debug.containsKey(key))
        {
            throw new IllegalStateException("Debug-Taste " + key.getDisplay() + " ist bereits registriert");
        }

        debug.put(key, new DebugFunction(key, runner, help));
    }

    private void registerDebug()
    {
        registerDebug(Keysym.H, "Hilfe zu Tastenkombinationen anzeigen", new DebugRunner()
        {
            public void execute(Keysym key)
            {
                // Help lists every combination as the cheat bind plus the key, in key order, and
                // shows "n/a" when the cheat bind is unset.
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
                // Two collections are requested. A drop in free memory is shown as 0 MB, not as a
                // negative amount.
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
        registerDebug(Keysym.T, "Tick-Profiler umschalten", new DebugRunner()
        {
            public void execute(Keysym key)
            {
                // lastTickTime of -1 means profiling is off and 0 means it is on.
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
            // lastUsed starts at 0, so the first press only warns. A second press within 1000 ms
            // throws.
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
                // This cycles the sync setting. From vsync it goes to syncLimit, from limited to
                // -1, and otherwise to 0.
                getVar("win_sync").parse("" + (vsync ? syncLimit : (syncLimited ? -1 : 0)));
                setDirty();
            }
        });
        registerDebug(Keysym.D, "Konsole und Chat leeren", new DebugRunner()
        {
            public void execute(Keysym key)
            {
                GuiConsole.INSTANCE.reset();

                // An open console is refilled with buffer after the reset.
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
                // Switching between a free camera at the player's position and the player is
                // refused while the server controls the camera.
                if (world != null && player != null && !servercam)
                {
                    viewEntity = viewEntity == player ? new CameraClient(world, player.posX, player.posY, player.posZ, player.rotYaw, player.rotPitch, 6144, 2.5F, CameraType.FREE, false) : player;
                    freecam = viewEntity != player;
                }
            }
        });
    }

    private boolean handleDebugKey(Keysym key)
    {
        // Debug keys work only in developer mode.
        DebugFunction func = developerMode ? debug.get(key) : null;

        if (func != null)
        {
            // The key is consumed even on the loading screen, where the function does not run. The
            // return value still reports it as handled.
            Bind.disableInput(key);

            if (!(open instanceof GuiLoading))
            {
                soundManager.playSound(new Sound());
                func.runner.execute(key);
            }
        }

        return func != null;
    }

    /**
     * The cast is unchecked. An unknown name gives null, and a wrong type fails only where the
     * caller uses the result.
     */
    public <T extends CVar> T getVar(String name)
    {
        return (T) cvars.get(name);
    }

    /**
     * Names come back sorted, since cvars is a TreeMap.
     */
    public Iterable<String> getVars()
    {
        return cvars.keySet();
    }
}
