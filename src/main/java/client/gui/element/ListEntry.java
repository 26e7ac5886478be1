package client.gui.element;

/**
 * One row of a GuiList. Mouse coordinates are relative to the row's top left corner.
 */
public interface ListEntry {
	void draw(int x, int y, int width, int height, int mouseX, int mouseY, boolean hovered);

	void select(boolean dclick, int mouseX, int mouseY);
}
