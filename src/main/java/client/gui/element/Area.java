/*
 * A multi-line text box that wraps at the inner width and keeps a vertical scroll offset in
 * pixels. The scroll range is the full laid-out text height minus the inner height. Wheel, text
 * and caret changes either clamp the offset into that range or move it just enough to show the
 * caret line. Up and down move the caret by hit-testing a point one font height above or below it.
 */
package client.gui.element;

import client.gui.Gui;
import client.input.Keysym;
import client.renderer.Drawing;

/**
 * Text of several lines, wrapped at the right edge and scrolled with the mouse wheel. Read only
 * without a capacity; with one, return starts a new line. A view that shows the end of the text
 * keeps showing it when the text grows.
 */
public class Area extends Textbox {
	private int scroll;

	public Area(int x, int y, int w, int h, int cap, String text) {
		super(x, y, w, h, cap, null, text);
	}

	public Area(int x, int y, int w, int h, String text) {
		this(x, y, w, h, 0, text);
	}

	private int getTextHeight() {
		return Drawing.txt_size(0, 0, 0, 0, this.size_x - this.margin_x1 - this.margin_x2, Integer.MAX_VALUE, this.getDrawText(), Gui.FONT).ypos
			+ Gui.FONT.getHeight();
	}

	private int getMaxScroll() {
		// For example, 42 px of text in a box 30 px high after margins gives a maximum of 12; text
		// shorter than the box gives 0.
		return Math.max(0, this.getTextHeight() - (this.size_y - this.margin_y1 - this.margin_y2));
	}

	@Override
	protected int getOffset(int x, int y) {
		int x1 = this.pos_x + this.margin_x1;
		int ty = this.pos_y + this.margin_y1 - this.scroll;
		Drawing.Offset off = Drawing.txt_offset(x, y, x1, ty, x1, ty, this.pos_x + this.size_x - this.margin_x2, Integer.MAX_VALUE, this.getDrawText(), Gui.FONT);
		return off == null ? 0 : off.offset;
	}

	@Override
	protected void showCaret() {
		int caret = Drawing.txt_coord(this.getCaret(), 0, 0, 0, 0, this.size_x - this.margin_x1 - this.margin_x2, Integer.MAX_VALUE, this.getDrawText(), Gui.FONT).ypos;
		int height = this.size_y - this.margin_y1 - this.margin_y2;
		// Scrolls only as far as needed: up to the caret line's top if it is above the view, else
		// until its bottom meets the inner bottom edge.
		if(caret < this.scroll)
			this.scroll = caret;
		else if(caret + Gui.FONT.getHeight() > this.scroll + height)
			this.scroll = caret + Gui.FONT.getHeight() - height;
	}

	@Override
	public void updateText() {
		super.updateText();
		this.scroll = Math.min(this.scroll, this.getMaxScroll());
	}

	@Override
	public void setText(String text) {
		boolean end = this.scroll >= this.getMaxScroll();
		super.setText(text);
		if(end)
			this.scroll = this.getMaxScroll();
	}

	@Override
	public void setGui(Gui gui) {
		super.setGui(gui);
		// A newly added area starts scrolled to the end of its text.
		this.scroll = this.getMaxScroll();
	}

	@Override
	public void scroll(int scr_x, int scr_y, int x, int y, boolean ctrl, boolean shift) {
		if(scr_y != 0)
			this.scroll = Math.max(0, Math.min(this.getMaxScroll(), this.scroll - scr_y * this.gm.scrollLines * Gui.FONT.getHeight()));
	}

	/**
	 * Return and keypad enter insert a line break only when the area has a capacity and a caret;
	 * every other case goes to Textbox.
	 */
	@Override
	public void key(Keysym key, boolean ctrl, boolean shift) {
		if(this.sel_start >= 0 && (key == Keysym.UP || key == Keysym.DOWN)) {
			int x1 = this.pos_x + this.margin_x1;
			int ty = this.pos_y + this.margin_y1 - this.scroll;
			Drawing.Vec2i pos = Drawing.txt_coord(this.getCaret(), x1, ty, x1, ty, this.pos_x + this.size_x - this.margin_x2, Integer.MAX_VALUE, this.getDrawText(),
				Gui.FONT);
			// From the first line, up jumps to the start of the text because no line lies above
			// it.
			if(key == Keysym.UP && pos.ypos <= ty)
				this.setCaret(0, shift);
			else
				this.setCaret(this.getOffset(pos.xpos, pos.ypos + (key == Keysym.UP ? -1 : 1) * Gui.FONT.getHeight()), shift);
		}
		else if(this.capacity > 0 && this.sel_start >= 0 && (key == Keysym.RETURN || key == Keysym.KP_ENTER))
			this.insertText("\n");
		else
			super.key(key, ctrl, shift);
	}

	@Override
	protected void drawForeground(int x1, int y1, int x2, int y2) {
		this.drawText(x1, y1 - this.scroll, x2, x1, y1, x2, y2);
	}
}
