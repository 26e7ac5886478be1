/*
 * A one-line text field that scrolls its text sideways by a pixel offset to keep the caret
 * visible. Return, tab, up and down become FieldAction events for the optional callback and do not
 * edit the text. Gaining or losing focus sends FOCUS or UNFOCUS. A caret exists only while
 * sel_start is non-negative; without one, the cursor counts as being at the end of the text.
 */
package client.gui.element;

import client.gui.Gui;
import client.input.Keysym;
import client.renderer.Drawing;

import common.util.CharValidator;

/**
 * A single line of text input that scrolls sideways. Return, tab (backwards with shift), up, down
 * and focus changes are passed to the callback, which may be null.
 */
public class Field extends Textbox {
	private final FieldCallback func;
	private int scroll;

	public Field(int x, int y, int w, int h, int cap, FieldCallback callback, CharValidator validator, String text) {
		super(x, y, w <= 0 ? 320 : w, h <= 0 ? 24 : h, cap, validator, text);
		this.func = callback;
	}

	public Field(int x, int y, int w, int h, int cap, FieldCallback callback, String text) {
		this(x, y, w, h, cap, callback, null, text);
	}

	private void action(FieldAction action) {
		if(this.func != null)
			this.func.use(this, action);
	}

	private int getTextY() {
		// Centres one font line inside the margins; for example, height 24, margins of 1 and a 14
		// px font place the text at pos_y + 1 + 4.
		return this.pos_y + this.margin_y1 + (this.size_y - this.margin_y1 - this.margin_y2 - Gui.FONT.getHeight()) / 2;
	}

	@Override
	protected int getOffset(int x, int y) {
		int tx = this.pos_x + this.margin_x1 - this.scroll;
		int ty = this.getTextY();
		// Hit-tests along the single text line at its own y, with no wrapping limit.
		Drawing.Offset off = Drawing.txt_offset(x, ty, tx, ty, tx, ty, Integer.MAX_VALUE, Integer.MAX_VALUE, this.getDrawText(), Gui.FONT);
		return off == null ? 0 : off.offset;
	}

	@Override
	protected void showCaret() {
		int width = this.size_x - this.margin_x1 - this.margin_x2;
		int caret = this.sel_start < 0 ? 0 : Drawing.txt_coord(this.getCaret(), 0, 0, 0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE, this.getDrawText(), Gui.FONT).xpos;
		// For example, a width of 100 and a caret at x 130 give a scroll of 31, which puts the
		// caret on the last visible pixel.
		if(caret - this.scroll > width - 1)
			this.scroll = caret - width + 1;
		else if(caret < this.scroll)
			this.scroll = caret;
	}

	@Override
	public void setText(String text) {
		super.setText(text);
		// With focus, the caret moves to the end of the new text; without it, the view returns to
		// the start.
		if(this.sel_start >= 0)
			this.setCaret(this.text.length(), false);
		else
			this.scroll = 0;
	}

	public int getCursorPos() {
		return this.sel_start < 0 ? this.text.length() : this.getCaret();
	}

	/**
	 * Start of the word the cursor is in or after: the position behind the last space before it.
	 */
	public int getSpaceBeforeCur() {
		// For example, "say hel" with the cursor at 7 gives 4; with no space before the cursor,
		// lastIndexOf gives -1 and the result is 0.
		return this.text.lastIndexOf(' ', this.getCursorPos() - 1) + 1;
	}

	public void deleteSpaceToCur() {
		int start = this.getSpaceBeforeCur();
		int end = this.getCursorPos();
		// Cuts from the word start to the cursor, so "say hel" becomes "say ".
		this.text = this.text.substring(0, start) + this.text.substring(end);
		if(this.sel_start >= 0)
			this.setCaret(start, false);
	}

	public void setSelected() {
		if(this.gui != null)
			this.gui.select(this);
	}

	public void setDeselected() {
		if(this.gui != null && this.gui.selected == this)
			this.gui.select(null);
	}

	@Override
	public void select() {
		// Keeps an existing caret, else places one at the end of the text.
		if(this.sel_start < 0)
			this.setCaret(this.text.length(), false);
		this.action(FieldAction.FOCUS);
	}

	@Override
	public void deselect() {
		super.deselect();
		this.scroll = 0;
		this.action(FieldAction.UNFOCUS);
	}

	@Override
	public void key(Keysym key, boolean ctrl, boolean shift) {
		if(key == Keysym.RETURN || key == Keysym.KP_ENTER)
			this.action(FieldAction.SEND);
		else if(key == Keysym.TAB)
			this.action(shift ? FieldAction.BACKWARD : FieldAction.FORWARD);
		else if(key == Keysym.UP)
			this.action(FieldAction.PREVIOUS);
		else if(key == Keysym.DOWN)
			this.action(FieldAction.NEXT);
		else
			super.key(key, ctrl, shift);
	}

	@Override
	protected void drawForeground(int x1, int y1, int x2, int y2) {
		int tx = x1 - this.scroll;
		int ty = this.getTextY();
		this.drawText(tx, ty, Integer.MAX_VALUE, x1, y1, x2, y2);
	}
}
