package client.gui;

/**
 * The lines the main menu shows under its title, one picked at random.
 */
public abstract class Splashes {
	public static final String[] SPLASHES = {
		"Jetzt mit noch mehr Blöcken!"
	};
}
