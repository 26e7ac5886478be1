package client.gui.element;

import client.gui.Gui;
import client.renderer.Drawing;

/**
 * Text of several lines from the top of the box, each line drawn on its own (so a colour does not
 * carry over a line break), left aligned or centred.
 */
public class MultiLabel extends Fill {
	private String[] lines = new String[0];
	private int[] offsets = new int[0];

	public MultiLabel(int x, int y, int w, int h, String text, boolean left) {
		super(x, y, w, h, text, left);
	}

	@Override
	protected void drawBackground() {
	}

	@Override
	protected void drawForeground(int x1, int y1, int x2, int y2) {
		int color = this.getTextColor(this.gm.style.text_label);
		for(int z = 0; z < this.lines.length && y1 + (z + 1) * Gui.FONT.getHeight() <= y2; z++) {
			Drawing.drawText(this.lines[z], Gui.FONT, x1 + this.offsets[z], y1 + z * Gui.FONT.getHeight(), color);
		}
	}

	@Override
	public void updateText() {
		this.lines = this.text == null ? new String[0] : this.text.split("\n", -1);
		this.offsets = new int[this.lines.length];
		if(!this.left) {
			int width = this.size_x - (this.margin_x1 + this.margin_x2);
			for(int z = 0; z < this.lines.length; z++) {
				this.offsets[z] = (width - Drawing.getWidth(this.lines[z], Gui.FONT)) / 2;
			}
		}
	}
}
