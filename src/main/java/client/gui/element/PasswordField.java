package client.gui.element;

/**
 * A field that shows a star for each character.
 */
public class PasswordField extends Field {
	public PasswordField(int x, int y, int w, int h, int cap, FieldCallback callback, String text) {
		super(x, y, w, h, cap, callback, text);
	}

	@Override
	protected String getDrawText() {
		return "*".repeat(this.text.length());
	}
}
