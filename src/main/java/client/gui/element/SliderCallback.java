/*
 * Receives a slider and its value once a change is committed.
 */
package client.gui.element;

public interface SliderCallback {
	void use(Slider elem, int value);
}
