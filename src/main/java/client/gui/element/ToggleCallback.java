/*
 * Receives a toggle and its new value after each change.
 */
package client.gui.element;

public interface ToggleCallback {
	void use(Toggle elem, boolean value);
}
