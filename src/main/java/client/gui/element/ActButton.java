/*
 * A button drawn as a bordered gradient with centred text. A left, right or middle press plays the
 * click sound and passes the press type to the callback.
 */
package client.gui.element;

import client.gui.Gui;
import client.input.Button;
import client.renderer.Drawing;

/**
 * A button that runs its callback when pressed with the left, right or middle mouse button.
 * Default size 320 x 24.
 */
public class ActButton extends Element {
	private final ButtonCallback func;

	public ActButton(int x, int y, int w, int h, ButtonCallback callback, String text) {
		super(x, y, w <= 0 ? 320 : w, h <= 0 ? 24 : h, text);
		this.func = callback;
		this.margin_x1 = this.margin_y1 = this.margin_x2 = this.margin_y2 = 1;
	}

	@Override
	public void mouse(Button btn, int x, int y, boolean ctrl, boolean shift) {
		// Any other mouse button gives null and is ignored, with no sound.
		PressType action = getPress(btn);
		if(action == null)
			return;
		this.playSound();
		this.func.use(this, action);
	}

	@Override
	protected void drawBackground() {
		Drawing.drawGradient(this.pos_x, this.pos_y, this.size_x, this.size_y, this.gm.style.fill_top, this.gm.style.fill_btm, this.gm.style.brdr_top,
			this.gm.style.brdr_btm);
	}

	@Override
	protected void drawForeground(int x1, int y1, int x2, int y2) {
		// The text is drawn at half brightness while the button is disabled.
		Drawing.drawText(this.text, Gui.FONT, x1 + this.text_x, y1 + this.text_y, this.getTextColor(this.gm.style.text_base));
	}
}
