/*
 * Draws a sunken box with fixed text that never takes hover. A zero or negative width or height
 * falls back to 320 by 24. The left flag moves the text to the box's left edge.
 */
package client.gui.element;

import client.gui.Gui;
import client.renderer.Drawing;

/**
 * A sunken box with a fixed text, filling a place in a row of controls. Default size 320 x 24.
 */
public class Fill extends Element {
	protected final boolean left;

	public Fill(int x, int y, int w, int h, String text) {
		this(x, y, w, h, text, false);
	}

	protected Fill(int x, int y, int w, int h, String text, boolean left) {
		super(x, y, w <= 0 ? 320 : w, h <= 0 ? 24 : h, text);
		this.left = left;
	}

	@Override
	protected void drawBackground() {
		Drawing.drawGradient(this.pos_x, this.pos_y, this.size_x, this.size_y, this.gm.style.fill_btm, this.gm.style.fill_top, this.gm.style.brdr_btm,
			this.gm.style.brdr_top);
	}

	@Override
	protected void drawForeground(int x1, int y1, int x2, int y2) {
		Drawing.drawText(this.text, Gui.FONT, x1 + this.text_x, y1 + this.text_y, this.getTextColor(this.gm.style.text_base));
	}

	@Override
	public void updateText() {
		super.updateText();
		// This runs after the parent's layout, so a left-aligned fill replaces only the horizontal
		// text offset and keeps the vertical one.
		if(this.left)
			this.text_x = 0;
	}

	@Override
	public boolean canHover() {
		return false;
	}
}
