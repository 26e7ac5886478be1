package client.gui;

import client.gui.element.Element;

/**
 * Builds the text an element shows from its current state.
 */
public interface Formatter<T extends Element> {
	String use(T elem);
}
