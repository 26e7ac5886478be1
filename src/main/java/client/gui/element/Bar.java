/*
 * A progress bar: a dark bordered box filled from the left in proportion to the clamped progress,
 * with its label centred over it.
 */
package client.gui.element;

import client.gui.Gui;
import client.renderer.Drawing;

import common.util.ExtMath;

/**
 * A progress bar from 0 to 1 with a centred text on it.
 */
public class Bar extends Fill {
	private float progress;

	public Bar(int x, int y, int w, int h) {
		super(x, y, w, h, "");
	}

	public void setProgress(float progress) {
		this.progress = ExtMath.clampf(progress, 0.0f, 1.0f);
	}

	@Override
	protected void drawBackground() {
		Drawing.drawRectBorder(this.pos_x, this.pos_y, this.size_x, this.size_y, 0xff000000, 0xff000000, this.gm.style.brdr_btm, this.gm.style.brdr_top);
		// The fill sits 2 px inside the border on each side; for example, a width of 204 at
		// progress 0.5 gives a 100 px fill.
		int w = (int)((this.size_x - 4) * this.progress);
		if(w > 0)
			Drawing.drawGradient(this.pos_x + 2, this.pos_y + 2, w, this.size_y - 4, this.gm.style.fill_top, this.gm.style.fill_btm);
	}

	@Override
	protected void drawForeground(int x1, int y1, int x2, int y2) {
		Drawing.drawText(this.text, Gui.FONT, x1 + this.text_x, y1 + this.text_y, this.getTextColor(this.gm.style.text_label));
	}
}
