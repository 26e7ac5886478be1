package client.gui.element;

/**
 * What a text field reports to its callback: focus changes, the arrow keys up and down, tab
 * (with shift backwards) and return.
 */
public enum FieldAction {
	FOCUS, UNFOCUS, PREVIOUS, NEXT, FORWARD, BACKWARD, SEND;
}
