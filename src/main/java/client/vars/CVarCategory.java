package client.vars;

import common.data.Color;

/**
 * Gruppe einer Einstellung; toString liefert den farbigen Namen für die Konsolenausgabe.
 */
public enum CVarCategory {
	SYSTEM(Color.RED, "system"),
	WINDOW(Color.BLUE, "window"),
	GUI(Color.GREEN, "gui"),
	RENDER(Color.CYAN, "render"),
	INPUT(Color.ORANGE, "input"),
	CONSOLE(Color.YELLOW, "console"),
	SOUND(Color.DARK_GREEN, "sound");

	private final String name;

	private CVarCategory(Color color, String name) {
		this.name = color + name;
	}

	@Override
	public String toString() {
		return this.name;
	}
}
