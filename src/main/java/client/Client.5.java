package client;

import client.audio.AudioInterface;
import client.audio.MidiDecoder;
import client.audio.MidiHandle;
import client.audio.OPLChip;
import client.entity.EntityClient;
import client.entity.living.LivingClient;
import client.gui.Gui;
import client.gui.GuiConsole;
import client.gui.element.Area;
import client.gui.element.Field;
import client.init.BlockMapping;
import client.input.Bind;
import client.item.ItemClient;
import client.network.ClientPlayer;
import client.packet.CPacketAction;
import client.packet.CPacketInteract;
import client.renderer.Drawing;
import client.renderer.Renderer;
import client.renderer.chunk.RenderChunk;
import client.util.Message;
import client.util.PerfSection;
import client.vars.CVarCategory;
import client.vars.Variable;
import client.window.Draw;
import client.world.HitPositionClient;
import client.world.WorldClient;
import common.data.Color;
import common.data.Interaction;
import common.data.ItemCategory;
import common.data.ItemControl;
import common.data.PlayerAction;
import common.log.Log;
import common.network.IThreadListener;
import common.util.ExtMath;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class Client implements IThreadListener {
	/** The spinning wheel characters for the MIDI overlay */
	private static final char[] WHEEL_CHARS = {'/', '-', '\\', '|'};

	/** The raw framebuffer size */
	public int fbRawX, fbRawY;
	/** The GUI size */
	public int fbX, fbY;

	/** The audio controller */
	private AudioInterface audio;
	/** The player */
	public LivingClient player;
	/** The world */
	public WorldClient world;
	/** The network handler */
	private ClientPlayer handler;
	/** The entity that views the world (usually the player) */
	private EntityClient viewEntity;
	/** What the player is pointing at */
	public HitPositionClient pointed;
	/** The renderer */
	public Renderer renderer;

	/** The amount of chunks that were updated in the last second */
	public int chunksUpdated;

	/** Whether the player is zooming */
	public boolean zooming;
	/** The zoom level */
	public float zoomLevel;
	/** Whether a camera item was used this frame */
	public boolean cameraUsed;
	/** Whether to take a screenshot at the end of the frame */
	private boolean screenshot;
	private boolean saving;

	/** The current GUI */
	public Gui open;
	/** Whether to draw the frame rate */
	private boolean drawFps;
	/** Whether to draw detailed debug information */
	private boolean drawDebug;
	/** Whether developer mode is enabled */
	@Variable(name = "developer_mode", category = CVarCategory.SYSTEM, callback = DevModeFunction.class, display = "Entwicklermodus")
	public boolean developerMode = false;

	/** The java version string */
	private final String javaVersion = System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")";
	/** Whether to show player info in the debug overlay */
	private boolean debugPlayer;
	/** If the mouse should not be grabbed */
	private boolean nograb = System.getProperty("mouse.nograb") != null;

	/** Whether to show MIDI info */
	@Variable(name = "mid_overlay", category = CVarCategory.SOUND, display = "MIDI-Infos anzeigen")
	public boolean midiOverlay = false;

	/** The frame rate in Hz */
	private float framerate;
	/** The tick rate in Hz */
	private float tickrate;

	public boolean isDm;
	public boolean charEditor = false;

	/** The time of the last debug info update */
	private long debugUpdateTime = System.currentTimeMillis();
	/** The tick target and the last tick time */
	private int tickTarget;
	private long tick_time;

	/** The currently selected item category */
	public ItemCategory itemSelection = null;
	/** The last held item */
	public ItemClient lastItem = null;
	/** The last selected item for every category */
	public final int[] lastSelection = new int[ItemCategory.values().length];
	/** The slot last sent to the server */
	private int lastSelected;
	/** The cooldown for item usage */
	private int itemUseCooldown;

	/** The accumulated camera movement */
	private float deltaX, deltaY;

	/** Whether the message overlays are rendered */
	@Variable(name = "overlay_enabled", category = CVarCategory.GUI, display="Nachrichten-Overlay")
	private boolean hudOverlay = true;
	/** Whether the window is fullscreen */
	public boolean fullscreen;
	/** The video mode in the current monitor */
	public Draw.DisplayMode vidMode;
	/** Whether vsync is used, and what frame rate limit to use */
	private boolean vsync, syncLimited;
	/** What the limit is */
	private long syncLimit;

	/** The console message log */
	private final List<Message> console = new ArrayList<>();
	/** The chat message log */
	private final List<Message> chat = new ArrayList<>();
	/** The message log */
	private final List<Message> feed = new ArrayList<>();
	/** The hotbar message log */
	private final List<Message> hotbar = new ArrayList<>();

	public void finish() {
		if (screenshot) {
			screenshot = false;
			screenshot();
		}
		if (cameraUsed) {
			cameraUsed = false;
			// The camera flash only applies when a world is loaded.
			if (world != null) renderer.setLastLightning(1, 0xffffff);
		}
		if (isDirty()) save();

		Thread.yield();
		// Update debug info every second
		while (System.currentTimeMillis() >= debugUpdateTime + 1000) {
			// Runs once for each whole second passed, and the timestamp advances by exactly 1000
			// so updates stay on second boundaries. After a stall of several seconds, the later
			// passes copy the just-reset counter, so chunksUpdated reads 0.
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
		MidiDecoder midi = audio.alGetMidi();
		if (midi == null) return;
		OPLChip chip = midi.chip;
		MidiHandle bank = midi.bank;
		// A failure part way through leaves any bars already drawn on screen.
		try {
			int nch = chip.channel.length;
			int bx = pos_x + 180;
			int by = pos_y + size_y / 2 - 9;
			for (int c = 0; c < nch; c++) {
				OPLChip.OPLChannel channel = chip.channel[c];
				OPLChip.ModGen[] out = channel.out;
				// The channel whose number equals bank.index gets a lighter background behind its
				// empty bar part.
				int empty = bank.index == c ? 0xff404040 : 0xff000000;
				int accm = 0;
				int eg_rout = 511;
				boolean key = false;
				// Each channel takes 3 pixels: a 2-pixel bar plus a 1-pixel gap.
				int x = bx + 3 * c;
				int y = by;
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
				// A lower eg_rout means a louder envelope, so the smallest of the four slots is
				// kept. A minimum of 0 gives 511 / 64 = 7, and 511 gives 0.
				eg_rout = (511 - eg_rout) / 64;
				Drawing.drawGradient(x, y, 2, 8, 0xffff0000, 0xff00ff00);
				if (chnlvl < 8) Drawing.drawRect(x, y, 2, 8 - chnlvl, empty);
				Drawing.drawGradient(x, y + 9, 2, 8, key ? 0xffffff00 : 0xffff0000, 0xff0000ff);
				if (eg_rout < 8) Drawing.drawRect(x, y + 9, 2, 8 - eg_rout, empty);
			}
			if (midi.tracks != null) {
				// After this division the value is in milliseconds. For example, 83450 prints as
				// 01:23.4, and minutes wrap at 60.
				long time = midi.time / 1000L;
				// Tempo prints 0 when uspb is 0, and 60000000 / 500000 gives 120. tick / tpqn & 3
				// lights one of four marks: tick 1440 with tpqn 480 lights the fourth. A tpqn of 0
				// shows all dots instead of dividing by zero.
				Drawing.drawText(String.format("%d BPM %c%c%c%c %02d:%02d.%01d",
					midi.uspb != 0 ? 60000000 / midi.uspb : 0,
					midi.tpqn != 0 && (midi.tick / midi.tpqn & 3) == 0 ? '*' : '.',
					midi.tpqn != 0 && (midi.tick / midi.tpqn & 3) == 1 ? '*' : '.',
					midi.tpqn != 0 && (midi.tick / midi.tpqn & 3) == 2 ? '*' : '.',
					midi.tpqn != 0 && (midi.tick / midi.tpqn & 3) == 3 ? '*' : '.',
					time / 1000L / 60L % 60L, time / 1000L % 60L, time / 100L % 10L),
					Gui.FONT, pos_x + 8, pos_y + size_y / 2 - Gui.FONT.getHeight() / 2, -1);
				// The wheel advances every 32 ticks and cycles through the four characters.
				Drawing.drawTextRight("" + WHEEL_CHARS[midi.tick >> 5 & 3], Gui.FONT, pos_x + size_x - 8, pos_y + size_y / 2 - Gui.FONT.getHeight() / 2, -1);
			}
		}
		catch (Throwable e) {
			// skip the overlay on any error
		}
	}

	public void renderHud() {
		renderer.setupOverlay(true);
		Draw.clearDepth();
		// The overlay setup and depth clear happen even when no GUI may be drawn.
		if (!canRenderGui()) return;
		// The info key is ignored while a text Field or Area has focus, so typing does not trigger
		// it.
		boolean drawInfo = Bind.INFO.isDown() && (open == null || !(open.selected instanceof Field || open.selected instanceof Area));
		if (!charEditor) {
			renderWorldHud(!drawInfo);
		}
		if (open != null) open.render();
		else if (world == null) Drawing.drawScaled("internal/background", 0, 0, fbX, fbY, -1);
		if (drawInfo) drawInfo();

		// Message overlays are hidden while the console is open, since it shows the same log.
		if (hudOverlay && !(open instanceof GuiConsole)) {
			drawOverlay(feed, 32, true, 1, 0, fbY - 120);
			drawOverlay(console, 64, true, 1, 0, fbY);
			// The hotbar feed sits above the item bars: 104 + 2 pixels, plus 18 for each
			// ItemControl value.
			drawOverlay(hotbar, 8, true, 0, fbX / 2, fbY - 104 - 2 - 18 * ItemControl.values().length);
			drawOverlay(chat, 64, true, -1, fbX, fbY);
		}
		if(midiOverlay)
			drawMidiInfo();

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
		// Three 120-pixel columns fill the rightmost 320 pixels.
		int x1 = fbX - 320, y1 = 0, y2 = fbY;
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
		// Without developer mode, getLeft is drawn on the right. With it, getLeft joins the
		// top-left block and getRight goes under the timing columns.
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
			// If total is 0, the float division prints NaN or Infinity instead of throwing.
			long total = PerfSection.getTotal(true);
			for (PerfSection perf : PerfSection.values()) {
				if (sb.length() > 0) sb.append('\n');
				sb.append(String.format("%.2f %%", perf.getLast() / (float) total * 100));
			}
			Drawing.drawText(sb.toString(), Gui.SMALLFONT, x1 + 240, y1, -1);
			if (str != null) {
				// Placed below all timing rows, plus one blank line.
				y1 = Gui.SMALLFONT.getHeight() * (PerfSection.values().length + 1);
				Drawing.drawText(str, Gui.SMALLFONT, x1, y1, -1);
			}
		}
	}

	private void select(int dir) {
		if (itemSelection == null) return;
		int last = player.getSelectedIndex();
		// With nothing selected, start at the edge so the first step wraps to the last slot for a
		// negative dir, or to slot 0 for a positive one.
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
		// Ends with no selection, index -1, when the category has no item on the hotbar.
		if (!any) player.setSelectedIndex(-1);
		lastItem = player.getHeldItem() == null ? null : player.getHeldItem().getItem();
	}

	private void category(ItemCategory category) {
		if (category == itemSelection) {
			if (category == null && player.getSelectedIndex() >= 0) deselect();
			return;
		}
		// Remember the slot for the category being left, using 0 when nothing was selected.
		if (itemSelection != null) lastSelection[itemSelection.ordinal()] = player.getSelectedIndex() >= 0 ? player.getSelectedIndex() : 0;
		itemSelection = category;
		int n = -1;
		if (itemSelection != null) {
			// Clamped in case the hotbar has become smaller since the slot was saved.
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
		// From no category, a positive dir picks the first and any other dir picks the last.
		// Adding the length keeps the index non-negative for dir = -1.
		category(ItemCategory.values()[itemSelection == null ? (dir > 0 ? 0 : ItemCategory.values().length - 1) : ((itemSelection.ordinal() + dir + ItemCategory.values().length) % ItemCategory.values().length)]);
	}

	private void deselect() {
		if (itemSelection != null) lastSelection[itemSelection.ordinal()] = player.getSelectedIndex();
		player.setSelectedIndex(-1);
		lastItem = null;
	}

	public void scroll(int dir) {
		// Zoom moves in steps of 0.25 up to 16. The lower limit is 2 for the player's own view and
		// 1 when viewing through another entity.
		if (zooming) zoomLevel = ExtMath.clampf(zoomLevel + (dir < 0 ? -0.25f : 0.25f), viewEntity != player ? 1 : 2, 16.0f);
		else if (player != null) select(-dir);
	}

	public void moveCamera(float x, float y) {
		deltaX += x;
		deltaY += y;
	}

	public void show(Gui gui) {
		if (player != null) {
			// The server is told the open container closed before the client falls back to the
			// player inventory.
			if (getNetHandler() != null) getNetHandler().sendPacket(new CPacketAction(PlayerAction.CLOSE_WINDOW, player.openContainer.windowId));
			player.openContainer = player.inventoryContainer;
		}
		// The old GUI is closed before the new one is initialised.
		if (open != null) open.onGuiClosed();
		open = gui;
		if (gui != null) {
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
		// lastSelected starts at 0, so a first selection of slot 0 sends nothing.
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
		// The screenshot itself is taken in finish at the end of the frame. No shot is taken while
		// saving or during item cooldown.
		if (mode == Interaction.BEGIN && item && action == ItemControl.PRIMARY && player.getHeldItem() != null && player.getHeldItem().getItem().isCamera() && itemUseCooldown <= 0 && !saving) {
			cameraUsed = true;
			screenshot = true;
		}
		// Sent before the interaction so the server acts with the current slot.
		syncItem();
		switch (pointed.type) {
			case BLOCK:
				// Air or an invalid XZ position falls through to the plain interaction without a
				// target.
				if (world.getState(pointed.block).getBlock() != BlockMapping.air && WorldClient.isValidXZ(pointed.block)) {
					// Offsets are relative to the block corner: vec.x -2.5 in block x -3 gives
					// 0.5.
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

}
