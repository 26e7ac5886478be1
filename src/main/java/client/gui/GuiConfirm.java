/*
 * A confirmation screen with a title, a message of any number of lines and two buttons, laid out
 * and centred as one block. Both buttons use this screen as their callback. use tells them apart
 * by comparing identity with the stored first button and passes the result to the Callback.
 */
package client.gui;

import client.gui.element.ActButton;
import client.gui.element.ButtonCallback;
import client.gui.element.Label;
import client.gui.element.MultiLabel;
import client.gui.element.PressType;

/**
 * Asks a question with two answers; the callback gets true for the first. It decides which
 * screen follows.
 */
public class GuiConfirm extends Gui implements ButtonCallback {
	public static interface Callback {
		void confirm(boolean confirmed);
	}

	private final Callback callback;
	private final String title;
	private final String message;
	private final String confirmText;
	private final String cancelText;
	private ActButton confirmButton;

	public GuiConfirm(Callback callback, String title, String message, String confirmText, String cancelText) {
		this.callback = callback;
		this.title = title;
		this.message = message;
		this.confirmText = confirmText;
		this.cancelText = cancelText;
	}

	@Override
	public void init(int width, int height) {
		// The -1 limit keeps trailing empty parts, so "a\n" counts as two lines and the buttons
		// sit below both.
		int lines = this.message.split("\n", -1).length;
		this.add(new Label(0, 0, 500, 24, this.title));
		this.add(new MultiLabel(0, 40, 500, lines * FONT.getHeight(), this.message, false));
		this.confirmButton = this.add(new ActButton(48, 60 + lines * FONT.getHeight(), 200, 0, this, this.confirmText));
		this.add(new ActButton(252, 60 + lines * FONT.getHeight(), 200, 0, this, this.cancelText));
		this.shift();
	}

	@Override
	public String getTitle() {
		return "Aktion best\u00e4tigen";
	}

	@Override
	public void use(ActButton elem, PressType action) {
		this.callback.confirm(elem == this.confirmButton);
	}
}
