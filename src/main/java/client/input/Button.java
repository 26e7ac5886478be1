package client.input;

import client.Client;

import java.util.HashMap;
import java.util.Map;

/**
 * Datencontainer für einen Mausknopf
 */
public class Button extends Input<Button> {

	/**
	 * The last argument is the code used by getForCode. The bit in the buttons field comes from
	 * ordinal(), not from this code.
	 */
	public static final Button MOUSE_LEFT = new Button("lmb", "Linke Maustaste", "LMB", 0);
	public static final Button MOUSE_RIGHT = new Button("rmb", "Rechte Maustaste", "RMB", 1);
	public static final Button MOUSE_MIDDLE = new Button("mmb", "Mausrad-Taste", "MMB", 2);
	public static final Button MOUSE_BTN_X = new Button("xmb", "Maus Seite 1", "MS1", 3);
	public static final Button MOUSE_BTN_Y = new Button("ymb", "Maus Seite 2", "MS2", 4);
	public static final Button MOUSE_BTN_A = new Button("m6", "Maustaste 6", "MB6", 5);
	public static final Button MOUSE_BTN_B = new Button("m7", "Maustaste 7", "MB7", 6);
	public static final Button MOUSE_BTN_C = new Button("m8", "Maustaste 8", "MB8", 7);

	public static final Button[] VALUES = values(Button.class);

	// dient dem Finden von Buttons anhand ihres Codes
	private static final Map<Integer, Button> BUTTONS;
	static {
		BUTTONS = new HashMap<>();
		for (Button btn : VALUES) {
			BUTTONS.put(btn.code, btn);
		}
	}

	/**
	 * Sucht den Mausknopfcode und gibt dafür den passenden Mausknopf an
	 * 
	 * @param code Mausknopfcode
	 * 
	 * @return Mausknopfdatencontainer
	 */
	public static Button getForCode(int code) {
		return BUTTONS.get(code);
	}

	/**
	 * @return Ob aktuell eine Maustaste gedrückt ist
	 */
	public static boolean isMouseDown() {
		if (buttons != 0) {
			return true;
		}
		return false;
	}

	// Bitfeld, zeigt die Maustasten an
	private static int buttons;

	// mouse button code
	private final int code;

	// container state
	private boolean down;

	private Button(String name, String desc, String shortDesc, int code) {
		super(name, desc, shortDesc);
		this.code = code;
	}

	@Override
	public boolean read() {
		// bei geöffnetem Menü wird nichts gelesen
		if (Client.CLIENT.open != null)
			return false;
		if (down) {
			return true;
		}
		return false;
	}

	/**
	 * Setzt den Mausknopf
	 * 
	 * @param down Gedrückter Status
	 */
	public void setDown(boolean down) {
		this.down = down;
		// Clears this button's bit first, so a release removes it and a repeated press does not
		// change other bits.
		buttons &= ~(1 << ordinal()); // reset the bit of this button
		buttons |= down ? 1 << ordinal() : 0;
	}

	public boolean isDown() {
		return down;
	}
}
