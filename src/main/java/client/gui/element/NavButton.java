package client.gui.element;

import client.Client;
import client.gui.Gui;

/**
 * Opens another screen; a null target closes the gui and returns to the game.
 */
public class NavButton extends ActButton {
	public NavButton(int x, int y, int w, int h, Gui gui, String text) {
		super(x, y, w, h, (elem, action) -> Client.CLIENT.show(gui), text);
	}
}
