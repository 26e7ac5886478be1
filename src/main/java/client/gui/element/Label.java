package client.gui.element;

import client.gui.Gui;
import client.renderer.Drawing;

/**
 * Plain text, one font line high unless a height is given. The forms without a height put the
 * label just above the element at y, as its caption.
 */
public class Label extends Fill {
	public Label(int x, int y, int w, int h, String text, boolean left) {
		super(x, y, w, h <= 0 ? Gui.FONT.getHeight() : h, text, left);
	}

	public Label(int x, int y, int w, int h, String text) {
		this(x, y, w, h, text, false);
	}

	public Label(int x, int y, int w, String text, boolean left) {
		this(x, y - Gui.FONT.getHeight() - 4, w, 0, text, left);
	}

	public Label(int x, int y, int w, String text) {
		this(x, y, w, text, false);
	}

	@Override
	protected void drawBackground() {
	}

	@Override
	protected void drawForeground(int x1, int y1, int x2, int y2) {
		Drawing.drawText(this.text, Gui.FONT, x1 + this.text_x, y1 + this.text_y, this.getTextColor(this.gm.style.text_label));
	}
}
