/*
 * Cycles an index through a values array. Left click steps forward and right click back, both
 * wrapping around, and middle click jumps to def. The label, sound and callback run only when the
 * index actually changes. An init or def missing from the array falls back to index 0, and an
 * empty array ignores clicks and shows only the name.
 */
package client.gui.element;

import client.gui.Gui;
import client.input.Button;
import client.renderer.Drawing;

import common.util.Enumerable;

/**
 * Steps through a fixed list of values: left click forward, right click back, middle click to the
 * default. The callback gets the very instance taken from the values array.
 */
public class Switch<T> extends Element {
	private final SwitchCallback<T> func;
	private final T[] values;
	private final T def;
	private final String name;
	private int value;

	public Switch(int x, int y, int w, int h, T[] values, T def, T init, SwitchCallback<T> callback, String text) {
		super(x, y, w <= 0 ? 320 : w, h <= 0 ? 24 : h, text);
		this.func = callback;
		this.values = values;
		this.def = def;
		this.name = text;
		this.value = Math.max(0, indexOf(values, init));
		this.margin_x1 = this.margin_y1 = this.margin_x2 = this.margin_y2 = 1;
	}

	static <T> int indexOf(T[] values, T value) {
		for(int z = 0; z < values.length; z++) {
			// Matches by identity or equals, so passing null finds a null entry.
			if(values[z] == value || (values[z] != null && values[z].equals(value)))
				return z;
		}
		return -1;
	}

	static String getName(Object value) {
		// Enumerable values show their display name, and anything else uses String.valueOf, which
		// prints null as "null".
		return value instanceof Enumerable<?> e ? e.getDisplay() : String.valueOf(value);
	}

	@Override
	public void mouse(Button btn, int x, int y, boolean ctrl, boolean shift) {
		PressType action = getPress(btn);
		if(action == null || this.values.length == 0)
			return;
		int value = action == PressType.TERTIARY ? Math.max(0, indexOf(this.values, this.def))
			: (this.value + (action == PressType.SECONDARY ? this.values.length - 1 : 1)) % this.values.length;
		if(value != this.value) {
			this.value = value;
			this.reformat();
			this.playSound();
			this.func.use(this, this.values[value]);
		}
	}

	@Override
	public void reformat() {
		this.setText((this.name == null ? "" : this.name + ": ") + (this.values.length == 0 ? "" : getName(this.values[this.value])));
	}

	@Override
	protected void drawBackground() {
		Drawing.drawGradient(this.pos_x, this.pos_y, this.size_x, this.size_y, this.gm.style.fill_top, this.gm.style.fill_btm, this.gm.style.brdr_top,
			this.gm.style.brdr_btm);
	}

	@Override
	protected void drawForeground(int x1, int y1, int x2, int y2) {
		Drawing.drawText(this.text, Gui.FONT, x1 + this.text_x, y1 + this.text_y, this.getTextColor(this.gm.style.text_base));
	}
}
