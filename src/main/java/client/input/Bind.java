/*
 * Defines the game's named actions as fixed constants, each mapped to an input (a key, mouse
 * button or wheel direction) that can be rebound and saved as a console variable. Once per frame,
 * updateBinds reads every input and derives a held state and a newly-pressed state for each
 * action, then clears the wheel flags so that a scroll counts for a single update. Shared static
 * flags decide whether anything is read: window focus, a global input switch and a per-frame mouse
 * switch. Rebinding starts with disableInput(Bind). setBind then gives the next input to the
 * waiting bind, and enableInput turns reading back on once nothing waits and the release key is no
 * longer held.
 */
package client.input;

import client.Client;
import client.gui.element.Element;
import client.util.StringUtil;
import client.vars.CVar;
import client.vars.CVarCategory;

import common.data.Color;
import common.util.Enumeration;

/**
 * Ausführung von Benutzereingaben
 */
public class Bind extends Enumeration<Bind> implements CVar {

	/**
	 * Movement actions. The last two constructor arguments are the control coordinates that getX
	 * and getY return later.
	 */
	public static final Bind FORWARD = new Bind(BindCategory.MOVEMENT, "forward", "Vorwärts", Keysym.W,
		1, 0);
	public static final Bind LEFT = new Bind(BindCategory.MOVEMENT, "left", "Nach links", Keysym.A,
		0, 1);
	public static final Bind BACKWARD = new Bind(BindCategory.MOVEMENT, "backward", "Rückwärts", Keysym.S,
		1, 2);
	public static final Bind RIGHT = new Bind(BindCategory.MOVEMENT, "right", "Nach rechts", Keysym.D,
		2, 1);
	public static final Bind UP = new Bind(BindCategory.MOVEMENT, "up", "Aufwärts, Sprung", Keysym.SPACE,
		3, 0);
	public static final Bind DOWN = new Bind(BindCategory.MOVEMENT, "down", "Abwärts, Langsam", Keysym.LEFT_CONTROL,
		3, 2);
	public static final Bind FAST = new Bind(BindCategory.MOVEMENT, "fast", "Schneller", Keysym.LEFT_SHIFT,
		3, 3);

	/**
	 * Interaction actions may default to mouse buttons as well as keys, because the input field
	 * accepts any Input subtype.
	 */
	public static final Bind PRIMARY_OBJECT = new Bind(BindCategory.INTERACTION, "primary_object", "Objekt 1. Aktion", Button.MOUSE_LEFT,
		0, 0);
	public static final Bind SECONDARY_OBJECT = new Bind(BindCategory.INTERACTION, "secondary_object", "Objekt 2. Aktion", Keysym.E,
		0, 1);
	public static final Bind TERTIARY_OBJECT = new Bind(BindCategory.INTERACTION, "tertiary_object", "Objekt 3. Aktion", Keysym.V,
		0, 2);
	public static final Bind QUARTERNARY_OBJECT = new Bind(BindCategory.INTERACTION, "quarternary_object", "Objekt 4. Aktion", Keysym.B,
		0, 3);
	public static final Bind PRIMARY_ITEM = new Bind(BindCategory.INTERACTION, "primary_item", "Gegens. 1. Aktion", Button.MOUSE_RIGHT,
		1, 0);
	public static final Bind SECONDARY_ITEM = new Bind(BindCategory.INTERACTION, "secondary_item", "Gegens. 2. Aktion", Keysym.R,
		1, 1);
	public static final Bind TERTIARY_ITEM = new Bind(BindCategory.INTERACTION, "tertiary_item", "Gegens. 3. Aktion", Keysym.T,
		1, 2);
	public static final Bind QUARTERNARY_ITEM = new Bind(BindCategory.INTERACTION, "quarternary_item", "Gegens. 4. Aktion", Button.MOUSE_MIDDLE,
		1, 3);
	public static final Bind INFOMODE = new Bind(BindCategory.INTERACTION, "infomode", "Infomodus (DM)", Keysym.Z,
		3, 0);
	public static final Bind RENAME = new Bind(BindCategory.INTERACTION, "rename", "Umbenennen (DM)", Keysym.M,
		2, 3);
	public static final Bind THROW = new Bind(BindCategory.INTERACTION, "throw", "Werfen", Keysym.G,
		3, 2);
	public static final Bind DISPOSE = new Bind(BindCategory.INTERACTION, "dispose", "Ablegen", Keysym.F,
		3, 3);
	public static final Bind PERSPECTIVE = new Bind(BindCategory.INTERACTION, "perspective", "Perspektive", Keysym.F4,
		2, 0);
	public static final Bind ZOOM = new Bind(BindCategory.INTERACTION, "zoom", "Kamera zoomen", Keysym.Y,
		3, 1);
	public static final Bind CHARACTER = new Bind(BindCategory.INTERACTION, "character", "Charakter ändern", Keysym.F11,
		2, 1);

	public static final Bind INVENTORY = new Bind(BindCategory.INVENTORY, "inventory", "Inventar öffnen", Keysym.I,
		0, 0);
	public static final Bind DESELECT = new Bind(BindCategory.INVENTORY, "deselect", "Abwählen", Keysym.N1,
		3, 0);
	public static final Bind SELECT_PREV = new Bind(BindCategory.INVENTORY, "select_prev", "Vorige Kategorie", Keysym.TAB,
		0, 1);
	public static final Bind SELECT_NEXT = new Bind(BindCategory.INVENTORY, "select_next", "Nächste Kategorie", Keysym.Q,
		3, 1);
	public static final Bind SELECT_USEABLE = new Bind(BindCategory.INVENTORY, "select_useable", "Kat. Verwendbares", Keysym.N2,
		1, 2);
	public static final Bind SELECT_TOOL = new Bind(BindCategory.INVENTORY, "select_tool", "Kat. Werkzeuge", Keysym.N3,
		2, 2);
	public static final Bind SELECT_WEAPON = new Bind(BindCategory.INVENTORY, "select_weapon", "Kat. Waffen", Keysym.N4,
		0, 3);
	public static final Bind SELECT_THROWABLE = new Bind(BindCategory.INVENTORY, "select_throwable", "Kat. Werfbares", Keysym.N5,
		1, 3);
	public static final Bind SELECT_CONSUMABLE = new Bind(BindCategory.INVENTORY, "select_consumable", "Kat. Einnehmbares", Keysym.N6,
		2, 3);
	public static final Bind SELECT_PLACEABLE = new Bind(BindCategory.INVENTORY, "select_placeable", "Kat. Platzierbares", Keysym.N7,
		3, 3);

	public static final Bind COMMAND = new Bind(BindCategory.GENERAL, "command", "Befehl / Chat", Keysym.C,
		3, 3);
	public static final Bind INFO = new Bind(BindCategory.GENERAL, "info", "Infos einblenden", Keysym.CIRCUMFLEX,
		3, 0);
	public static final Bind MENU = new Bind(BindCategory.GENERAL, "menu", "Menü", Keysym.ESCAPE,
		0, 0);
	public static final Bind SCREENSHOT = new Bind(BindCategory.GENERAL, "screenshot", "Bildschirmfoto", Keysym.F10,
		0, 3);
	public static final Bind SHOW = new Bind(BindCategory.GENERAL, "overlay", "Perf.-Anzeige", Keysym.F2,
		3, 1);
	public static final Bind FULLSCREEN = new Bind(BindCategory.GENERAL, "fullscreen", "Vollbild", Keysym.F12,
		1, 3);
	public static final Bind DMMODE = new Bind(BindCategory.GENERAL, "dmmode", "DM-Modus", Keysym.PLUS,
		2, 3);
	/**
	 * These two are built without a category and with coordinates -1, -1, so getBindCategory
	 * returns null for them.
	 */
	public static final Bind CONSOLE = new Bind("console", "Konsole", Keysym.F1);
	public static final Bind CHEAT = new Bind("cheat", "Schummeln / Debug", Keysym.F3);

	/**
	 * Declared after all constants because static fields initialize in source order, so a constant
	 * declared below this line would not yet exist when the array is built.
	 */
	public static final Bind[] VALUES = values(Bind.class);

	/**
	 * Updatet die Eingabezustände
	 */
	public static void updateBinds() {
		// Each bind compares the new read against its state from the previous call, so calling
		// this twice in one frame would clear a press edge before it is seen.
		for (Bind bind : VALUES) {
			bind.update();
		}
		// Mouse reading is switched back on only after all binds were updated, so a disableMouse
		// call made before this suppresses mouse press edges for this single update.
		mouseEnabled = true;
		// Wheel flags are cleared after the binds have read them, so a scroll recorded since the
		// last update becomes a press that lasts one update.
		for (Wheel wheel : Wheel.VALUES) {
			wheel.reset();
		}
	}

	/**
	 * Setzt, dass Mauseingaben in diesem Frame ignoriert werden sollen
	 */
	public static void disableMouse() {
		mouseEnabled = false;
	}

	public static boolean isInputEnabled() {
		return inputEnabled;
	}

	/**
	 * Setzt, dass keine Eingaben mehr gelesen werden sollen, bis der Bind über <code>setBind(Input, boolean)</code> festgelegt wurde
	 * 
	 * @param wait Festzulegender Bind
	 */
	public static void disableInput(Bind wait) {
		// Reading stays off until setBind has assigned an input and cleared waitingFor, and
		// enableInput is then called.
		inputEnabled = false;
		waitingFor = wait;
	}

	/**
	 * Setzt, dass keine Eingaben mehr gelesen werden sollen, bis die angegebene Taste losgelassen wurde
	 * 
	 * @param release Loszulassende Taste
	 */
	public static void disableInput(Keysym release) {
		// Only keyRelease is set here; enableInput keeps refusing while that key still reads as
		// held.
		inputEnabled = false;
		keyRelease = release;
	}

	/**
	 * Gibt an, ob noch ein Bind festgelegt werden muss
	 * 
	 * @return Aktuelles Wartesignal
	 */
	public static Bind getWaiting() {
		return waitingFor;
	}

	/**
	 * Signalisiert, dass kein neuer Bind festgelegt werden wird
	 */
	public static void unsetWaiting() {
		waitingFor = null;
	}

	/**
	 * Macht Eingaben wieder möglich, wenn kein Bind mehr wartet und die loszulassende Taste losgelassen wurde
	 */
	public static void enableInput() {
		// Both conditions must clear. For example, with waitingFor null and keyRelease W still
		// held, the method returns early; once W reads as up, input is enabled. keyRelease itself
		// is not cleared here.
		if (waitingFor != null || (keyRelease != null && keyRelease.read()))
			return;
		inputEnabled = true;
	}

	/**
	 * Legt die Eingabe für den wartenden Bind fest
	 * 
	 * @param input Neue Eingabe
	 * @param release Ob die Eingabe losgelassen wurde
	 */
	public static void setBind(Input input, boolean release) {
		// Without a waiting bind, every call is ignored.
		if (waitingFor == null)
			return;
		// Keys are assigned on release, not on press, so the key used to set the bind does not
		// also trigger its new action. Only the release of the remembered key counts; any other
		// release returns.
		if (release) {
			if (input != keyRelease)
				return;
			waitingFor.input = input;
			waitingFor = null;
			keyRelease = null;
			// Marks the client as dirty and reformats an open screen so it shows the new binding.
			Client.CLIENT.setDirty();
			if (Client.CLIENT.open != null)
				Client.CLIENT.open.reformat();
		} else if (keyRelease == null) {
			// A key press is only remembered in keyRelease, and the bind is set when that key is
			// let go. Mouse buttons and wheel directions are assigned at once. Further presses are
			// ignored while a key is remembered.
			if (input instanceof Keysym)
				keyRelease = (Keysym) input;
			else {
				waitingFor.input = input;
				waitingFor = null;
				Client.CLIENT.setDirty();
				if (Client.CLIENT.open != null)
					Client.CLIENT.open.reformat();
			}
		}
	}

	public static boolean isWindowActive() {
		return windowActive;
	}

	/**
	 * Setzt den aktuellen Fensterstatus
	 * 
	 * @param active Ob das Spielfenster aktiv sein soll
	 */
	public static void setWindowActive(boolean active) {
		// A focus change drops pending wheel movement, so a scroll does not carry over into the
		// new state.
		windowActive = active;
		for (Wheel wheel : Wheel.VALUES) {
			wheel.reset();
		}
	}

	// ob das Spielfenster aktiv ist
	private static boolean windowActive;
	// gibt an, ob Eingaben gelesen werden sollen
	private static boolean inputEnabled;
	// ob Mauseingaben gelesen werden sollen
	private static boolean mouseEnabled;
	// signalisiert, dass eine neue Eingabe folgt
	private static Bind waitingFor;
	// zeigt an, welche Taste losgelassen werden muss
	private static Keysym keyRelease;

	// der originale Input
	private final Input defInput;
	// Funktionsgruppe
	private final BindCategory category;
	// Koordinaten
	private final int controlX, controlY;

	// Tastenbelegung
	private Input input;
	// Eingabezustände
	private boolean pressed, active;

	/**
	 * The default input is stored separately so that setDefault, getDefault and isDefault can
	 * still refer to it after rebinding.
	 */
	private Bind(BindCategory category, String name, String desc, Input input, int x, int y) {
		super(name, desc);
		this.defInput = input;
		this.input = input;
		this.category = category;
		controlX = x;
		controlY = y;
	}
	private Bind(String name, String desc, Input input) {
		this(null, name, desc, input, -1, -1);
	}

	private void update() {
		boolean last = pressed;
		// Reads as not pressed while input is disabled, the window is inactive or no input is
		// bound.
		pressed = inputEnabled && windowActive && input != null && input.read();
		// While mouse input is disabled, a button's held state is still tracked, but last is set
		// equal to it so no press edge appears. For example, a button that goes down during such a
		// frame never makes isPressed true.
		if (inputEnabled && input instanceof Button && !mouseEnabled)
			last = pressed;
		// True only in the update where pressed changes from false to true.
		active = pressed && !last;
	}

	public void setInput(Input input) {
		this.input = input;
	}
	public Input getInput() {
		return input;
	}
	/**
	 * inputEnabled is checked again here, so disabling input between updates hides the held state
	 * at once.
	 */
	public boolean isDown() {
		if (inputEnabled && pressed) {
			return true;
		}
		return false;
	}
	/**
	 * Like isDown, gated again by inputEnabled; it reports the one-update press edge computed in
	 * update.
	 */
	public boolean isPressed() {
		if (inputEnabled && active) {
			return true;
		}
		return false;
	}

	@Override
	public String getCVarName() {
		// The console variable name is the bind name with a key_ prefix, so forward becomes
		// key_forward.
		return "key_" + name;
	}
	@Override
	public String getType() {
		return Color.VIOLET + "key";
	}
	@Override
	public CVarCategory getCategory() {
		return CVarCategory.INPUT;
	}
	public BindCategory getBindCategory() {
		return category;
	}
	@Override
	public boolean parse(String str) {
		// "none" in any letter case unbinds the action.
		if ("none".equalsIgnoreCase(str)) {
			input = null;
			return true;
		}
		// Keys, buttons and wheel directions are all passed to parseEnum; a null result means no
		// name matched.
		Input<?> in = (Input<?>) StringUtil.parseEnum(str, Keysym.VALUES, Button.VALUES, Wheel.VALUES);
		// When nothing matched, the current input is kept and false is returned.
		if (in != null)
			input = in;
		// wenn eine passende Taste gefunden wurde, gib dies weiter
		return in != null;
	}
	@Override
	public String format() {
		// An unbound action is written as "none", which parse turns back into null.
		return input != null ? input.getName() : "none";
	}
	@Override
	public String getDefault() {
		return defInput != null ? defInput.getName() : "none";
	}
	@Override
	public void setDefault() {
		// Restores the constructor's input, which is also what isDefault compares against.
		input = defInput;
	}
	@Override
	public Element selector(int x, int y, int w, int h) {
		// Binds have no generic selector element, so calling this always throws.
		throw new UnsupportedOperationException("Kann kein Element für Tastenbelegung erstellen");
	}

	/**
	 * @return Ob die Funktion der Standardbelegung entspricht
	 */
	public boolean isDefault() {
		// Compared by reference; every input is one of the fixed Keysym, Button or Wheel
		// constants.
		if (input == defInput)
			return true;
		return false;
	}
	/**
	 * @return Ob eine Taste mehrere Funktionen auslöst
	 */
	public boolean isDupe() {
		// An unbound action never counts as a duplicate, even when other actions are unbound as
		// well.
		if (input == null) {
			return false;
		}
		// Every bind is scanned, so the cost grows with the number of actions.
		for (Bind bind : VALUES) {
			if (this != bind && bind.input == input)
				return true;
		}
		return false;
	}

	/**
	 * These are the coordinates given at construction; they are -1 for console and cheat.
	 */
	public int getX() {
		return controlX;
	}
	public int getY() {
		return controlY;
	}
}
