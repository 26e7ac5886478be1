package client;
import client.audio.Volume;
import client.entity.EntityClient;
import client.entity.living.LivingClient;
import client.gui.Gui;
import client.gui.GuiConsole;
import client.input.Bind;
import client.network.ClientPlayer;
import client.packet.CPacketMessage;
import client.renderer.DrawBuf;
import client.renderer.Drawing;
import client.renderer.Renderer;
import client.util.Message;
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
import common.data.Color;
import common.data.MessageType;
import common.log.Log;
import common.network.IThreadListener;
import common.util.BoundingBox;
import common.util.CharValidator;
import common.util.Enumerable;
import common.util.ExtMath;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Client implements IThreadListener {
	private final Map<String, CVar> cvars = new TreeMap<>();
	private final List<Message> console = new ArrayList<>();
	private final List<Message> chat = new ArrayList<>();
	private final List<Message> feed = new ArrayList<>();
	private final List<Message> hotbar = new ArrayList<>();
	private final File config = new File(System.getProperty("config.file",
		System.getProperty("user.home") + File.separator + "." + "TCR".toLowerCase() + "rc"));

	private final int[] tickTimes = new int[240];
	private final long[] frames = new long[240];
	public final Map<String, Integer> playerList = new TreeMap<>();

	private boolean cfgDirty;
	private int lastTickTime = -1;
	private int tickIndex;
	private int lastIndex;
	private int frameIndex;
	public int fbX;
	public int fbY;
	private long tmr_current,
		tmr_delta;
	private double tickFraction;
	public Renderer renderer;
	public Gui open;
	private EntityClient viewEntity;

	private String buffer = "";
	public LivingClient player;

	@Variable(
		name = "con_timestamps",
		category = CVarCategory.CONSOLE,
		display = "Zeiten")
	private boolean conTimestamps = false;
	@Variable(
		name = "overlay_fadeout",
		category = CVarCategory.GUI,
		min = 1,
		max = 60,
		display = "Anzeigedauer",
		unit = "s")
	private int hudFadeout = 8;
	@Variable(
		name = "chat_permanent",
		category = CVarCategory.GUI,
		display = "Chat immer einblenden")
	private boolean chatPermanent = false;
	@Variable(
		name = "overlay_opacity",
		category = CVarCategory.GUI,
		min = 0,
		max = 255,
		display = "Deckkraft Hintergrund")
	private int hudOpacity = 64;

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
		// Names must be unique across binds, volume channels and annotated fields. A clash throws
		// instead of replacing the earlier entry.
		if (this.cvars.containsKey(cv.getCVarName()))
			throw new IllegalArgumentException("Variable " + cv.getCVarName() + " existiert bereits!");
		this.cvars.put(cv.getCVarName(), cv);
	}

	private void regVars(Class clazz, Object object) {
		for (java.lang.reflect.Field field : clazz.getDeclaredFields()) {
			// With a null object only static fields are registered, otherwise only instance
			// fields, so one class can be scanned once for each kind.
			if (!field.isAnnotationPresent(Variable.class) || (Modifier.isStatic(field.getModifiers()) != (object == null)))
				continue;
			if (Modifier.isFinal(field.getModifiers()))
				throw new IllegalArgumentException("Feld für Variable " + field + " muss änderbar sein!");
			Variable value = field.getAnnotation(Variable.class);
			if (value.name().isEmpty())
				throw new IllegalArgumentException("Variablenname von " + field + " kann nicht leer sein!");
			field.setAccessible(true);
			BaseVar.VarFunction func = null;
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
			if (field.getType() == int.class) {
				// Any int field whose type is not INT becomes a ColorVar, and the alpha channel is
				// kept only for ALPHA. min, max, unit and precision apply only to plain INT
				// fields.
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
				// The last argument is true when min is 0 or below, so min doubles as a flag for
				// StringVar here.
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
		// Buffers are cleared and all variables registered before the file is read, because lines
		// naming an unregistered variable are only logged as errors.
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
			// Lines with no '=' are skipped silently. Splitting with limit 2 keeps any further '='
			// inside the value, so "a=b=c" sets a to "b=c".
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
		// The dirty flag is cleared before writing, so a failed write still leaves it false.
		this.cfgDirty = false;
		var sb = new StringBuilder();
		// The TreeMap yields variables sorted by name, so the saved file order is stable.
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
				// Only trailing blanks after the name count as no value. "#foo " gives tok "foo ",
				// space 3 and trimmed length 3, so the value is printed.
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

		// A line starting with '#' that names no variable falls through and is sent like any other
		// line.
		if (this.player == null || getNetHandler() == null)
			return;
		// A single leading '/' sends a command without the slash. "//x" is sent as chat text "/x".
		getNetHandler().sendPacket(new CPacketMessage(
			line.startsWith("/") && !line.startsWith("//") ? MessageType.COMMAND : MessageType.CHAT,
			line.startsWith("/") ? line.substring(1) : line));
	}

	public void reset() {
		this.buffer = Color.NEON + "*** TCR Build #42 ***";
		this.console.clear();
		this.chat.clear();
		this.feed.clear();
		this.hotbar.clear();
	}

	@Override
	public void log(String prefixed, String line) {
		var msg = this.conTimestamps ? prefixed : line;
		// The buffer is kept under 32768 chars by cutting at least 1024 chars, or the message
		// length plus 1 if larger, then up to the next newline. If no newline follows that offset,
		// the whole buffer is dropped.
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
		Log.CONSOLE.user(msg);
		// With size 0 or less the message only goes to the log.
		if (size > 0) {
			for (var line : msg.split("\n")) {
				var lmsg = new Message(line, this.tmr_current);
				// The newest entry is at index 0 and the oldest is trimmed from the end. Each line
				// of a multi-line message becomes its own entry with the same time, so the last
				// line ends up on top.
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
			// The fadeout in seconds times 1,000,000 sets the timer unit to microseconds. The
			// default 8 gives 8,000,000.
			long fade = 1000000L * this.hudFadeout;
			// The opacity fills the alpha byte of a black box: 64 gives 0x40000000.
			int bg = this.hudOpacity << 24;
			y = up ? y - Gui.FONT.getHeight() - 2 : y;
			var iter = log.iterator();
			while (iter.hasNext()) {
				var msg = iter.next();
				// Expired messages are removed while drawing. Chat is exempt while chat_permanent
				// is set.
				if (this.tmr_current - msg.time() > fade && (log != this.chat || !this.chatPermanent)) {
					iter.remove();
					continue;
				}
				if (align > 0)
					Drawing.drawTextbox(msg.message(), Gui.FONT, x, y, bg);
				else if (align < 0)
					Drawing.drawTextboxRight(msg.message(), Gui.FONT, x, y, bg);
				else
					Drawing.drawTextboxCentered(msg.message(), Gui.FONT, x, y, bg);
				y += up ? -(Gui.FONT.getHeight() + 2) : Gui.FONT.getHeight() + 2;
			}
		} else {
			// An overlay with no size discards its messages.
			log.clear();
		}
	}

	private void drawPing(int x, int y, int ping) {
		int bars;
		Color color;
		// A negative ping shows grey and 20000 or more shows dark red, both with no bars. Lower
		// pings get 8 bars down to 1 as latency rises.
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
		// 10000 ms and above is shown in seconds, so 12345 gives "12.3s".
		Drawing.drawTextRight(color + (ping < 10000 ? String.format("%d", ping) + "ms"
			: String.format("%.1f", ping / 1000f) + "s"), Gui.FONT, x - 18, y, -1);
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
		// The column count grows with the player count and is capped by how many 300-pixel columns
		// fit the width. With 45 players and fbX 1920, w is 3 and h is 15 rows; with fbX 500, w
		// drops to 1.
		int w = size > 80 ? 4 : size > 40 ? 3 : size > 10 ? 2 : 1;
		w = Math.min(w, Math.max(1, this.fbX / 300));
		// Rows are rounded up so a partial last row is still counted in the vertical centering.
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
			bx = 0;
			by += 1;
		}
	}

	private void renderWorldDirections(float partialTicks) {
		Draw.enableBlend();
		Draw.blendDepthOverlay();
		Draw.lineWidth(1.0f);
		// Depth writes are off while the axis boxes are drawn and switched back on after the
		// matching pop.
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
		int alpha1 = color1 >> 24 & 255;
		int red1 = color1 >> 16 & 255;
		int green1 = color1 >> 8 & 255;
		int blue1 = color1 >> 0 & 255;
		int alpha2 = color2 >> 24 & 255;
		int red2 = color2 >> 16 & 255;
		int green2 = color2 >> 8 & 255;
		int blue2 = color2 >> 0 & 255;
		// Each channel is interpolated linearly: value 0 yields color1 and value 1 yields color2.
		int alpha = ExtMath.clampi((int) (alpha1 + (alpha2 - alpha1) * value), 0, 255);
		int red = ExtMath.clampi((int) (red1 + (red2 - red1) * value), 0, 255);
		int green = ExtMath.clampi((int) (green1 + (green2 - green1) * value), 0, 255);
		int blue = ExtMath.clampi((int) (blue1 + (blue2 - blue1) * value), 0, 255);
		return alpha << 24 | red << 16 | green << 8 | blue;
	}

	private int getFrameColor(int value, int base, int mid, int high) {
		value = ExtMath.clampi(value, base, high);
		// Below mid the colour runs green to yellow, from mid to high yellow to red. The first
		// blend divides by mid alone, which matches both callers passing base 0.
		return value < mid ? blendColors(0xFF00FF00, 0xFFFFFF00, (float) value / mid)
			: blendColors(0xFFFFFF00, 0xFFFF0000, (float) (value - mid) / (high - mid));
	}

	private void renderLagometer() {
		int w = this.fbX;
		int h = this.fbY;
		int value, color;
		int shifted = this.lastIndex;

		int x = 0;
		Drawing.drawRect(0, h - 74, 240, 60, 0x90505050);
		Drawing.drawRect(0, h - 44, 240, 1, 0x5FFFFFFF);
		Drawing.drawRect(0, h - 74, 240, 1, 0x5FFFFFFF);
		// Frame bars run from lastIndex up to frameIndex, wrapping at 240, so at most 240 columns
		// are drawn.
		for (; shifted != this.frameIndex; shifted = ((shifted + 1) % 240)) {
			// Frame times are divided by 1,000,000 to plot whole milliseconds, one pixel per ms.
			// The lines at h-44 and h-74 mark 30 and 60 ms.
			value = (int) (this.frames[shifted] / 1000000L);
			color = getFrameColor(value, 0, 17, 67);
			if (value > 0)
				Drawing.drawRect(x, h - 14 - value, 1, value, color & 0xC0FFFFFF);
			x += 1;
		}
		Drawing.drawText("30ms", Gui.SMALLFONT, 2, h - 30 - 14, 0xffe0e0e0);
		Drawing.drawText("60ms", Gui.SMALLFONT, 2, h - 60 - 14, 0xffe0e0e0);
		Drawing.drawTextRight("ms/Frame", Gui.SMALLFONT, 238, h - 60 - 14, 0xffe0e0e0);

		// The tick graph stays hidden until a first tick time is known.
		if (this.lastTickTime < 0)
			return;

		updateTick();

		Drawing.drawRect(w - 240, h - 74, 240, 60, 0x90505050);
		x = w - 240;
		Drawing.drawRect(w - 240, h - 44, 240, 1, 0x5FFFFFFF);
		Drawing.drawRect(w - 240, h - 74, 240, 1, 0x5FFFFFFF);
		for (int n = 0; n < 240; n++) {
			// Reading from tickIndex onward draws the 240 stored tick times in ring order.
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

}
