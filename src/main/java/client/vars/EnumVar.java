/*
 * Binds a field of a Java enum or Enumeration type to a setting. The constructor collects the
 * allowed constants from the field's declared type and takes the field's current value as the
 * default. Every change, from parse, setDefault, the switch or the dropdown, writes the field and
 * then runs the optional callback. Only the GUI paths also mark the client dirty.
 */
package client.vars;

import client.Client;
import client.gui.element.Dropdown;
import client.gui.element.DropdownCallback;
import client.gui.element.Element;
import client.gui.element.Switch;
import client.gui.element.SwitchCallback;
import client.util.StringUtil;

import common.data.Color;
import common.util.Enumerable;
import common.util.Enumeration;

import java.lang.reflect.Field;

/**
 * A setting holding one constant of a Java enum or an Enumeration, written by its name.
 */
public class EnumVar<T extends Enumerable<T>> extends BaseVar {
	public static interface EnumFunction<T extends Enumerable<T>> extends VarFunction {
		void apply(EnumVar cv, T value);
	}

	private final T[] values;
	private final T def;
	private final EnumFunction<T> func;
	private final boolean switched;

	/**
	 * switched picks a button that steps through the values instead of a dropdown list.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public EnumVar(String name, String display, Field field, Object object, CVarCategory category, EnumFunction<T> func, boolean switched) {
		super(name, display, field, object, category);
		this.func = func;
		this.switched = switched;
		// For Java enums getEnumConstants keeps declaration order, which is the order getValues
		// lists and both selectors offer.
		this.values = field.getType().isEnum() ? (T[])field.getType().getEnumConstants() : (T[])Enumeration.values((Class)field.getType());
		// The field must hold a constant when this object is built, because format and getDefault
		// call getName on it.
		this.def = this.get();
	}

	@SuppressWarnings("unchecked")
	public T get() {
		return (T)this.getValue();
	}

	private void set(T value) {
		this.setValue(value);
		if(this.func != null)
			this.func.apply(this, value);
	}

	@Override
	public String getType() {
		return Color.ORANGE + "enum";
	}

	/**
	 * Matches a name or the start of one, ignoring case; a full name wins over a shorter match.
	 */
	@Override
	public boolean parse(String str) {
		T value = StringUtil.parseEnum(str, this.values);
		// A null result means no constant matched; the field keeps its value and false is
		// returned.
		if(value == null)
			return false;
		this.set(value);
		return true;
	}

	@Override
	public String format() {
		return this.get().getName();
	}

	@Override
	public String getDefault() {
		return this.def.getName();
	}

	@Override
	public void setDefault() {
		this.set(this.def);
	}

	@Override
	public String getValues() {
		// Joins the names with commas and no spaces; for MipmapType this gives
		// none,nearest,linear.
		StringBuilder sb = new StringBuilder();
		for(T value : this.values) {
			if(sb.length() > 0)
				sb.append(',');
			sb.append(value.getName());
		}
		return sb.toString();
	}

	@Override
	public Element selector(int x, int y, int w, int h) {
		// Both elements get the default and the current value and write changes back through set,
		// so the callback runs as it does for parse.
		if(this.switched)
			return new Switch<T>(x, y, w, h, this.values, this.def, this.get(), new SwitchCallback<T>() {
				@Override
				public void use(Switch<T> elem, T value) {
					EnumVar.this.set(value);
					Client.CLIENT.setDirty();
				}
			}, this.display);
		return new Dropdown<T>(x, y, w, h, false, this.values, this.def, this.get(), new DropdownCallback<T>() {
			@Override
			public void use(Dropdown<T> elem, T value) {
				EnumVar.this.set(value);
				Client.CLIENT.setDirty();
			}
		}, this.display);
	}
}
