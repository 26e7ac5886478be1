/*
 * Run when an ActButton is pressed, with the type of press.
 */
package client.gui.element;

public interface ButtonCallback {
	void use(ActButton elem, PressType action);
}
