/*
 * Binds a String field to a setting with a length limit, an optional rule against empty text and
 * an optional character validator. parse applies all three checks before writing the field and
 * running the optional callback. The text field built by selector passes its text through parse,
 * so GUI input obeys the same rules. The field's value at construction is the default.
 */
package client.vars;

import client.Client;
import client.gui.element.Field;
import client.gui.element.FieldAction;
import client.gui.element.FieldCallback;

import common.data.Color;
import common.util.CharValidator;

public class StringVar extends BaseVar {
	public static interface StringFunction extends VarFunction {
		void apply(StringVar cv, String value);
	}

	private final int maxLength;
	private final StringFunction func;
	private final CharValidator validator;
	private final boolean allowEmpty;
	/**
	 * setDefault writes this String back directly, without the checks in parse.
	 */
	private final String def;

	/**
	 * validator may be null, then every character is allowed.
	 */
	public StringVar(String name, String display, java.lang.reflect.Field field, Object object, CVarCategory category, int maxLength, StringFunction func, CharValidator validator, boolean allowEmpty) {
		super(name, display, field, object, category);
		this.maxLength = maxLength;
		this.func = func;
		this.validator = validator;
		this.allowEmpty = allowEmpty;
		this.def = this.get();
	}

	public String get() {
		return (String)this.getValue();
	}

	private void set(String value) {
		this.setValue(value);
		if(this.func != null)
			this.func.apply(this, value);
	}

	@Override
	public String getType() {
		return Color.CYAN + "string";
	}

	/**
	 * Rejects text longer than the maximum, empty text unless allowed, and text the validator
	 * refuses.
	 */
	@Override
	public boolean parse(String str) {
		// Length counts UTF-16 chars. Example with maxLength 16 and allowEmpty false: an empty
		// string and a 17-character one are both refused before the validator runs.
		if(str.length() > this.maxLength || (!this.allowEmpty && str.isEmpty()) || (this.validator != null && !this.validator.valid(str)))
			return false;
		this.set(str);
		return true;
	}

	@Override
	public String format() {
		return this.get();
	}

	@Override
	public String getDefault() {
		return this.def;
	}

	@Override
	public void setDefault() {
		this.set(this.def);
	}

	/**
	 * The value is taken when the field is sent or left; refused text is replaced by the current
	 * value.
	 */
	@Override
	public Field selector(int x, int y, int w, int h) {
		// One callback serves both Field constructors chosen below.
		FieldCallback callback = new FieldCallback() {
			@Override
			public void use(Field elem, FieldAction value) {
				// Every other action is ignored.
				if(value == FieldAction.SEND || value == FieldAction.UNFOCUS) {
					if(StringVar.this.parse(elem.getText()))
						Client.CLIENT.setDirty();
					else
						elem.setText(StringVar.this.format());
				}
			}
		};
		// The validator is handed to the Field as well, so the Field can apply it too; without
		// one, the constructor that takes no validator is used.
		return this.validator != null ? new Field(x, y, w, h, this.maxLength, callback, this.validator, this.get()) : new Field(x, y, w, h, this.maxLength, callback, this.get());
	}
}
