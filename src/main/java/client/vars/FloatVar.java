/*
 * Binds a float field to a setting limited to min..max. The constructor derives factor as 10 to
 * the power of precision. parse uses factor to round typed input, and selector uses it to map the
 * range onto whole slider steps. The field's value at construction is the default, and each change
 * writes the field before running the optional callback.
 */
package client.vars;

import client.Client;
import client.gui.element.Slider;
import client.gui.element.SliderCallback;

import common.data.Color;

import java.lang.reflect.Field;

/**
 * A float setting kept at precision decimal places.
 */
public class FloatVar extends BaseVar {
	public static interface FloatFunction extends VarFunction {
		void apply(FloatVar cv, float value);
	}

	private final float min;
	private final float max;
	private final float def;
	private final FloatFunction func;
	private final String unit;
	private final int precision;
	private final float factor;

	public FloatVar(String name, String display, Field field, Object object, CVarCategory category, float min, float max, FloatFunction func, String unit, int precision) {
		super(name, display, field, object, category);
		this.min = min;
		this.max = max;
		this.func = func;
		this.unit = unit;
		this.precision = precision;
		// With precision 2, factor is 100; precision 0 gives 1, so values round to whole numbers.
		this.factor = (float)Math.pow(10.0, precision);
		this.def = this.get();
	}

	public float get() {
		return (Float)this.getValue();
	}

	private void set(float value) {
		this.setValue(value);
		if(this.func != null)
			this.func.apply(this, value);
	}

	private String format(float value) {
		// Builds a pattern such as %.2f, so with precision 2 the value 1.5 is shown as 1.50.
		return String.format("%." + this.precision + "f", value);
	}

	@Override
	public String getType() {
		return Color.YELLOW + "float";
	}

	/**
	 * The value is rounded to the precision first, so "1.005" with precision 2 becomes 1.01. A
	 * rounded value outside min..max is rejected.
	 */
	@Override
	public boolean parse(String str) {
		float value;
		try {
			value = Float.parseFloat(str);
		}
		catch(NumberFormatException e) {
			return false;
		}
		// NaN must be caught here, because it compares false against both bounds and would pass
		// the range check below.
		if(Float.isNaN(value))
			return false;
		// Example with precision 1: 2.46 scales to 24.6, rounds to 25 and divides back to 2.5.
		value = Math.round(value * this.factor) / this.factor;
		if(value < this.min || value > this.max)
			return false;
		this.set(value);
		return true;
	}

	@Override
	public String format() {
		return this.format(this.get());
	}

	@Override
	public String getDefault() {
		return this.format(this.def);
	}

	@Override
	public void setDefault() {
		this.set(this.def);
	}

	@Override
	public String getValues() {
		// Gives range text such as 0.00..1.00 for min 0, max 1 and precision 2.
		return this.format(this.min) + ".." + this.format(this.max);
	}

	/**
	 * The slider works on whole steps of the precision: with precision 2, 0.01..10 becomes
	 * 1..1000 and the slider shows its value with 2 decimal places.
	 */
	@Override
	public Slider selector(int x, int y, int w, int h) {
		return new Slider(x, y, w, h, this.precision, Math.round(this.min * this.factor), Math.round(this.max * this.factor),
			Math.round(this.def * this.factor), Math.round(this.get() * this.factor), new SliderCallback() {
			@Override
			public void use(Slider elem, int value) {
				// Slider steps turn back into a float by dividing by factor, so step 150 at
				// precision 2 gives 1.5; no min..max check happens on this path.
				FloatVar.this.set(value / FloatVar.this.factor);
				Client.CLIENT.setDirty();
			}
		}, this.display, this.unit);
	}
}
