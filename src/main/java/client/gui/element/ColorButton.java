/*
 * A selectable button that draws a square colour swatch at its right end.
 */
package client.gui.element;

import client.renderer.Drawing;

/**
 * A selectable button with a swatch of its colour at the right end.
 */
public class ColorButton extends SelectableButton {
	private int color;

	public ColorButton(int x, int y, int w, int h, ButtonCallback callback, String text, boolean selected, int color) {
		super(x, y, w, h, callback, text, selected);
		this.color = color;
		// A right margin equal to the height keeps the text clear of the swatch.
		this.margin_x2 = this.size_y;
	}

	public void setColor(int color) {
		this.color = color;
	}

	@Override
	protected void drawBackground() {
		super.drawBackground();
		int size = this.size_y - 8;
		// The swatch is inset 4 px and drawn opaque whatever alpha the colour has.
		Drawing.drawRectBorder(this.pos_x + this.size_x - 4 - size, this.pos_y + 4, size, size, 0xff000000 | this.color, 0xff000000, this.gm.style.brdr_btm,
			this.gm.style.brdr_top);
	}
}
