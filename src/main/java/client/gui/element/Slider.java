/*
 * Holds an integer in min .. max, drawn as a field with a handle HANDLE pixels wide that travels
 * across size_x - HANDLE pixels. A press stores the current value in pressed and starts a drag,
 * and set maps each pointer x to a value. On mouse release or deselect, the callback runs only if
 * the value differs from pressed. Middle click applies def at once and calls the callback if the
 * value changed. The label comes from the formatter when one is given, otherwise from name, value
 * and unit.
 */
package client.gui.element;

import client.gui.Formatter;
import client.gui.Gui;
import client.input.Button;
import client.renderer.Drawing;

import common.util.ExtMath;

/**
 * An integer between min and max, set by clicking or dragging the handle. precision is the number
 * of decimal places shown, so 25 with precision 1 reads 2.5. The callback runs once the mouse is
 * released on a changed value; middle click restores the default.
 */
public class Slider extends Element {
	private static final int HANDLE = 10;

	private final SliderCallback func;
	private final Formatter<Slider> format;
	private final String name;
	private final String unit;
	private final int precision;
	private final int def;
	private int min;
	private int max;
	private int value;
	/**
	 * Value at the start of the drag, compared with the value on release.
	 */
	private int pressed;
	private boolean dragging;

	private Slider(int x, int y, int w, int h, int prec, int min, int max, int def, int init, SliderCallback callback, Formatter<Slider> formatter, String text,
		String unit) {
		super(x, y, w <= 0 ? 320 : w, h <= 0 ? 24 : h, text);
		this.func = callback;
		this.format = formatter;
		this.name = text;
		this.unit = unit;
		this.precision = prec;
		this.def = def;
		this.min = min;
		this.max = max;
		// init is clamped here. def is not, but setValue clamps it when a middle click applies it.
		this.value = ExtMath.clampi(init, min, max);
		this.margin_x1 = this.margin_y1 = this.margin_x2 = this.margin_y2 = 1;
	}

	public Slider(int x, int y, int w, int h, int prec, int min, int max, int def, int init, SliderCallback callback, Formatter<Slider> formatter) {
		this(x, y, w, h, prec, min, max, def, init, callback, formatter, null, null);
	}

	public Slider(int x, int y, int w, int h, int prec, int min, int max, int def, int init, SliderCallback callback, String text, String unit) {
		this(x, y, w, h, prec, min, max, def, init, callback, null, text, unit);
	}

	public Slider(int x, int y, int w, int h, int prec, int min, int max, int def, int init, SliderCallback callback, String text) {
		this(x, y, w, h, prec, min, max, def, init, callback, null, text, null);
	}

	public int getValue() {
		return this.value;
	}

	public void setValue(int value) {
		this.value = ExtMath.clampi(value, this.min, this.max);
		this.reformat();
	}

	public void setRange(int min, int max) {
		this.min = min;
		this.max = max;
		// Clamps the current value to the new range and refreshes the label, without calling the
		// callback.
		this.setValue(this.value);
	}

	private String formatValue() {
		if(this.precision <= 0)
			return "" + this.value;
		// Shifts the decimal point by precision, so 25 at precision 2 prints 0.25. String.format
		// uses the default locale, so the separator may be a comma.
		return String.format("%." + this.precision + "f", this.value / Math.pow(10.0, this.precision));
	}

	@Override
	public void reformat() {
		if(this.format != null)
			this.setText(this.format.use(this));
		else
			this.setText(this.name + ": " + this.formatValue() + (this.unit == null || this.unit.isEmpty() ? "" :
				(this.unit.equals("%") || this.unit.equals("\u00b0") ? this.unit : " " + this.unit)));
	}

	private void set(int x) {
		int range = this.size_x - HANDLE;
		// Centres the handle on the pointer and rounds the fraction of the track to a value.
		// Example: pos_x 0, width 110 and range 0 .. 100 give 50 for x 55. setValue clamps
		// positions past either end, and an empty range yields min.
		int value = this.max <= this.min || range <= 0 ? this.min :
			this.min + (int)Math.round((double)(x - this.pos_x - HANDLE / 2) * (double)(this.max - this.min) / (double)range);
		this.setValue(value);
	}

	private void release() {
		this.dragging = false;
		if(this.value != this.pressed)
			this.func.use(this, this.value);
	}

	@Override
	public void mouse(Button btn, int x, int y, boolean ctrl, boolean shift) {
		PressType action = getPress(btn);
		if(action == PressType.TERTIARY) {
			int last = this.value;
			this.setValue(this.def);
			if(this.value != last) {
				this.playSound();
				this.func.use(this, this.value);
			}
		}
		else if(action != null) {
			// Any other press starts a drag at the pointer, and the callback waits for the
			// release.
			this.pressed = this.value;
			this.dragging = true;
			this.set(x);
		}
	}

	@Override
	public void drag(int x, int y) {
		if(this.dragging)
			this.set(x);
	}

	@Override
	public void mouserel(Button btn, int x, int y) {
		if(this.dragging)
			this.release();
	}

	@Override
	public void deselect() {
		// Losing selection mid-drag ends the drag the same way a release does, so a changed value
		// is still reported.
		if(this.dragging)
			this.release();
	}

	@Override
	protected void drawBackground() {
		Drawing.drawGradient(this.pos_x, this.pos_y, this.size_x, this.size_y, this.gm.style.field_top, this.gm.style.field_btm, this.gm.style.brdr_btm,
			this.gm.style.brdr_top);
		// Widened to long so that a large range times the track width cannot overflow int.
		int pos = this.max <= this.min ? 0 : (int)((long)(this.value - this.min) * (long)(this.size_x - HANDLE) / (long)(this.max - this.min));
		Drawing.drawGradient(this.pos_x + pos, this.pos_y, HANDLE, this.size_y, this.gm.style.fill_top, this.gm.style.fill_btm, this.gm.style.brdr_top,
			this.gm.style.brdr_btm);
	}

	@Override
	protected void drawForeground(int x1, int y1, int x2, int y2) {
		Drawing.drawText(this.text, Gui.FONT, x1 + this.text_x, y1 + this.text_y, this.getTextColor(this.gm.style.text_field));
	}
}
