package client.gui;

import client.Client;
import client.gui.element.Element;
import client.input.Bind;
import client.input.Button;
import client.input.Keysym;
import client.renderer.Drawing;
import client.renderer.data.Font;
import client.window.Draw;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen. init lays out the elements for the framebuffer size; input goes to the
 * selected element (the one clicked last), the mouse wheel to the element under the mouse.
 */
public abstract class Gui {
	public static final Font FONT = new Font("font", 14, 14);
	public static final Font SMALLFONT = new Font("font_small", 10, 11);

	protected final Client gm = Client.CLIENT;
	private final List<Element> elems = new ArrayList<>();

	public Element selected;

	public abstract void init(int width, int height);

	public abstract String getTitle();

	/**
	 * Drops all elements and lays the screen out again for the current framebuffer size.
	 */
	public void init() {
		this.selected = null;
		this.elems.clear();
		this.init(this.gm.fbX, this.gm.fbY);
	}

	protected <T extends Element> T add(T elem) {
		this.elems.add(elem);
		elem.setGui(this);
		return elem;
	}

	protected Element addSelector(String cvar, int x, int y, int w, int h) {
		return this.add(this.gm.getVar(cvar).selector(x, y, w, h));
	}

	/**
	 * Centres all elements added so far on the framebuffer as one block.
	 */
	protected void shift() {
		if(this.elems.isEmpty())
			return;
		int x1 = Integer.MAX_VALUE, y1 = Integer.MAX_VALUE, x2 = Integer.MIN_VALUE, y2 = Integer.MIN_VALUE;
		for(Element elem : this.elems) {
			x1 = Math.min(x1, elem.getX());
			y1 = Math.min(y1, elem.getY());
			x2 = Math.max(x2, elem.getX() + elem.getWidth());
			y2 = Math.max(y2, elem.getY() + elem.getHeight());
		}
		int x = (this.gm.fbX - (x2 - x1)) / 2 - x1;
		int y = (this.gm.fbY - (y2 - y1)) / 2 - y1;
		for(Element elem : this.elems) {
			elem.shift(x, y);
		}
	}

	/**
	 * The selected element if the point is on it, else the last visible element added there.
	 */
	protected Element getElement(int x, int y) {
		if(this.selected != null && this.selected.visible && this.selected.inside(x, y))
			return this.selected;
		for(int z = this.elems.size() - 1; z >= 0; z--) {
			Element elem = this.elems.get(z);
			if(elem.visible && elem.inside(x, y))
				return elem;
		}
		return null;
	}

	public void select(Element elem) {
		if(this.selected == elem)
			return;
		Element last = this.selected;
		this.selected = elem;
		if(last != null)
			last.deselect();
		if(elem != null)
			elem.select();
	}

	/**
	 * Lets all elements build their text again, e.g. after a key binding changed.
	 */
	public void reformat() {
		for(Element elem : this.elems) {
			elem.reformat();
		}
	}

	public void updateScreen() {
	}

	/**
	 * Called every frame before the ticks.
	 */
	public void update() {
		if(this.selected != null)
			this.selected.update();
	}

	public void onGuiClosed() {
	}

	public void dropItem() {
	}

	public void renameItem() {
	}

	public void render() {
		this.drawMainBackground();
		this.draw();
		if(Bind.isWindowActive())
			this.drawOverlay();
		this.drawPost();
		// Like the hotbar's, overlays (counts, tooltips) are drawn with depth testing off, so they
		// cover items drawn with depth in drawPost, and text is not hidden behind its own box.
		Draw.disableDepth();
		this.drawOverlays();
	}

	/**
	 * The menu background without a world, a dark veil over the world otherwise.
	 */
	public void drawMainBackground() {
		if(this.gm.world == null)
			Drawing.drawScaled("internal/background", 0, 0, this.gm.fbX, this.gm.fbY, 0xffffffff);
		else
			Drawing.drawGradient(0, 0, this.gm.fbX, this.gm.fbY, 0xc0101010, 0xd0101010);
	}

	public void draw() {
		for(Element elem : this.elems) {
			elem.draw();
		}
	}

	/**
	 * Highlights the element under the mouse.
	 */
	public void drawOverlay() {
		Element elem = this.getElement(this.gm.mouseX, this.gm.mouseY);
		if(elem != null && elem.enabled && elem.canHover())
			elem.drawHover();
	}

	public void drawPost() {
	}

	public void drawOverlays() {
		if(this.selected != null && this.selected.visible)
			this.selected.drawOverlay();
	}

	/**
	 * A press selects the element under the mouse, or nothing, and passes the press on to it.
	 * Disabled elements take no input.
	 */
	public void mouse(Button btn, int x, int y, boolean ctrl, boolean shift) {
		Element elem = this.getElement(x, y);
		this.select(elem != null && elem.enabled ? elem : null);
		if(this.selected != null)
			this.selected.mouse(btn, x, y, ctrl, shift);
	}

	public void mouserel(Button btn, int x, int y) {
		if(this.selected != null)
			this.selected.mouserel(btn, x, y);
	}

	public void drag(int x, int y) {
		if(this.selected != null && this.selected.enabled)
			this.selected.drag(x, y);
	}

	public void scroll(int scr_x, int scr_y, int x, int y, boolean ctrl, boolean shift) {
		Element elem = this.getElement(x, y);
		if(elem != null && elem.enabled)
			elem.scroll(scr_x, scr_y, x, y, ctrl, shift);
	}

	public void key(Keysym key, boolean ctrl, boolean shift) {
		if(this.selected != null && this.selected.enabled)
			this.selected.key(key, ctrl, shift);
	}

	public void character(char code) {
		if(this.selected != null && this.selected.enabled)
			this.selected.character(code);
	}
}
