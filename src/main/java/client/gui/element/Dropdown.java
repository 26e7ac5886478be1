/*
 * A selection box over a fixed array of values, storing the choice as an index. A click on the box
 * toggles a list drawn in the overlay pass. While the list is open, its rows count as part of the
 * element for hit tests, so a click on a row reaches mouse, picks that index and closes the list.
 * Changing the index rebuilds the label and calls the callback, and deselecting closes the list.
 */
package client.gui.element;

import client.gui.Gui;
import client.input.Button;
import client.renderer.Drawing;

/**
 * Shows the current value; a click opens the list of all values below the box (above it when up
 * is set), one font line each, and a click on a row picks it. Middle click restores the default.
 */
public class Dropdown<T> extends Element {
	private final DropdownCallback<T> func;
	private final T[] values;
	private final T def;
	private final String name;
	private final boolean up;
	private int value;
	private boolean open;

	public Dropdown(int x, int y, int w, int h, boolean up, T[] values, T def, T init, DropdownCallback<T> callback, String text) {
		super(x, y, w <= 0 ? 320 : w, h <= 0 ? 24 : h, text);
		this.func = callback;
		this.values = values;
		this.def = def;
		this.name = text;
		this.up = up;
		// A negative index from indexOf falls back to the first value.
		this.value = Math.max(0, Switch.indexOf(values, init));
		this.margin_x1 = this.margin_y1 = this.margin_x2 = this.margin_y2 = 1;
	}

	private int getListY() {
		// Above the box, the list ends exactly at the box's top edge, because its height is the
		// rows plus 4, the same as getListHeight.
		return this.up ? this.pos_y - this.values.length * Gui.FONT.getHeight() - 4 : this.pos_y + this.size_y;
	}

	private int getListHeight() {
		return this.values.length * Gui.FONT.getHeight() + 4;
	}

	private int getEntry(int x, int y) {
		int ly = this.getListY() + 2;
		// The 2 px inset skips the list border; for example, with 14 px rows starting at ly 100, y
		// 128 maps to row 2.
		if(!this.open || x < this.pos_x || x >= this.pos_x + this.size_x || y < ly || y >= ly + this.values.length * Gui.FONT.getHeight())
			return -1;
		return (y - ly) / Gui.FONT.getHeight();
	}

	private void set(int value) {
		// Picking the current value again neither reformats nor calls the callback.
		if(value != this.value) {
			this.value = value;
			this.reformat();
			this.func.use(this, this.values[value]);
		}
	}

	@Override
	public boolean inside(int x, int y) {
		// Rows count only while the list is open, so the Gui routes clicks on them here.
		return super.inside(x, y) || this.getEntry(x, y) >= 0;
	}

	@Override
	public void mouse(Button btn, int x, int y, boolean ctrl, boolean shift) {
		PressType action = getPress(btn);
		// An empty array takes no presses, which also keeps the value lookup away from index 0.
		if(action == null || this.values.length == 0)
			return;
		int entry = this.getEntry(x, y);
		if(entry >= 0) {
			this.open = false;
			this.playSound();
			this.set(entry);
		}
		else if(action == PressType.TERTIARY) {
			this.open = false;
			this.playSound();
			this.set(Math.max(0, Switch.indexOf(this.values, this.def)));
		}
		else {
			this.open = !this.open;
			this.playSound();
		}
	}

	@Override
	public void deselect() {
		this.open = false;
	}

	@Override
	public void reformat() {
		this.setText((this.name == null ? "" : this.name + ": ") + (this.values.length == 0 ? "" : Switch.getName(this.values[this.value])));
	}

	@Override
	public void drawHover() {
		// Only the box itself is highlighted, not the open list below or above it.
		if(super.inside(this.gm.mouseX, this.gm.mouseY))
			super.drawHover();
	}

	@Override
	public void drawOverlay() {
		if(!this.open)
			return;
		int y = this.getListY();
		Drawing.drawGradient(this.pos_x, y, this.size_x, this.getListHeight(), this.gm.style.field_top, this.gm.style.field_btm, this.gm.style.brdr_top,
			this.gm.style.brdr_btm);
		int hover = this.getEntry(this.gm.mouseX, this.gm.mouseY);
		for(int z = 0; z < this.values.length; z++) {
			int ey = y + 2 + z * Gui.FONT.getHeight();
			// The hovered row gets the brighter shade and the current value the fainter one.
			if(z == this.value || z == hover)
				Drawing.drawRect(this.pos_x + 2, ey, this.size_x - 4, Gui.FONT.getHeight(), z == hover ? 0x3fffffff : 0x1fffffff);
			String str = Switch.getName(this.values[z]);
			Drawing.drawText(str, Gui.FONT, this.pos_x + (this.size_x - Drawing.getWidth(str, Gui.FONT)) / 2, ey, this.gm.style.text_field);
		}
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
