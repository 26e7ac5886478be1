package client.gui.element;

import client.Client;
import client.audio.Sound;
import client.gui.Gui;
import client.input.Button;
import client.input.Keysym;
import client.renderer.Drawing;

/**
 * Base of everything placed on a Gui. Coordinates are gui pixels from the top left; the margins
 * inset the box handed to drawForeground, and text_x / text_y place the text inside it.
 */
public abstract class Element {
	protected final Client gm = Client.CLIENT;

	protected Gui gui;
	protected String text;
	protected int pos_x;
	protected int pos_y;
	protected int size_x;
	protected int size_y;
	protected int margin_x1;
	protected int margin_y1;
	protected int margin_x2;
	protected int margin_y2;
	protected int text_x;
	protected int text_y;

	public boolean visible = true;
	public boolean enabled = true;

	public Element(int x, int y, int w, int h, String text) {
		this.pos_x = x;
		this.pos_y = y;
		this.size_x = w;
		this.size_y = h;
		this.text = text == null ? "" : text;
	}

	/**
	 * Called by Gui.add; the text is laid out from here on, once the subclass is complete.
	 */
	public void setGui(Gui gui) {
		this.gui = gui;
		this.reformat();
	}

	protected abstract void drawBackground();

	protected abstract void drawForeground(int x1, int y1, int x2, int y2);

	public void draw() {
		if(!this.visible)
			return;
		this.drawBackground();
		this.drawForeground(this.pos_x + this.margin_x1, this.pos_y + this.margin_y1, this.pos_x + this.size_x - this.margin_x2,
			this.pos_y + this.size_y - this.margin_y2);
	}

	/**
	 * Drawn over the element while the mouse is on it.
	 */
	public void drawHover() {
		Drawing.drawRect(this.pos_x, this.pos_y, this.size_x, this.size_y, 0x20ffffff);
	}

	/**
	 * Drawn after everything else while the element is selected.
	 */
	public void drawOverlay() {
	}

	public boolean canHover() {
		return true;
	}

	public boolean inside(int x, int y) {
		return x >= this.pos_x && y >= this.pos_y && x < this.pos_x + this.size_x && y < this.pos_y + this.size_y;
	}

	/**
	 * Centres the text inside the margins.
	 */
	public void updateText() {
		Drawing.Vec2i size = Drawing.getSize(this.text, Gui.FONT);
		this.text_x = (this.size_x - (this.margin_x1 + this.margin_x2) - size.xpos) / 2;
		this.text_y = (this.size_y - (this.margin_y1 + this.margin_y2) - size.ypos + 1) / 2;
	}

	/**
	 * Rebuilds the text from the element's state; plain elements only lay it out again.
	 */
	public void reformat() {
		this.updateText();
	}

	public String getText() {
		return this.text;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		this.updateText();
	}

	public int getX() {
		return this.pos_x;
	}

	public int getY() {
		return this.pos_y;
	}

	public int getWidth() {
		return this.size_x;
	}

	public int getHeight() {
		return this.size_y;
	}

	public void shift(int x, int y) {
		this.pos_x += x;
		this.pos_y += y;
	}

	public void mouse(Button btn, int x, int y, boolean ctrl, boolean shift) {
	}

	public void mouserel(Button btn, int x, int y) {
	}

	public void drag(int x, int y) {
	}

	public void scroll(int scr_x, int scr_y, int x, int y, boolean ctrl, boolean shift) {
	}

	public void key(Keysym key, boolean ctrl, boolean shift) {
	}

	public void character(char code) {
	}

	/**
	 * Called once per frame while selected.
	 */
	public void update() {
	}

	public void select() {
	}

	public void deselect() {
	}

	protected static PressType getPress(Button btn) {
		return btn == Button.MOUSE_LEFT ? PressType.PRIMARY : (btn == Button.MOUSE_RIGHT ? PressType.SECONDARY : (btn == Button.MOUSE_MIDDLE ? PressType.TERTIARY : null));
	}

	protected void playSound() {
		if(this.gm.getSoundManager() != null)
			this.gm.getSoundManager().playSound(new Sound());
	}

	protected int getTextColor(int color) {
		return this.enabled ? color : Drawing.mulColor(color, 0.5f);
	}
}
