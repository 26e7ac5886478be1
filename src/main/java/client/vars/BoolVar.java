/*
 * Binds a boolean field to a setting. The value is read and written by reflection through BaseVar,
 * and the value the field holds at construction becomes the default. Every change, whether from
 * parse, setDefault or the toggle built by selector, writes the field and then runs the optional
 * callback.
 */
package client.vars;

import client.Client;
import client.gui.element.Toggle;
import client.gui.element.ToggleCallback;
import client.util.StringUtil;

import common.data.Color;

import java.lang.reflect.Field;

public class BoolVar extends BaseVar {
	public static interface BoolFunction extends VarFunction {
		void apply(BoolVar cv, boolean value);
	}

	private final BoolFunction func;
	private final boolean def;

	public BoolVar(String name, String display, Field field, Object object, CVarCategory category, BoolFunction func) {
		super(name, display, field, object, category);
		this.func = func;
		// The default is whatever the field holds when this object is built, so the field must
		// already be initialised.
		this.def = this.get();
	}

	public boolean get() {
		return (Boolean)this.getValue();
	}

	private void set(boolean value) {
		this.setValue(value);
		if(this.func != null)
			this.func.apply(this, value);
	}

	@Override
	public String getType() {
		return Color.MAGENTA + "bool";
	}

	/**
	 * Accepts everything StringUtil.parseBoolean knows, e.g. "1", "on" or "yes".
	 */
	@Override
	public boolean parse(String str) {
		Boolean value = StringUtil.parseBoolean(str);
		// A null result means the text was not recognised; the field stays unchanged and false is
		// returned.
		if(value == null)
			return false;
		this.set(value);
		return true;
	}

	@Override
	public String format() {
		return Boolean.toString(this.get());
	}

	@Override
	public String getDefault() {
		return Boolean.toString(this.def);
	}

	@Override
	public void setDefault() {
		this.set(this.def);
	}

	@Override
	public Toggle selector(int x, int y, int w, int h) {
		return new Toggle(x, y, w, h, this.def, this.get(), new ToggleCallback() {
			@Override
			public void use(Toggle elem, boolean value) {
				// Changes from the toggle also mark the client dirty, which parse and setDefault
				// do not.
				BoolVar.this.set(value);
				Client.CLIENT.setDirty();
			}
		}, this.display);
	}
}
