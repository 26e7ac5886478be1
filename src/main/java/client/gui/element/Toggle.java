/*
 * Holds a boolean shown as the name followed by a coloured state word, with the box drawn pressed
 * in while on. Left or right click flips it and middle click sets def. The label, sound and
 * callback follow only when the value changes, so a middle click at the default does nothing.
 */
package client.gui.element;

import client.gui.Gui;
import client.input.Button;
import client.renderer.Drawing;

import common.data.Color;

/**
 * An on / off switch. Left and right click flip it, middle click restores the default.
 */
public class Toggle extends Element {
	private final ToggleCallback func;
	private final boolean def;
	private final String name;
	private boolean value;

	public Toggle(int x, int y, int w, int h, boolean def, boolean init, ToggleCallback callback, String text) {
		super(x, y, w <= 0 ? 320 : w, h <= 0 ? 24 : h, text);
		this.func = callback;
		this.def = def;
		this.name = text;
		this.value = init;
		this.margin_x1 = this.margin_y1 = this.margin_x2 = this.margin_y2 = 1;
	}

	@Override
	public void mouse(Button btn, int x, int y, boolean ctrl, boolean shift) {
		PressType action = getPress(btn);
		if(action == null)
			return;
		// Any press other than middle inverts the value.
		boolean value = action == PressType.TERTIARY ? this.def : !this.value;
		if(value != this.value) {
			this.value = value;
			this.reformat();
			this.playSound();
			this.func.use(this, value);
		}
	}

	@Override
	public void reformat() {
		// The colour code goes into the text before the state word, green for on and red for off.
		this.setText(this.name + ": " + (this.value ? Color.GREEN + "An" : Color.RED + "Aus"));
	}

	@Override
	protected void drawBackground() {
		// Swapping the gradient and border colour order makes the on state look sunken.
		if(this.value)
			Drawing.drawGradient(this.pos_x, this.pos_y, this.size_x, this.size_y, this.gm.style.fill_btm, this.gm.style.fill_top, this.gm.style.brdr_btm,
				this.gm.style.brdr_top);
		else
			Drawing.drawGradient(this.pos_x, this.pos_y, this.size_x, this.size_y, this.gm.style.fill_top, this.gm.style.fill_btm, this.gm.style.brdr_top,
				this.gm.style.brdr_btm);
	}

	@Override
	protected void drawForeground(int x1, int y1, int x2, int y2) {
		Drawing.drawText(this.text, Gui.FONT, x1 + this.text_x, y1 + this.text_y, this.getTextColor(this.gm.style.text_base));
	}
}
