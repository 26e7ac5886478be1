/*
 * Binds an int field to a setting limited to min..max, with the field's value at construction as
 * the default. Text input goes through the Integer overload of set, which checks for null and
 * range, before the int overload writes the field and runs the optional callback. The slider and
 * setDefault call the int overload directly. ColorVar reuses the range check with its own parse.
 */
package client.vars;

import client.Client;
import client.gui.element.Element;
import client.gui.element.Slider;
import client.gui.element.SliderCallback;
import client.util.StringUtil;

import common.data.Color;

import java.lang.reflect.Field;

public class IntVar extends BaseVar {
	public static interface IntFunction extends VarFunction {
		void apply(IntVar cv, int value);
	}

	/**
	 * These are protected so subclasses such as ColorVar can read the bounds and the default.
	 */
	protected final int min;
	protected final int max;
	protected final int def;
	private final IntFunction func;
	private final String unit;
	private final int precision;

	/**
	 * precision is the number of decimal places the slider shows, e.g. 1 shows 25 as 2.5.
	 */
	public IntVar(String name, String display, Field field, Object object, CVarCategory category, int min, int max, IntFunction func, String unit, int precision) {
		super(name, display, field, object, category);
		this.min = min;
		this.max = max;
		this.func = func;
		this.unit = unit;
		this.precision = precision;
		this.def = this.get();
	}

	public int get() {
		return (Integer)this.getValue();
	}

	protected void set(int value) {
		this.setValue(value);
		if(this.func != null)
			this.func.apply(this, value);
	}

	/**
	 * A value outside min..max is rejected and the current value is kept.
	 */
	protected boolean set(Integer value) {
		// A null value is refused like one out of range; with min 0 and max 100, the value 150
		// returns false and the field keeps its value.
		if(value == null || value < this.min || value > this.max)
			return false;
		// intValue selects the int overload; passing value itself would resolve back to this
		// method.
		this.set(value.intValue());
		return true;
	}

	@Override
	public String getType() {
		return Color.GREEN + "int";
	}

	/**
	 * Decimal, or hexadecimal with a leading 0x.
	 */
	@Override
	public boolean parse(String str) {
		return this.set(StringUtil.parseInt(str, 0));
	}

	@Override
	public String format() {
		return Integer.toString(this.get());
	}

	@Override
	public String getDefault() {
		return Integer.toString(this.def);
	}

	@Override
	public void setDefault() {
		this.set(this.def);
	}

	@Override
	public String getValues() {
		return this.min + ".." + this.max;
	}

	@Override
	public Element selector(int x, int y, int w, int h) {
		// The slider gets min, max and the default unchanged; precision only affects how it shows
		// the integer.
		return new Slider(x, y, w, h, this.precision, this.min, this.max, this.def, this.get(), new SliderCallback() {
			@Override
			public void use(Slider elem, int value) {
				IntVar.this.set(value);
				Client.CLIENT.setDirty();
			}
		}, this.display, this.unit);
	}
}
