package client.gui.element;

/**
 * Which mouse button pressed a button: left, right or middle.
 */
public enum PressType {
	PRIMARY, SECONDARY, TERTIARY;
}
