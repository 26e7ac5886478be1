/*
 * Drives the game's menu screen in two modes, chosen by whether a world is loaded. With no world
 * it shows a title screen: a star field, address and user fields, host/join/options/info/quit
 * buttons, a random splash line and an animated strip along the bottom edge. With a world it shows
 * a pause menu leading to options, connection info, character, presets and leaving. The shared
 * singleton is rebuilt through init, updateScreen advances the tick counter, splash and animation
 * each tick, and drawOverlays paints them. A key sequence tracked in hacked, finished by the join
 * and host buttons, swaps the info screen and its hover effect.
 */
package client.gui;

import client.gui.character.GuiChar;
import client.gui.character.GuiCharacters;
import client.gui.element.ActButton;
import client.gui.element.ButtonCallback;
import client.gui.element.Field;
import client.gui.element.FieldAction;
import client.gui.element.FieldCallback;
import client.gui.element.Label;
import client.gui.element.NavButton;
import client.gui.element.PressType;
import client.gui.ingame.GuiPresets;
import client.input.Keysym;
import client.network.ClientPlayer;
import client.renderer.Drawing;

import common.data.Color;
import common.data.CommonFlag;
import common.data.Constants;
import common.log.Log;
import common.network.NetConnection;
import common.util.ExtMath;
import common.util.Random;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GuiMenu extends Gui implements FieldCallback {

	public static final GuiMenu INSTANCE = new GuiMenu();
	
	/**
	 * Connection info screen whose text is regenerated from getNetInfo at most once every 5000 ms;
	 * resetting lastUpdate to 0 on init makes the first tick after opening refresh at once.
	 */
	private final GuiInfo netInfo = new GuiInfo("Verbindungsinformationen", "") {
		
		private long lastUpdate;
		
		@Override
		public void init(int width, int height) {
			super.init(width, height);
			this.lastUpdate = 0L;
		}
		
		@Override
		public void updateScreen() {
			long now = System.currentTimeMillis();
			if(now - this.lastUpdate >= 5000L) {
				this.lastUpdate = now;
				this.infoLabel.setText(getNetInfo(now));
			}
		}
		
	};
	
	/**
	 * Shared generator for the star field, splash choice, animation and hover effect; drawHover
	 * reseeds it, so the other users continue from that seed.
	 */
	private final Random rand = new Random();
	private Label splashLabel;
	private ActButton infoButton;
	private Field addrBox, userBox;
	private Label addrLabel, userLabel;
	private int ticks;
	/**
	 * Progress through the easter-egg sequence: steps 0 to 8 are counted by keys, 8 to 9 by the
	 * join button and 9 to 10 by the host button; 10 unlocks the alternate info screen.
	 */
	private int hacked;
	/**
	 * Strip width in cells and cells grown per tick; both are recomputed from the framebuffer
	 * width in resetAnimation.
	 */
	private int animWidth = 32, animGrowth = 10;
	private int[] animGrow = new int[this.animWidth];
	private String animStr = "", animBack = "";
	/**
	 * animPos is the sprite's leftmost cell, animLen the ticks left in the current move, and
	 * animDir its direction of -1, 0 or 1.
	 */
	private int animPos, animLen, animDir;
	private boolean animStep;
	
	private GuiMenu() {
	}
	
	@Override
	public void drawMainBackground() {
		// Only the title screen draws the star field, timed by the tick counter plus the partial
		// tick so it moves smoothly between ticks.
		if(this.gm.world != null)
			super.drawMainBackground();
		else this.gm.renderer.renderStarField(this.gm.fbX, this.gm.fbY, 0, 0xffffff, (float) this.ticks + this.gm.getTickFraction(), this.rand);
	}
	
	@Override
	public void init(int width, int height) {
		int y = 0;
		// Title screen: counters and animation restart each time it is built, so any partial key
		// sequence is lost.
		if(this.gm.world == null) {
			this.ticks = 0;
			
			this.hacked = 0;
			
			resetAnimation();
			
			int tw = 120;
			this.addrBox = add(new Field(0, y, tw, 0, 128, this, this.gm.lastAddr));
			this.addrLabel = add(new Label(0, y, tw, " Host-Adresse", true));
			this.userBox = add(new Field(tw + 2, y, 318 - tw, 0, 16, this, Constants.VALID_USER, this.gm.lastUser));
			this.userLabel = add(new Label(tw + 2, y, 318 - tw, " Benutzername", true));
			
			y += 26;
			add(new ActButton(0, y, 0, 0, new ButtonCallback() {
				@Override
				public void use(ActButton elem, PressType action) {
					// At step 9 of the sequence the host button completes it instead of hosting.
					if(GuiMenu.this.hacked == 9) {
						++GuiMenu.this.hacked;
						GuiMenu.this.splashLabel.setText(Color.VIOLET + "Hax!");
					} else {
						connect(true);
					}
				}
			}, "Spiel hosten"));
			
			y += 26;
			add(new ActButton(0, y, 0, 0, new ButtonCallback() {
				@Override
				public void use(ActButton elem, PressType action) {
					// At step 8 the join button advances the sequence instead of connecting.
					if(GuiMenu.this.hacked == 8)
						++GuiMenu.this.hacked;
					else connect(false);
				}
			}, "Spiel beitreten"));
			
			y += 34;
			add(new NavButton(0, y, 0, 0, GuiOptions.INSTANCE, "Einstellungen"));
			
			y += 26;
			this.infoButton = add(new ActButton(0, y, 0, 0, new ButtonCallback() {
				@Override
				public void use(ActButton elem, PressType action) {
					gm.show(GuiMenu.this.hacked == 10 ? GuiInfo.HAX : GuiInfo.INSTANCE);
				}
			}, "Info / Mitwirkende") {
				@Override
				public void drawHover() {
					// When unlocked, hovering overlays 64 copies of the text at random places;
					// seeding from the mouse position keeps them still until the mouse moves, and
					// each copy wobbles up to 16 pixels on a sine with a 100-tick period and a
					// random phase.
					if(GuiMenu.this.hacked == 10) {
						Drawing.drawRect(this.pos_x, this.pos_y, this.size_x, this.size_y, 0x287f00ff);
						
						GuiMenu.this.rand.setSeed(gm.mouseX * 7652657L ^ gm.mouseY * 87262826276L);
						int width = Drawing.getWidth("Hax!", FONT);
						for(int z = 0; z < 64; z++)
							Drawing.drawText("Hax!", FONT,
								GuiMenu.this.rand.zrange(Math.max(1, gm.fbX - width)) + (int) (ExtMath.sin(((float) GuiMenu.this.ticks + (float) GuiMenu.this.rand.zrange(256) + gm.getTickFraction()) / 100.0f * (float) Math.PI * 2.0f) * 16.0f),
								GuiMenu.this.rand.zrange(Math.max(1, gm.fbY - FONT.getHeight())) + (int) (ExtMath.sin(((float) GuiMenu.this.ticks + (float) GuiMenu.this.rand.zrange(256) + gm.getTickFraction()) / 100.0f * (float) Math.PI * 2.0f) * 16.0f),
								0xff0000ff | GuiMenu.this.rand.zrange(256) << 16);
					} else super.drawHover();
				}
			});
			
			y += 34;
			add(new ActButton(0, y, 0, 0, new ButtonCallback() {
				@Override
				public void use(ActButton elem, PressType action) {
					gm.interrupted = true;
				}
			}, "Spiel beenden"));
			shift();
			add(new Label(4, 4, 200, 0, Color.VIOLET + "TCR Build #42", true));
			
			this.splashLabel = add(new Label(0, 100, width, 0, ""));
			pickSplash();
		} else {

			this.addrBox = null;
			this.addrLabel = null;
			this.userBox = null;
			this.userLabel = null;
			
			// The return button targets the loading screen while a world loads, the character
			// editor while it is open, and otherwise null; the label follows the same choice.
			add(new NavButton(0, y, 0, 0, this.gm.loadingWorld ? GuiLoading.INSTANCE : (this.gm.charEditor ? GuiChar.INSTANCE : null), this.gm.loadingWorld ? "Menü schließen" : (this.gm.charEditor ? "Zurück zum Editor" : "Zurück zum Spiel")));
			y += 26;
			add(new NavButton(0, y, 0, 0, GuiOptions.INSTANCE, "Einstellungen"));

			y += 26;
			add(new NavButton(0, y, 0, 0, this.netInfo, "Verbindungsinformationen"));

			if(!this.gm.charEditor) {
				y += 26;
				// Character selection is disabled without a player or while the player has the
				// CAMERA flag.
				add(new NavButton(0, y, 0, 0, GuiCharacters.INSTANCE, "Charakter")).enabled = this.gm.player != null && !this.gm.player.hasFlag(CommonFlag.CAMERA);
			}
			
			y += 26;
			add(new NavButton(0, y, 0, 0, GuiPresets.INSTANCE, "Welt ansehen oder bearbeiten"));

			y += 34;
			add(new ActButton(0, y, 0, 0, new ButtonCallback() {
				@Override
				public void use(ActButton elem, PressType action) {
					gm.unload();
				}
			}, this.gm.isHosting() ? "Spiel speichern und verlassen" : "Spiel verlassen"));
			shift();
		}
	}
	
	/**
	 * Validates the fields and either starts a local server or connects; it does nothing once a
	 * world exists, when the fields are null.
	 */
	private void connect(boolean host) {
		if(this.gm.world != null)
			return;
		
		if(host) {
			String user = this.userBox.getText();
			if(user.isEmpty()) {
				this.userLabel.setText(Color.RED + " Benutzername");
				return;
			}
			
			this.gm.lastUser = user;
			this.gm.setDirty();
			
			// The save directory is created before the server gets its file, which is named from
			// the user, e.g. user "player" stores to player.cdt.gz.
			this.gm.getSaveDirectory().mkdirs();
			this.gm.startServer(new File(this.gm.getSaveDirectory(), user + ".cdt.gz"), user);
		} else {
			String addr = this.addrBox.getText();
			
			// Port defaults to 6666 and is overridden only by the text after the first colon; a
			// non-numeric or out-of-range port, such as 70000, marks the port part red in the
			// field and aborts, and a later FOCUS strips that color code.
			int port = 6666;
			String address = addr;
			int sp = address.indexOf(':');
			if(sp >= 0) {
				address = addr.substring(0, sp);
				String portStr = addr.substring(sp + 1);

				try {
					port = Integer.parseInt(portStr);
				} catch(NumberFormatException ex) {
					this.addrBox.setText(address + ":" + Color.RED + portStr);
					return;
				}
				
				if(port < 0 || port > 65535) {
					this.addrBox.setText(address + ":" + Color.RED + portStr);
					return;
				}
			}
			
			String user = this.userBox.getText();
			if(user.isEmpty()) {
				this.userLabel.setText(Color.RED + " Benutzername");
				return;
			}
			
			// The raw field text, port included, is remembered; an empty host is passed as null.
			this.gm.lastAddr = addr;
			this.gm.lastUser = user;
			this.gm.setDirty();
			
			this.gm.connect(address.isEmpty() ? null : address, port, user);
		}
	}
	
	@Override
	public void use(Field elem, FieldAction value) {
		// Pressing send in either field always joins and never hosts; focusing a field clears the
		// red marking connect left on it.
		if(value == FieldAction.SEND) {
			elem.setDeselected();
			connect(false);
		} else if(value == FieldAction.FOCUS) {
			if(elem == this.addrBox)
				this.addrBox.setText(Color.stripCodes(this.addrBox.getText()));
			else if(elem == this.userBox)
				this.userLabel.setText(" Benutzername");
		}
	}
	
	@Override
	public String getTitle() {
		return this.gm.world == null ? "Hauptmenü" : "Menü";
	}
	
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss"),
			DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	
	/**
	 * Builds the info text and, as a side effect, advances the rate baseline stored on gm, so
	 * rates cover the span since the previous call; the first call while lastRateUpdate is 0
	 * reports 0. For example, 5000 more bytes written over 5000 ms gives 5000 * 1000 / 5000 = 1000
	 * Bytes/s.
	 */
	private String getNetInfo(long time) {
		ClientPlayer cl = this.gm.getNetHandler();
		if(cl == null)
			return "Nicht verbunden";
		
		NetConnection conn = cl.getConnection();
		
		long written = conn.getWrittenBytes(), read = conn.getReadBytes();
		long diff = time - this.gm.lastRateUpdate;
		long wRate = this.gm.lastRateUpdate == 0L ? 0L : (written - this.gm.lastWritten) * 1000L / diff,
				rRate = this.gm.lastRateUpdate == 0L ? 0L : (read - this.gm.lastRead) * 1000L / diff;
		this.gm.lastWritten = written;
		this.gm.lastRead = read;
		this.gm.lastRateUpdate = time;
		
		return new StringBuilder()
			.append(Color.DARK_GREEN).append("Adresse").append(Color.DARK_GRAY).append(": ").append(Color.NEON).append(conn.getAddress()).append('\n')
			.append(Color.DARK_GREEN).append("Latenz").append(Color.DARK_GRAY).append(": ").append(Color.NEON).append(this.gm.ping).append(" ms\n\n")
			.append(Color.DARK_GREEN).append("Pakete gesendet").append(Color.DARK_GRAY).append(": ").append(Color.NEON).append(conn.getWrittenPackets()).append('\n')
			.append(Color.DARK_GREEN).append("Pakete empfangen").append(Color.DARK_GRAY).append(": ").append(Color.NEON).append(conn.getReadPackets()).append('\n')
			.append(Color.DARK_GREEN).append("Bytes gesendet").append(Color.DARK_GRAY).append(": ").append(Color.NEON).append(written).append('\n')
			.append(Color.DARK_GREEN).append("Bytes empfangen").append(Color.DARK_GRAY).append(": ").append(Color.NEON).append(read).append('\n')
			.append(Color.DARK_GREEN).append("Daten ausgehend").append(Color.DARK_GRAY).append(": ").append(Color.NEON).append(wRate).append(" Bytes/s\n")
			.append(Color.DARK_GREEN).append("Daten eingehend").append(Color.DARK_GRAY).append(": ").append(Color.NEON).append(rRate).append(" Bytes/s\n\n")
			.append(Color.DARK_GREEN).append("Verbunden").append(Color.DARK_GRAY).append(": ").append(Color.NEON).append(DATE_FORMAT.format(new Date(this.gm.connectedTime))).append('\n')
			.append(Color.DARK_GREEN).append("Verbunden seit").append(Color.DARK_GRAY).append(": ").append(Color.NEON).append(Log.str_time((time - this.gm.connectedTime) * 1000L)).append("\n\n")
			.append(Color.DARK_GREEN).append("Aktualisiert").append(Color.DARK_GRAY).append(": ").append(Color.NEON).append(TIME_FORMAT.format(new Date(time)))
			.toString();
	}
	
	private void pickSplash() {
		this.splashLabel.setText(Color.VIOLET + this.rand.pick(Splashes.SPLASHES));
	}
	
	/**
	 * Clears the sprite and growth and sizes the strip at one 10-pixel cell per ten framebuffer
	 * pixels, at least 5: a 1285-pixel-wide framebuffer gives (1285 - 5) / 10 = 128 cells and 128
	 * / 15 = 8 growth steps per tick.
	 */
	private void resetAnimation() {
		this.animStr = this.animBack = "";
		this.animPos = this.animLen = this.animDir = 0;
		this.animStep = false;
		
		this.animWidth = Math.max(5, (this.gm.fbX - 5) / 10);
		this.animGrowth = this.animWidth / 15;
		this.animGrow = new int[this.animWidth];
	}
	
	/**
	 * Advances the sprite one tick: when a move runs out it picks a direction, idling 2 to 3 ticks
	 * or walking 8 to 103; the tick that picks does not move.
	 */
	private void updateAnimation() {
		if(this.animLen == 0) {
			this.animDir = this.rand.zrange(3) - 1;
			this.animLen = this.animDir == 0 ? 2 + this.rand.zrange(2) : 8 + this.rand.zrange(96);
		} else {
			this.animPos += this.animDir;
			// Bouncing keeps animPos within 0 to animWidth - 4, so the four cells the sprite
			// covers never index past the array.
			if(this.animPos == -1) {
				this.animPos = 0;
				this.animDir = 1;
			} else if(this.animPos == this.animWidth - 3) {
				this.animPos = this.animWidth - 4;
				this.animDir = -1;
			}
			--this.animLen;
		}
		
		// The frame flag flips every tick to alternate the sprite's two glyphs.
		this.animStep = !this.animStep;
		StringBuilder sb = new StringBuilder(11);
		sb.append(Color.GRAY).append("[").append(Color.YELLOW);
		
		switch(this.animDir) {
		case -1: sb.append((this.animStep ? '>' : '-') + "' "); break;
		case 0: sb.append("`" + (this.animStep ? 'O' : 'o') + "'"); break;
		case 1: sb.append(" `" + (this.animStep ? '<' : '-')); break;
		}
		
		sb.append(Color.GRAY).append("]");
		this.animStr = sb.toString();
		
		// Cells under the sprite are reset, so growth builds up only where it has not passed
		// recently.
		for(int z = this.animPos; z < this.animPos + 4; z++)
			this.animGrow[z] = 0;
		
		// Each tick adds animGrowth hits to random cells; a cell's color comes from its count
		// divided by 5, so 37 hits gives bucket 7 and magenta, and 80 or more gives violet.
		for(int z = 0; z < this.animGrowth; z++)
			this.animGrow[this.rand.zrange(this.animWidth)]++;
		
		sb = new StringBuilder(this.animWidth + 2);
		sb.append(Color.DARK_GREEN);
		for(int z = 0; z < this.animWidth; z++) {
			switch(this.animGrow[z] / 5) {
			case 0: sb.append(Color.BLACK); break;
			case 1: sb.append(Color.GRAY); break;
			case 2: case 3: sb.append(Color.LIGHT_GRAY); break;
			case 4: case 5: case 6: sb.append(Color.WHITE); break;
			case 7: case 8: case 9: case 10: sb.append(Color.MAGENTA); break;
			case 11: case 12: case 13: case 14: case 15: sb.append(Color.DARK_VIOLET); break;
			default: sb.append(Color.VIOLET); break;
			}
			
			sb.append(",.");
		}
		
		this.animBack = sb.toString();
	}
	
	@Override
	public void updateScreen() {
		if(this.gm.world == null) {
			this.ticks++;
			
			// A new splash is picked on every tick where gm.shift() is true.
			if(this.gm.shift())
				pickSplash();
			
			updateAnimation();
		}
	}
	
	@Override
	public void key(Keysym key, boolean ctrl, boolean shift) {
		super.key(key, ctrl, shift);

		// Each key advances the sequence when it is the one expected (up or W twice, down or S
		// twice, then left/A, right/D, left/A, right/D); any other key resets it to 0, as does any
		// key from step 8 onward.
		if(this.gm.world == null) {
			if(key != Keysym.UP && key != Keysym.W || (this.hacked != 0 && this.hacked != 1)) {
				if(key != Keysym.DOWN && key != Keysym.S || (this.hacked != 2 && this.hacked != 3)) {
					if(key != Keysym.LEFT && key != Keysym.A || (this.hacked != 4 && this.hacked != 6)) {
						if(key != Keysym.RIGHT && key != Keysym.D || (this.hacked != 5 && this.hacked != 7))
							this.hacked = 0;
						else this.hacked++;
					} else this.hacked++;
				} else this.hacked++;
			} else this.hacked++;
		}
	}
	
	@Override
	public void drawOverlays() {
		super.drawOverlays();
		
		if(this.gm.world == null) {
			// Bands at the splash height, centered on the screen, stop 10 pixels short of each
			// side of the splash text.
			int y = 99;
			int h = 16;
			int n = Drawing.getWidth(this.splashLabel.getText(), FONT);
			Drawing.drawRect(0, y, this.gm.fbX / 2 - n / 2 - 10, h, 0x7f7f00ff);
			Drawing.drawRect(this.gm.fbX / 2 + n / 2 + 10, y, this.gm.fbX - (this.gm.fbX / 2 + n / 2 + 10), h, 0x7f7f00ff);
			
			// The strip is right-aligned at the bottom; the sprite sits over cell animPos by
			// stepping left 10 pixels for each of the animWidth - animPos - 4 cells to its right,
			// plus 3 more.
			Drawing.drawText(this.animBack, FONT, this.gm.fbX - Drawing.getWidth(this.animBack, FONT), this.gm.fbY - 18, 0xffffffff);
			Drawing.drawText(this.animStr, FONT, this.gm.fbX - Drawing.getWidth(this.animStr, FONT) - 3 - (this.animWidth - this.animPos - 4) * 10, this.gm.fbY - 20, 0xffffffff);
		}
	}
	
}
