/*
 * Callback through which a Field reports each FieldAction together with itself.
 */
package client.gui.element;

public interface FieldCallback {
	void use(Field elem, FieldAction value);
}
