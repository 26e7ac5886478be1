package client.vars;

import client.Client;
import client.gui.element.Field;
import client.gui.element.FieldAction;
import client.gui.element.FieldCallback;
import client.util.StringUtil;

import common.data.Color;

/**
 * An int setting holding a colour, written as hexadecimal: 6 digits RRGGBB, or 8 digits
 * AARRGGBB when the alpha channel is kept.
 */
public class ColorVar extends IntVar {
	private final boolean alpha;

	public ColorVar(String name, String display, java.lang.reflect.Field field, Object object, CVarCategory category, boolean alpha, IntFunction func) {
		super(name, display, field, object, category, alpha ? Integer.MIN_VALUE : 0, alpha ? Integer.MAX_VALUE : 0xFFFFFF, func, "", 0);
		this.alpha = alpha;
	}

	@Override
	public String getType() {
		return Color.BLUE + (this.alpha ? "rgba" : "rgb");
	}

	/**
	 * Without alpha only values up to ffffff are accepted.
	 */
	@Override
	public boolean parse(String str) {
		return this.set(StringUtil.parseInt(str, -16));
	}

	@Override
	public String format() {
		return String.format(this.alpha ? "%08x" : "%06x", this.get());
	}

	@Override
	public String getDefault() {
		return String.format(this.alpha ? "%08x" : "%06x", this.def);
	}

	@Override
	public String getValues() {
		return this.alpha ? "00000000..ffffffff" : "000000..ffffff";
	}

	/**
	 * The value is taken when the field is sent or left; invalid text is replaced by the current
	 * value.
	 */
	@Override
	public Field selector(int x, int y, int w, int h) {
		return new Field(x, y, w, h, this.alpha ? 8 : 6, new FieldCallback() {
			@Override
			public void use(Field elem, FieldAction value) {
				if(value == FieldAction.SEND || value == FieldAction.UNFOCUS) {
					if(ColorVar.this.parse(elem.getText()))
						Client.CLIENT.setDirty();
					else
						elem.setText(ColorVar.this.format());
				}
			}
		}, ch -> ch >= '0' && ch <= '9' || ch >= 'a' && ch <= 'f' || ch >= 'A' && ch <= 'F', this.format());
	}
}
