/*
 * Builds the options screen: fullscreen and display mode, a frame-rate slider, and rows of
 * selectors for graphics, interface and volume settings bound to named variables, ending with
 * buttons to the key binding screen and back to the menu. Layout is a two-column grid 322 pixels
 * apart, with y advanced 26 per row and 34 between sections. Most controls write through
 * gm.getVar(...).parse, and two labels describing view distance and field of view are refreshed
 * every tick from gm.
 */
package client.gui;

import client.audio.Volume;
import client.gui.element.ActButton;
import client.gui.element.Dropdown;
import client.gui.element.DropdownCallback;
import client.gui.element.Fill;
import client.gui.element.Label;
import client.gui.element.NavButton;
import client.gui.element.PressType;
import client.gui.element.SelectableButton;
import client.gui.element.Slider;
import client.gui.element.SliderCallback;
import client.gui.element.Toggle;
import client.gui.element.ToggleCallback;
import client.window.Draw;
import client.window.Draw.DisplayMode;

import common.data.Color;
import common.util.ExtMath;

import java.util.ArrayList;
import java.util.List;

public class GuiOptions extends Gui {
	
	private static final String[] DISTANCES = new String[] {"Gruselig", "Winzig", "Gering", "Normal", "Weit", "Extrem", "Überdreht", "GPU aufheizen", "GPU backen"};
	
	public static final GuiOptions INSTANCE = new GuiOptions();
	
	private Label distanceLabel, fovLabel;
	
	private GuiOptions() {
	}
	
	@Override
	public void init(int width, int height) {
		int x = 0, y = 0;
		
		add(new Label(161, y, 320, 24, "Einstellungen"));
		y += 26;

		add(new Toggle(0, y, 0, 0, false, this.gm.fullscreen, new ToggleCallback() {
			@Override
			public void use(Toggle elem, boolean value) {
				GuiOptions.this.gm.full(value);
			}
		}, "Vollbild"));
		
		// List length fits the screen height: (height - 146) / font height clamped to 4..28, e.g.
		// 626 pixels with a 16-pixel font gives 30, clamped to 28.
		int maxModes = ExtMath.clampi((height - 146) / FONT.getHeight(), 4, 28);
		DisplayMode[] dmodes = Draw.getDisplayModes();
		if(dmodes != null) {
			List<DisplayMode> modes = new ArrayList<>();
			// Walks from the end of the mode array, keeping only modes of at least 1240x760 and
			// inserting at the front so kept modes stay in array order, until maxModes are kept.
			for(int z = dmodes.length - 1; z >= 0 && modes.size() < maxModes; z--) {
				DisplayMode mode = dmodes[z];
				if(mode.width() >= 1240 && mode.height() >= 760)
					modes.add(0, mode);
			}
			
			if(!modes.isEmpty()) {
				// Defaults to the last kept mode, replaced by one equal to gm.vidMode if present;
				// picking a mode stores it and turns fullscreen on.
				DisplayMode selected = modes.get(modes.size() - 1);
				for(DisplayMode mode : modes)
					if(mode.equals(this.gm.vidMode))
						selected = mode;
				
				add(new Dropdown<DisplayMode>(322, y, 0, 0, false, modes.toArray(new DisplayMode[modes.size()]), modes.get(modes.size() - 1), selected, new DropdownCallback<DisplayMode>() {
					@Override
					public void use(Dropdown<DisplayMode> elem, DisplayMode value) {
						GuiOptions.this.gm.vidMode = value;
						GuiOptions.this.gm.full(true);
					}
				}, (String) null));
			} else dmodes = null;
		}
		
		// Null here both when the platform gives no modes and when none is large enough, which
		// shows a red placeholder.
		if(dmodes == null) {
			add(new Fill(322, y, 0, 0, Color.RED + "<?>"));
		}
		
		y += 26;
		
		// Slider positions 0..352 map to the sync variable: 0 is VSync (0), 352 is unbounded (-1),
		// and n between is n + 9 FPS; reading back, sync 60 gives position 51, and 1 to 9 snap to
		// position 1, i.e. 10 FPS.
		add(new Slider(0, y, 0, 0, 0, 0, 352, 0, this.gm.sync < 0 ? 352 : (this.gm.sync == 0 ? 0 : (this.gm.sync < 10 ? 1 : this.gm.sync - 9)), new SliderCallback() {
			@Override
			public void use(Slider elem, int value) {
				GuiOptions.this.gm.getVar("win_sync").parse("" + (value > 0 && value < 352 ? value + 9 : (value == 0 ? 0 : -1)));
				GuiOptions.this.gm.setDirty();
			}
		}, new Formatter<Slider>() {
			@Override
			public String use(Slider elem) {
				int value = elem.getValue();
				return "Max. Bildrate: " + (value > 0 && value < 352 ? (value + 9) + " FPS" : (value == 0 ? "VSync" : "Unbegrenzt"));
			}
		}));
		
		addSelector("phy_sensitivity", 322, y, 0, 0);
		y += 34;
		
		add(new Label(161, y, 320, 24, "Grafik"));
		y += 26;
		this.distanceLabel = add(new Label(0, y, 0, ""));
		addSelector("chunk_view_distance", 0, y, 0, 0);
		this.fovLabel = add(new Label(322, y, 0, ""));
		addSelector("draw_fov", 322, y, 0, 0);
		y += 26;
		addSelector("draw_downfall_range", 0, y, 0, 0);
		addSelector("draw_void_particles", 322, y, 0, 0);
		y += 26;
		addSelector("draw_fog", 0, y, 0, 0);
		addSelector("draw_tex_filter", 322, y, 0, 0);
		y += 26;
		addSelector("draw_tex_mipmaps", 0, y, 0, 0);
		addSelector("draw_tex_anisotropic", 322, y, 0, 0);
		y += 26;
		addSelector("draw_thirdperson_distance", 0, y, 0, 0);
		addSelector("draw_walking", 322, y, 0, 0);
		y += 34;
		
		add(new Label(161, y, 320, 24, "Oberfläche"));
		y += 26;
		addSelector("gui_theme", 0, y, 0, 0);
		
		// Scale buttons share the 220 pixels beside a 100-pixel label: (320 - 100) / 5 = 44 each,
		// for scales x1 to x5, with the current gm.scaleVar shown selected.
		int dw = 100, sw = (320 - dw) / 5;
		
		add(new Fill(322, y, dw, 0, this.gm.getVar("gui_scale").getDisplay()));
		for(int z = 0; z < 5; z++) {
			final int scale = z + 1;
			add(new SelectableButton(322 + dw + sw * z, y, sw, 0, (elem, action) -> this.gm.getVar("gui_scale").parse("" + scale), "x" + scale, this.gm.scaleVar == scale));
		}
		
		y += 26;
		addSelector("crosshair_style", 0, y, 0, 0);
		addSelector("hud_margin", 322, y, 0, 0);
		y += 26;
		addSelector("overlay_enabled", 0, y, 0, 0);
		addSelector("overlay_opacity", 322, y, 0, 0);
		y += 26;
		addSelector("overlay_fadeout", 0, y, 0, 0);
		addSelector("chat_permanent", 322, y, 0, 0);
		y += 34;
		
		add(new Label(161, y, 320, 24, "Lautstärke"));
		y += 26;

		// Volume selectors fill rows of four, 161 pixels apart; a full last row has already
		// advanced y, which the check below undoes.
		for(Volume volume : Volume.VALUES) {
			addSelector(volume.getCVarName(), x * 161, y, 159, 0);
			
			if(++x == 4) {
				x = 0;
				y += 26;
			}
		}
		
		if(Volume.VALUES.length % 4 == 0)
			y -= 26;
		
		y += 34;
		add(new NavButton(0, y, 642, 0, GuiBinds.INSTANCE, "Steuerung und Tastenbelegung anpassen"));
		
		this.distanceLabel.setText(getDistanceName());
		this.fovLabel.setText(getFovName());
		
		shift();
		add(new NavButton((width - 320) / 2, height - 26, 0, 0, GuiMenu.INSTANCE, "Zurück"));
	}
	
	private String getDistanceName() {
		int distance = this.gm.renderDistance;
		// Index is (distance + 1) / 4, with '+' when (distance + 1) / 2 is odd: distance 10 gives
		// index 2 and 5, which is odd, so "160 Blöcke, Gering+"; negative values and values above
		// 32 use the ends of the list.
		String str = distance < 0 ? DISTANCES[0] : (distance > 32 ? DISTANCES[DISTANCES.length - 1] : DISTANCES[(distance + 1) / 4]);
		if(distance > 2 && distance <= 32 && (((distance + 1) / 2) & 1) == 1)
			str += '+';
		return String.format("%d Blöcke, %s", this.gm.renderDistance * 16, str);
	}
	
	private String getFovName() {
		return this.gm.fov <= 30.0F ? "Fernglas" : (this.gm.fov <= 50.0F ? "Adlerauge" : (this.gm.fov >= 150.0F ? "Augenschmerzen" : (this.gm.fov >= 120.0F ? "PC-FPS-Pro TM" : "Normal")));
	}
	
	/**
	 * Labels are refreshed each tick so they follow changes made through the selectors.
	 */
	@Override
	public void updateScreen() {
		this.distanceLabel.setText(getDistanceName());
		this.fovLabel.setText(getFovName());
	}

	@Override
	public String getTitle() {
		return "Einstellungen";
	}
	
}
