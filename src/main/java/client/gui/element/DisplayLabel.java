package client.gui.element;

import client.gui.Gui;
import client.renderer.Drawing;

/**
 * A dark display of a fixed number of text lines, left aligned.
 */
public class DisplayLabel extends MultiLabel {
	public DisplayLabel(int x, int y, int w, int lines, String text) {
		super(x, y, w, lines * Gui.FONT.getHeight() + 6, text, true);
		this.margin_x1 = this.margin_x2 = 4;
		this.margin_y1 = this.margin_y2 = 3;
	}

	@Override
	protected void drawBackground() {
		Drawing.drawRectBorder(this.pos_x, this.pos_y, this.size_x, this.size_y, 0xff000000, 0xff000000, this.gm.style.brdr_btm, this.gm.style.brdr_top);
	}
}
