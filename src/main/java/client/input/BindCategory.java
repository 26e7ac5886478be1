/*
 * Groups key bindings into four categories, each holding the display name that getDisplay returns.
 */
package client.input;

import common.util.BaseEnum;

/**
 * Funktionsgruppe einer Tastenbelegung
 */
public enum BindCategory implements BaseEnum<BindCategory> {
	MOVEMENT("Bewegung"),
	INTERACTION("Interaktion"),
	INVENTORY("Inventar"),
	GENERAL("Allgemein");

	private final String display;

	private BindCategory(String display) {
		this.display = display;
	}

	@Override
	public String getDisplay() {
		return display;
	}
}
