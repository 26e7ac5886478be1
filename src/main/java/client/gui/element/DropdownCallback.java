/*
 * Receives the dropdown and the value newly picked in it.
 */
package client.gui.element;

public interface DropdownCallback<T> {
	void use(Dropdown<T> elem, T value);
}
