/*
 * Receives a switch and the chosen element of its values array.
 */
package client.gui.element;

public interface SwitchCallback<T> {
	void use(Switch<T> elem, T value);
}
