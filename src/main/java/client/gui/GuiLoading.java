/*
 * Shows a loading message with a single button. When online, the button unloads through gm and the
 * background adds a textured layer under a dark gradient. Otherwise the button is disabled.
 */
package client.gui;

import client.gui.element.ActButton;
import client.gui.element.ButtonCallback;
import client.gui.element.Label;
import client.gui.element.PressType;
import client.renderer.Drawing;

import common.assets.Textures;

public class GuiLoading extends Gui {
	public static final GuiLoading INSTANCE = new GuiLoading(true, "Lade Welt ...");

	private final boolean online;
	private final String message;

	public GuiLoading(boolean online, String message) {
		this.online = online;
		this.message = message;
	}

	public void init(int width, int height) {
		add(new Label(0, 0, 0, 0, message));
		// The enabled flag is set on the returned button, so the offline variant shows its label
		// but cannot be pressed.
		add(new ActButton(0, 300, 0, 0, new ButtonCallback() {
			public void use(ActButton elem, PressType action) {
				if (online) {
					gm.unload();
				}
			}
		}, online ? "Server verlassen" : "Verbindung abbrechen")).enabled = online;

		shift();
	}

	public String getTitle() {
		return message;
	}

	public void drawMainBackground() {
		super.drawMainBackground();
		if (online) {
			Drawing.drawTexturedRect(-1, Textures.background_inv, 128, 128, 0, 0, 0, 0, gm.fbX, gm.fbY);
			Drawing.drawGradient(0, 0, gm.fbX, gm.fbY, 0x20000000, 0xFF000000);
		}
	}

	public boolean isOnline() {
		return online;
	}
}
