package client.gui.element;

import client.gui.Gui;
import client.input.Button;
import client.input.Keysym;
import client.renderer.Drawing;
import client.window.Draw;

import common.util.CharValidator;
import common.util.ExtMath;

/**
 * Text with a caret and a selection, shared by Field and Area. sel_start .. sel_end is the
 * selected range, sel_drag the end it was started from, and all three are -1 while the box has
 * no caret. A capacity of 0 makes the text read only; it can still be selected.
 */
abstract class Textbox extends Element {
	protected static final int SELECTION = 0x803060ff;

	protected final int capacity;
	protected final CharValidator validator;
	protected int sel_start = -1;
	protected int sel_end = -1;
	protected int sel_drag = -1;

	private boolean dragging;
	private boolean caret;
	private long caretTime;
	private long lastClick;
	private int lastOffset = -1;

	protected Textbox(int x, int y, int w, int h, int cap, CharValidator validator, String text) {
		super(x, y, w, h, text);
		this.capacity = cap;
		this.validator = validator;
		this.margin_x1 = this.margin_x2 = 4;
		this.margin_y1 = this.margin_y2 = 2;
	}

	/**
	 * Offset in the text at the point, for placing the caret.
	 */
	protected abstract int getOffset(int x, int y);

	/**
	 * Moves the view so that the caret can be seen.
	 */
	protected abstract void showCaret();

	/**
	 * The text as drawn, of the same length as the real one.
	 */
	protected String getDrawText() {
		return this.text;
	}

	protected int getCaret() {
		return this.sel_drag == this.sel_start ? this.sel_end : this.sel_start;
	}

	protected boolean hasFocus() {
		return this.gui != null && this.gui.selected == this;
	}

	protected void setCaret(int pos, boolean extend) {
		pos = ExtMath.clampi(pos, 0, this.text.length());
		if(!extend || this.sel_start < 0) {
			this.sel_start = this.sel_end = this.sel_drag = pos;
		}
		else {
			this.sel_start = Math.min(this.sel_drag, pos);
			this.sel_end = Math.max(this.sel_drag, pos);
		}
		this.caretTime = System.currentTimeMillis();
		this.showCaret();
	}

	protected void clip(int x1, int y1, int x2, int y2) {
		this.gm.scissor(x1, this.gm.fbRawY / this.gm.scale - y2, x2 - x1, y2 - y1);
	}

	/**
	 * Draws the text laid out from (x, y), wrapping at wrap, clipped to the box x1, y1 - x2, y2.
	 */
	protected void drawText(int x, int y, int wrap, int x1, int y1, int x2, int y2) {
		String str = this.getDrawText();
		this.clip(x1, y1, x2, y2);
		if(this.sel_start >= 0 && this.sel_end > this.sel_start)
			Drawing.txt_overlay(this.sel_start, this.sel_end, x, y, x, y, wrap, y2, SELECTION, str, Gui.FONT);
		Drawing.txt_draw(x, y, x, y, wrap, y2, this.getTextColor(this.gm.style.text_field), str, Gui.FONT);
		if(this.caret && this.capacity > 0 && this.sel_start >= 0 && this.hasFocus()) {
			Drawing.Vec2i pos = Drawing.txt_coord(this.getCaret(), x, y, x, y, wrap, Integer.MAX_VALUE, str, Gui.FONT);
			Drawing.drawRect(pos.xpos, pos.ypos, 1, Gui.FONT.getHeight(), this.gm.style.text_field);
		}
		Draw.endScissor();
	}

	@Override
	public void updateText() {
		if(this.sel_start >= 0) {
			this.sel_start = Math.min(this.sel_start, this.text.length());
			this.sel_end = Math.min(this.sel_end, this.text.length());
			this.sel_drag = Math.min(this.sel_drag, this.text.length());
		}
	}

	/**
	 * Replaces the selection by str, cut to what the capacity leaves room for.
	 */
	public void insertText(String str) {
		if(this.sel_start < 0)
			this.setCaret(this.text.length(), false);
		int room = this.capacity - (this.text.length() - (this.sel_end - this.sel_start));
		if(room <= 0 && this.sel_end == this.sel_start)
			return;
		if(str.length() > room)
			str = str.substring(0, Math.max(0, room));
		int pos = this.sel_start + str.length();
		this.text = this.text.substring(0, this.sel_start) + str + this.text.substring(this.sel_end);
		this.setCaret(pos, false);
	}

	protected void remove(int start, int end) {
		this.text = this.text.substring(0, start) + this.text.substring(end);
		this.setCaret(start, false);
	}

	private int wordLeft(int pos) {
		while(pos > 0 && Character.isWhitespace(this.text.charAt(pos - 1))) {
			--pos;
		}
		while(pos > 0 && !Character.isWhitespace(this.text.charAt(pos - 1))) {
			--pos;
		}
		return pos;
	}

	private int wordRight(int pos) {
		while(pos < this.text.length() && !Character.isWhitespace(this.text.charAt(pos))) {
			++pos;
		}
		while(pos < this.text.length() && Character.isWhitespace(this.text.charAt(pos))) {
			++pos;
		}
		return pos;
	}

	@Override
	public void key(Keysym key, boolean ctrl, boolean shift) {
		if(this.sel_start < 0)
			return;
		int caret = this.getCaret();
		if(ctrl && key == Keysym.A) {
			this.sel_start = this.sel_drag = 0;
			this.sel_end = this.text.length();
		}
		else if(key == Keysym.LEFT)
			this.setCaret(ctrl ? this.wordLeft(caret) : (!shift && this.sel_start != this.sel_end ? this.sel_start : caret - 1), shift);
		else if(key == Keysym.RIGHT)
			this.setCaret(ctrl ? this.wordRight(caret) : (!shift && this.sel_start != this.sel_end ? this.sel_end : caret + 1), shift);
		else if(key == Keysym.HOME)
			this.setCaret(ctrl ? 0 : this.text.lastIndexOf('\n', caret - 1) + 1, shift);
		else if(key == Keysym.END) {
			int end = this.text.indexOf('\n', caret);
			this.setCaret(ctrl || end < 0 ? this.text.length() : end, shift);
		}
		else if(this.capacity > 0 && (key == Keysym.BACKSPACE || key == Keysym.DELETE)) {
			if(this.sel_start != this.sel_end)
				this.remove(this.sel_start, this.sel_end);
			else if(key == Keysym.BACKSPACE && caret > 0)
				this.remove(ctrl ? this.wordLeft(caret) : caret - 1, caret);
			else if(key == Keysym.DELETE && caret < this.text.length())
				this.remove(caret, ctrl ? this.wordRight(caret) : caret + 1);
		}
	}

	/**
	 * Takes printable characters of the font (up to 0xFF) that pass the validator.
	 */
	@Override
	public void character(char code) {
		if(this.capacity > 0 && this.sel_start >= 0 && code >= 0x20 && code != 0x7f && code < 0x100 && (this.validator == null || this.validator.valid(code)))
			this.insertText(Character.toString(code));
	}

	@Override
	public void mouse(Button btn, int x, int y, boolean ctrl, boolean shift) {
		if(btn != Button.MOUSE_LEFT)
			return;
		int offset = this.getOffset(x, y);
		long time = System.currentTimeMillis();
		boolean dclick = offset == this.lastOffset && time - this.lastClick < this.gm.dclickDelay;
		this.lastClick = dclick ? 0L : time;
		this.lastOffset = offset;
		this.setCaret(offset, shift);
		this.dragging = true;
		if(dclick)
			this.onDoubleClick();
	}

	@Override
	public void drag(int x, int y) {
		if(this.dragging && this.sel_start >= 0)
			this.setCaret(this.getOffset(x, y), true);
	}

	@Override
	public void mouserel(Button btn, int x, int y) {
		this.dragging = false;
	}

	/**
	 * Selects the word around the caret.
	 */
	protected void onDoubleClick() {
		if(this.sel_start < 0)
			return;
		int start = this.sel_start;
		int end = this.sel_end;
		while(start > 0 && !Character.isWhitespace(this.text.charAt(start - 1))) {
			--start;
		}
		while(end < this.text.length() && !Character.isWhitespace(this.text.charAt(end))) {
			++end;
		}
		this.sel_start = this.sel_drag = start;
		this.sel_end = end;
	}

	/**
	 * The caret blinks at 500 ms, starting visible after each move.
	 */
	@Override
	public void update() {
		this.caret = (System.currentTimeMillis() - this.caretTime) % 1000L < 500L;
	}

	@Override
	public void deselect() {
		this.sel_start = this.sel_end = this.sel_drag = -1;
		this.dragging = false;
	}

	@Override
	protected void drawBackground() {
		Drawing.drawGradient(this.pos_x, this.pos_y, this.size_x, this.size_y, this.gm.style.field_top, this.gm.style.field_btm, this.gm.style.brdr_btm,
			this.gm.style.brdr_top);
	}
}
