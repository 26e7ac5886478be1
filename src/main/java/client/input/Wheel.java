package client.input;

import client.Client;

/**
 * Datencontainer für eine Mausradrichtung
 */
public class Wheel extends Input<Wheel> {

	public static final Wheel SCROLL_UP = new Wheel("scrup", "Mausrad oben", "SCRUP");
	public static final Wheel SCROLL_DOWN = new Wheel("scrdn", "Mausrad unten", "SCRDN");
	public static final Wheel SCROLL_LEFT = new Wheel("scrl", "Mausrad links", "SCRL");
	public static final Wheel SCROLL_RIGHT = new Wheel("scrr", "Mausrad rechts", "SCRR");

	public static final Wheel[] VALUES = values(Wheel.class);

	// gibt an, ob das Rad seit seinem letzten Rücksetzen bewegt wurde
	private boolean used;

	private Wheel(String name, String desc, String shortDesc) {
		super(name, desc, shortDesc);
	}

	@Override
	public boolean read() {
		// bei geöffnetem Menü wird nichts gelesen
		if (Client.CLIENT.open != null)
			return false;
		if (used) {
			return true;
		}
		return false;
	}

	/**
	 * Signalisiere, dass das Rad bewegt wurde
	 */
	public void setUsed() {
		used = true;
	}

	/**
	 * Setze, dass das Rad seit Framebeginn nicht mehr bewegt wurde
	 */
	public void reset() {
		used = false;
	}
}
