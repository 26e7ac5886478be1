package client;

import client.audio.AudioInterface;
import client.audio.SoundManager;
import client.entity.living.LivingClient;
import client.gui.Gui;
import client.gui.GuiConsole;
import client.gui.GuiInfo;
import client.gui.GuiLoading;
import client.gui.GuiMenu;
import client.gui.character.GuiChar;
import client.gui.character.GuiCharacters;
import client.gui.element.Area;
import client.gui.element.Field;
import client.gui.ingame.GuiContainer;
import client.input.Bind;
import client.input.Button;
import client.input.KeyEvent;
import client.input.Keysym;
import client.input.Wheel;
import client.renderer.Renderer;
import client.renderer.Shader;
import client.util.PerfSection;
import client.vars.CVarCategory;
import client.vars.Variable;
import client.window.Draw;
import client.world.WorldClient;
import common.data.Color;
import common.data.CommonFlag;
import common.log.Log;
import common.network.IThreadListener;
import common.util.ExtMath;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import server.Server;

public class Client implements IThreadListener
{
    /** The configuration file (loaded from property "config.file" or else from a dot file
     * directly in the home directory).*/
    private final File			    config	     = new File(System.getProperty("config.file",
    System.getProperty("user.home") + File.separator + "." + "TCR".toLowerCase() + "rc"));
    
    /** The default screenshot directory. */
    private final File			    screenshotDir = new File(System.getProperty("screenshot.directory",
        getXdgDirectory("PICTURES") + File.separator + "TCR-Screenshots"));

    /** The maximum frame rate (0 enables vsync) and whether the current sync mode is limited. */
    @Variable(name = "win_sync", category = CVarCategory.WINDOW, min = -1.0F, max = 16384.0F, callback = SyncFunction.class, display = "Maximale Bildrate")
    public int					    sync		 = 0;
    private boolean				    syncLimited;

    /** Whether vsync is enabled. */
    private boolean				    vsync;

    /** Window size and position in windowed mode. */
    @Variable(name = "win_width", category = CVarCategory.WINDOW, min = 1240.0F, max = 65536.0F, display = "Fensterbreite")
    private int					    sizeX		 = 1280;
    @Variable(name = "win_height", category = CVarCategory.WINDOW, min = 760.0F, max = 65536.0F, display = "Fensterh\u00f6he")
    private int					    sizeY		 = 800;
    @Variable(name = "win_pos_x", category = CVarCategory.WINDOW, min = -65536.0F, max = 65536.0F, display = "Fenster X-Position")
    private int					    savedX		 = Integer.MIN_VALUE;
    @Variable(name = "win_pos_y", category = CVarCategory.WINDOW, min = -65536.0F, max = 65536.0F, display = "Fenster Y-Position")
    private int					    savedY		 = Integer.MIN_VALUE;

    /** Settings **/
    @Variable(name = "phy_sensitivity", category = CVarCategory.INPUT, min = 0.01F, max = 10.0F, display = "Mausempfindlichkeit", precision = 2, unit = "%")
    private float				    sensitivity	 = 1f;
    @Variable(name = "gui_scale", category = CVarCategory.GUI, min = 1.0F, max = 5.0F, display = "Skalierung", unit = "x", callback = RedrawFunction.class)
    public int					    scaleVar     = 1;
    @Variable(name = "vsync_flush", category = CVarCategory.RENDER, display = "Puffer leeren")
    private boolean				    glFlush      = false;

    /** Activates the screenshot writer in the main loop. */
    private boolean				    screenshot;
    
    /** Whether a screenshot is currently being saved. */
    private boolean				    saving;

    /** Whether to draw the FPS. */
    private boolean				    drawFps;
    private boolean				    drawDebug;

    /** Various state variables. */
    public boolean				    charEditor;
    public boolean				    loadingWorld;
    public boolean				    fullscreen;
    public boolean				    interrupted;

    /** Whether grabbing the mouse is disabled. (set through property) */
    private boolean				    nograb       = System.getProperty("mouse.nograb") != null;
    
    /** Raw mouse position. */
    private int					    mouseRawX;
    private int					    mouseRawY;
    
    /** Raw frame buffer size. */
    public int					    fbRawX;
    public int					    fbRawY;
    
    /** Scale of the interface. */
    public int					    scale		 = 1;
    
    /** Frame buffer size (raw size / scale). */
    public int					    fbX;
    public int					    fbY;
    
    /** Screen mouse position (raw / scale). */
    public int					    mouseX;
    public int					    mouseY;

    /** The main renderer. */
    public Renderer				    renderer;
    
    /** The gui that is currently displayed on screen or null. */
    public Gui					    open;
    
    /** The sound IO interface. */
    private AudioInterface		    audio;

    /** The world client (or null if not in a world). */
    public WorldClient		        world;
    
    /** The player (or null if not in a world). */
    public LivingClient			    player;
    
    /** The physical display mode (or null if unavailable or too small). */
    public Draw.DisplayMode			vidMode;
    
    /** The layered frame buffer. */
    public Draw.Framebuffer		    framebuffer;

    /** The server. */
    private Server			        server;

    /** The tic counter. */
    private int					    lastTickTime = -1;
    private int					    tickIndex;
    private int					    lastIndex;
    
    /** The frame counter. */
    private int					    frameCounter;
    private int					    frameIndex;
    
    /** Tick timing state. */
    private long				    frameLast;
    private long				    frameWait;
    
    /** Timing variables. */
    private long				    startNanoTime = System.nanoTime();
    private long				    tmr_current;
    private long				    tmr_last;
    private long				    tmr_delta;
    private long				    tmr_update;
    private long				    tmr_frames;
    private long				    syncLimit;
    private float				    framerate;

    /** A record of recent tick times. */
    private final int[]			    tickTimes	 = new int[240];
    
    /** A record of recent frame times. */
    private final long[]		    frames		 = new long[240];

    /** Whether the next mouse event should not move the camera. */
    private boolean				    mouseFirst;
    
    private void fbsize(int x, int y) 
    {
        Draw.viewport(0, 0, fbRawX = x, fbRawY = y);
        rescale();

        if (!fullscreen)
        {
            // Size and position are stored only when windowed, so a fullscreen resolution never
            // replaces the saved window geometry.
            sizeX = x;
            sizeY = y;
        }
        
        Draw.resizeFramebuffer(framebuffer, fbRawX, fbRawY);
    }

    private void pos(int x, int y) 
    {
        if (!fullscreen) 
        {
            // This keeps the saved windowed position, for the same reason as the window size.
            savedX = x;
            savedY = y;
        }
    }
    
    private void mouse(int x, int y) 
    {
        // The camera moves only while no gui is open. The first event after a grab change is
        // skipped so the cursor jump does not turn the view. Y is reversed because raw y grows
        // downward.
        if (!mouseFirst && open == null)
            moveCamera((x - mouseRawX) * sensitivity, (mouseRawY - y) * sensitivity);
        
        mouseRawX = x;
        mouseRawY = y;
        mouseX = mouseRawX / scale;
        mouseY = mouseRawY / scale;
        mouseFirst = false;
        
        // Drag is only reported while some button is held and ctrl is up.
        if (open != null && Bind.isInputEnabled() && Button.isMouseDown() && !ctrl())
            open.drag(mouseX, mouseY);
    }

    private void scroll(int x, int y) 
    {
        // Horizontal scroll is negated before any dispatch below.
        x *= -1;
        
        if (open != null && Bind.isInputEnabled())
            open.scroll(x, y, mouseX, mouseY, ctrl(), shift());
        else if (open != null) 
        {
            // If more than one axis is set, only one wheel bind is set: left or right wins over
            // down or up.
            if ((x != 0) || (y != 0))
                Bind.setBind(x < 0 ? Wheel.SCROLL_LEFT : (x > 0 ? Wheel.SCROLL_RIGHT : (y < 0 ? Wheel.SCROLL_DOWN : Wheel.SCROLL_UP)), false);
        }
        else if (Bind.isInputEnabled()) 
        {
            // A wheel step of any size moves the selection by at most one.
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
        
        // Before setDown, isMouseDown reports the other buttons. So the gui gets mouse only for a
        // press when no button was held, and mouserel below only once the last button is released.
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
        // A key handled as a debug key while CHEAT is held is not passed on.
        if (act == KeyEvent.PRESS && Bind.isInputEnabled() && Bind.CHEAT.isDown() && handleDebugKey(key))
            return;
        
        // The gui receives presses and repeats. The bind path receives presses and releases but
        // never repeats.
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
        
        // A left click at -1,-1, which is off the screen, is sent to the open gui on each focus
        // change.
        if (open != null)
            open.mouse(Button.MOUSE_LEFT, -1, -1, false, false);
    }

    private void rescale() 
    {
        scale = scaleVar;
        
        // Scale is lowered until the scaled size is at least 1240x760; scale 1 is always accepted.
        // For example, 3840x2160 at gui_scale 3 gives 1280x720, which is too short, so scale 2
        // gives 1920x1080. A smaller raw size is still laid out as 1240x760.
        while (scale > 1 && (fbRawX / scale < 1240 || fbRawY / scale < 760))
            --scale;
        
        fbX = Math.max(fbRawX / scale, 1240);
        fbY = Math.max(fbRawY / scale, 760);
        
        // The open gui is shown again so it lays itself out for the new size.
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
                    // Events with no movement on either axis are not dispatched.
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
                    // Control characters below 32 are dropped, as are code points that do not fit
                    // in one char.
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
        // With mouse.nograb set, the cursor is never grabbed. The next motion event is ignored for
        // the camera.
        Draw.grabCursor(!(menu || nograb));
        mouseFirst = true;
    }

    public void full(boolean full) 
    {
        // Only a windowed request while already windowed is skipped. A fullscreen request is
        // always applied again.
        if (full == fullscreen && !full)
            return;
        
        // Without a usable display mode, fullscreen is refused.
        if (full && vidMode == null)
            return;
        
        if (full)
            Draw.setFullscreen(vidMode.width(), vidMode.height(), vidMode.refresh());
        else
            Draw.setWindowed(savedX, savedY, sizeX, sizeY);
        
        // VSync is set again after every mode switch.
        Draw.setVSync(vsync);
        fullscreen = full;
    }

    /** Sets the synchronization rate. */
    public void sync(int sync)
    {
        // 0 means vsync, above 0 is a frame cap, and below 0 is neither. Without a cap, syncLimit
        // is the display refresh rate, or 60 when that is unknown.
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
        // Gui coordinates are multiplied into raw framebuffer pixels.
        Draw.beginScissor(x * scale, y * scale, width * scale, height * scale);
    }

    private void addFrame(long runningTime)
    {
        frames[frameIndex] = runningTime;
        
        ++frameIndex;
        
        if (frameIndex == frames.length)
            frameIndex = 0;
        
        // Until the ring has been filled once, the oldest frame is at index 0.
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
        long n = System.nanoTime();
        
        if (n < frameLast + frameWait) 
            return;
        
        // One tick is 50,000,000 ns, which is 20 per second. Lateness is taken off the next wait:
        // 10 ms late gives a 40 ms wait. Lateness of 50 ms or more restores the full 50 ms instead
        // of catching up.
        frameWait = 50000000L - (n - (frameLast + frameWait) < 50000000L ? n - (frameLast + frameWait) : 0L);
        frameLast = n;
        // tickTimes is a ring of 240 entries, and tickIndex wraps to 0 below.
        tickTimes[tickIndex++] = lastTickTime;
        
        if (tickIndex == tickTimes.length)
            tickIndex = 0;
    }

    public void run(long time) 
    {
        String errlog;
        
        // A non-null result holds the error text and ends the start through panic.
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
        
        init();
        registerDebug();
        
        System.gc();
        System.gc();
        
        initConsole();
        Shader.loadShaders();

        SoundManager.init();
        startSound(true);
        
        this.vidMode = Draw.getDisplayMode();
        
        // Display modes below the minimum window size of 1240x760 are discarded, which disables
        // fullscreen.
        if (this.vidMode != null && (this.vidMode.width() < 1240 || this.vidMode.height() < 760))
            this.vidMode = null;

        Draw.initWindow(this.savedX, this.savedY, this.sizeX, this.sizeY, 1240, 760);
        Draw.setIcon(genTriwave(64, 64, 0x000000, 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFF7F00FF, 0xFF000000), 64, 64);
        
        // This is applied only after the window exists, since it sets vsync on the window and may
        // read the display mode.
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
            tmr_delta = tmr_current - tmr_last;
            tmr_last = tmr_current;
            
            // The framerate is recomputed once per 1000000 rtime units, and the frame count is
            // then reset.
            if ((tmr_current - tmr_update) >= 1000000L) 
            {
                framerate = (tmr_frames * 1000000.0f) / (tmr_current - tmr_update);
                tmr_frames = 0;
                tmr_update = tmr_current;
            }
            
            start();
            PerfSection.INPUT.enter();
            Bind.updateBinds();
            input();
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
            // Frame times are stored as nanoseconds between the same point in consecutive loop
            // passes.
            addFrame(now - startNanoTime);
            startNanoTime = now;
            
            while (this.syncLimited && Log.rtime() - tmr_current < (1000000L / syncLimit));
            
            ++tmr_frames;
        }
        
        Log.SYSTEM.info("Beende ...");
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
        Log.NETWORK.info("Getrennt: %s", msg);
        unload();
        
        // With a local server running, no disconnect screen is shown.
        if (server == null)
            show(new GuiInfo("Von Server getrennt", Color.RED + "Verbindung zum Server wurde getrennt\n\n\uf000" + msg));
    }

    /** Handle input and map it to binds. */
    private void input() 
    {
        // A request made while a save is running is dropped.
        if (!saving && Bind.SCREENSHOT.isPressed())
            screenshot = true;
        
        if (Bind.isWindowActive())
        {
            if (Bind.FULLSCREEN.isPressed())
                full(!fullscreen);
            
            Gui open;
            GuiLoading load;

            // While a loading screen is not online, the console, menu and inventory keys are
            // ignored.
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
                    // In a world, the menu key first returns to the gui that belongs to the
                    // current state: loading, the char editor, or none. If that gui is already
                    // shown, it opens the menu instead, so pressing it in the menu closes it.
                    if (this.open != (loadingWorld ? GuiLoading.INSTANCE : (charEditor ? GuiChar.INSTANCE : null)))
                        show(loadingWorld ? GuiLoading.INSTANCE : (charEditor ? GuiChar.INSTANCE : null));
                    else
                        show(GuiMenu.INSTANCE);
                }
                else if (world == null && !(this.open instanceof GuiMenu) && Bind.MENU.isPressed())
                    show(GuiMenu.INSTANCE);
                
                if (world != null && !charEditor && Bind.INVENTORY.isPressed()) 
                {
                    // The inventory key does not close the container while a text field or area is
                    // selected.
                    if (this.open instanceof GuiContainer && !(this.open.selected instanceof Field) && !(this.open.selected instanceof Area))
                        show(null);
                    else if (this.open == null) 
                        show(new GuiContainer(player));
                }
            }
            
            if (Bind.SHOW.isPressed()) 
            {
                // Each press cycles through: nothing, then the frame rate, then the frame rate
                // with debug, then back to nothing.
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
        if (saving)
            return;

        // This is set on the calling thread before the writer starts, so a second request in the
        // meantime returns at the check above.
        saving = true;
        // Each row is padded to a multiple of 4 bytes. For example, a width of 1281 gives 3843
        // bytes, which is padded to 4 + 3840 = 3844. A width of 1280 gives 3840 bytes, which needs
        // no padding.
        final int stride = (fbRawX * 3 & 0x3) != 0 ? 4 + (fbRawX * 3 & ~0x3) : fbRawX * 3;
        final ByteBuffer data = Draw.readPixels(fbRawX, fbRawY, stride);

        new Thread(new Runnable() 
        {
            @Override
            public void run() 
            {
                byte[] pixels = new byte[stride * fbRawY];
                data.get(pixels);

                // Flip the rows vertically and drop the row padding
                byte[] conv = new byte[fbRawX * fbRawY * 3];
                // Row l of the read buffer becomes row fbRawY - 1 - l of the image, so the first
                // row read ends up at the bottom. Only fbRawX * 3 bytes are copied per row, which
                // skips the padding.
                for (int l = 0; l < fbRawY; ++l)
                    System.arraycopy(pixels, l * stride, conv, (fbRawY - 1 - l) * fbRawX * 3, fbRawX * 3);
                
                BufferedImage image = new BufferedImage(fbRawX, fbRawY, BufferedImage.TYPE_INT_ARGB);
                int[] img = new int[fbRawX * fbRawY];
                
                for (int z = 0; z < img.length; ++z) 
                {
                    // Each pixel takes 3 bytes, read as red, green, blue into 0xRRGGBB with alpha
                    // forced to opaque. The & 0xFF stops negative bytes from sign-extending over
                    // the other channels.
                    img[z] = (conv[z * 3 + 2] & 0xFF) | ((conv[z * 3 + 1] & 0xFF) << 8) | ((conv[z * 3 + 0] & 0xFF) << 16) | 0xFF000000;
                }

                image.setRGB(0, 0, fbRawX, fbRawY, img, 0, fbRawX);

                screenshotDir.mkdirs();
                int n = 0;
                Date date = new Date();
                File file;

                // An unused name is picked by adding _1, _2, ... when a file with the same
                // second's timestamp already exists. For n = 0 there is no suffix.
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
                    // The saving flag is only ever reset through schedule, on both the failure and
                    // success paths. If either path skipped it, every later screenshot would be
                    // ignored.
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
}
