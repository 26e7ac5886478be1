/*
 * Lays entries out in fixed-height slots between top and bottom and scrolls them by amountScrolled
 * pixels. Mouse input goes to the entries and a scroll bar before the screen's other elements.
 * setDimensions must set the bounds before draw or input use them, since init only resets
 * selection and scroll. Each coordinate helper turns a screen y into list space by subtracting top
 * and adding amountScrolled, so drawing, hit testing and clicks agree. draw re-clamps the scroll
 * every frame, so a list that shrank never leaves the view past its end.
 */
package client.gui.element;

import client.gui.Gui;
import client.input.Button;
import client.renderer.Drawing;
import client.window.Draw;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen with a scrolling list of entries between top and bottom, with a scroll bar of 6 pixels
 * at its right edge. Each slot of getSlotHeight pixels holds an entry inset by 2 pixels. The other
 * elements of the screen are drawn over the list; a click on an entry selects it.
 */
public abstract class GuiList<T extends ListEntry> extends Gui {
	private static final int SCROLLBAR = 6;

	protected final List<T> elements = new ArrayList<>();

	protected int left;
	protected int width;
	protected int height;
	protected int top;
	protected int bottom;
	/**
	 * -1 means no selection, and getSelected also treats any index outside the list as none.
	 */
	protected int selectedElement = -1;
	/**
	 * Pixels of content hidden above top, kept within 0 .. getMaxScroll by setAmountScrolled.
	 */
	protected float amountScrolled;

	/**
	 * True while a left press that began on the scroll bar is held, so drag moves the thumb
	 * instead of the screen elements.
	 */
	private boolean scrolling;
	/**
	 * Set to 0 after a double click, so a third quick click starts a new pair.
	 */
	private long lastClick;

	public abstract int getSlotHeight();

	@Override
	public void init(int width, int height) {
		this.resetList();
	}

	public void setDimensions(int x, int width, int height, int top, int bottom) {
		this.left = x;
		this.width = width;
		this.height = height;
		this.top = top;
		this.bottom = bottom;
	}

	public boolean canDrawListBackground() {
		return true;
	}

	public boolean canDrawListHover() {
		return true;
	}

	public int getSize() {
		return this.elements.size();
	}

	public T getSelected() {
		return this.selectedElement >= 0 && this.selectedElement < this.elements.size() ? this.elements.get(this.selectedElement) : null;
	}

	public void setSelected(int index) {
		this.selectedElement = index;
	}

	public void resetList() {
		this.selectedElement = -1;
		this.amountScrolled = 0.0f;
		this.scrolling = false;
	}

	private int getMaxScroll() {
		// Content height minus view height, floored at 0. For example, 10 entries of 20 pixels in
		// a 150 pixel view can scroll at most 50.
		return Math.max(0, this.elements.size() * this.getSlotHeight() - (this.bottom - this.top));
	}

	public void setAmountScrolled(float scroll) {
		this.amountScrolled = Math.max(0.0f, Math.min((float)this.getMaxScroll(), scroll));
	}

	public void scrollToSelected() {
		if(this.selectedElement < 0 || this.selectedElement >= this.elements.size())
			return;
		// Scrolls only as far as needed, either up to put the slot's top at the view top or down
		// to put its bottom at the view bottom. A slot that is already fully visible leaves the
		// scroll unchanged.
		int y = this.selectedElement * this.getSlotHeight();
		if(y < this.amountScrolled)
			this.setAmountScrolled(y);
		else if(y + this.getSlotHeight() > this.amountScrolled + (this.bottom - this.top))
			this.setAmountScrolled(y + this.getSlotHeight() - (this.bottom - this.top));
	}

	private boolean isInList(int x, int y) {
		// Leaves out the scroll bar column on the right, so a press there never hits an entry.
		return x >= this.left && x < this.left + this.width - SCROLLBAR && y >= this.top && y < this.bottom;
	}

	private boolean isOnScrollbar(int x, int y) {
		return this.getMaxScroll() > 0 && x >= this.left + this.width - SCROLLBAR && x < this.left + this.width && y >= this.top && y < this.bottom;
	}

	private int getEntryAt(int x, int y) {
		if(!this.isInList(x, y))
			return -1;
		// Example: with top 40, scroll 30 and slot 20, a click at y 75 gives (75 - 40 + 30) / 20 =
		// 3. Empty rows below the last entry give -1.
		int index = (y - this.top + (int)this.amountScrolled) / this.getSlotHeight();
		return index < this.elements.size() ? index : -1;
	}

	private int getThumbSize() {
		int view = this.bottom - this.top;
		// The thumb is the view scaled by view over content, clamped to 16 .. view. For 1000
		// pixels of content in a 100 pixel view that gives 10, which is raised to 16. max(1, ...)
		// keeps an empty list from dividing by zero.
		return Math.max(16, Math.min(view, view * view / Math.max(1, this.elements.size() * this.getSlotHeight())));
	}

	private void scrollTo(int y) {
		// The thumb centre follows the pointer, and the free track (view minus thumb) maps
		// linearly onto 0 .. getMaxScroll.
		int range = this.bottom - this.top - this.getThumbSize();
		this.setAmountScrolled(range <= 0 ? 0.0f : (float)(y - this.top - this.getThumbSize() / 2) * (float)this.getMaxScroll() / (float)range);
	}

	@Override
	public void draw() {
		// Clamps again here in case entries or bounds changed since the last frame.
		this.setAmountScrolled(this.amountScrolled);
		int view = this.bottom - this.top;
		if(this.canDrawListBackground())
			Drawing.drawRect(this.left, this.top, this.width, view, 0x7f000000);
		int mx = this.gm.mouseX;
		int my = this.gm.mouseY;
		boolean inside = this.isInList(mx, my);
		int hovered = inside ? this.getEntryAt(mx, my) : -1;
		int slot = this.getSlotHeight();
		// The scissor's y is counted from the bottom, so bottom is flipped against the framebuffer
		// height in gui units.
		this.gm.scissor(this.left, this.gm.fbRawY / this.gm.scale - this.bottom, this.width - SCROLLBAR, view);
		// Starts at the first slot that overlaps the view and stops once a slot begins below it,
		// so only visible entries are drawn.
		for(int z = (int)this.amountScrolled / slot; z < this.elements.size() && z * slot - (int)this.amountScrolled < view; z++) {
			int x = this.left + 2;
			int y = this.top + 2 + z * slot - (int)this.amountScrolled;
			if(z == this.selectedElement)
				Drawing.drawRect(x - 2, y - 2, this.width - SCROLLBAR, slot, 0x3fffffff);
			else if(z == hovered && this.canDrawListHover())
				Drawing.drawRect(x - 2, y - 2, this.width - SCROLLBAR, slot, 0x1fffffff);
			// Outside the list, entries get -100000 as mouse coordinates, so none of them reacts
			// to the pointer.
			this.elements.get(z).draw(x, y, this.width - SCROLLBAR - 4, slot - 4, inside ? mx - x : -100000, inside ? my - y : -100000, z == hovered);
		}
		Draw.endScissor();
		if(this.getMaxScroll() > 0) {
			int x = this.left + this.width - SCROLLBAR;
			int size = this.getThumbSize();
			Drawing.drawRect(x, this.top, SCROLLBAR, view, 0xff000000);
			// Maps amountScrolled from 0 .. getMaxScroll onto 0 .. view - size, the inverse of
			// scrollTo.
			Drawing.drawGradient(x, this.top + (int)(this.amountScrolled * (view - size) / this.getMaxScroll()), SCROLLBAR, size,
				this.gm.style.fill_top, this.gm.style.fill_btm, this.gm.style.brdr_top, this.gm.style.brdr_btm);
		}
		// The screen's own elements are drawn last, over the list.
		super.draw();
	}

	/**
	 * Entries and the scroll bar take the click before the elements of the screen. Two clicks on the same entry within the double
	 * click delay count as a double click.
	 */
	@Override
	public void mouse(Button btn, int x, int y, boolean ctrl, boolean shift) {
		if(btn == Button.MOUSE_LEFT) {
			if(this.isOnScrollbar(x, y)) {
				this.select(null);
				this.scrolling = true;
				this.scrollTo(y);
				return;
			}
			int index = this.getEntryAt(x, y);
			if(index >= 0) {
				this.select(null);
				long time = System.currentTimeMillis();
				// A double click needs the same entry as the current selection and a gap shorter
				// than gm.dclickDelay.
				boolean dclick = index == this.selectedElement && time - this.lastClick < this.gm.dclickDelay;
				this.lastClick = dclick ? 0L : time;
				this.selectedElement = index;
				// Passes the click relative to the entry's inset corner, using the same y formula
				// as draw.
				this.elements.get(index).select(dclick, x - this.left - 2, y - (this.top + 2 + index * this.getSlotHeight() - (int)this.amountScrolled));
				return;
			}
		}
		super.mouse(btn, x, y, ctrl, shift);
	}

	@Override
	public void mouserel(Button btn, int x, int y) {
		// Releasing any button ends a thumb drag.
		this.scrolling = false;
		super.mouserel(btn, x, y);
	}

	@Override
	public void drag(int x, int y) {
		if(this.scrolling)
			this.scrollTo(y);
		else
			super.drag(x, y);
	}

	@Override
	public void scroll(int scr_x, int scr_y, int x, int y, boolean ctrl, boolean shift) {
		// The wheel scrolls the list only over an entry or the scroll bar. Elsewhere, including
		// empty rows below the last entry, the screen handles it. Each notch moves scrollLines
		// font lines, and a positive scr_y scrolls up.
		if(scr_y != 0 && (this.getEntryAt(x, y) >= 0 || this.isOnScrollbar(x, y)))
			this.setAmountScrolled(this.amountScrolled - scr_y * this.gm.scrollLines * FONT.getHeight());
		else
			super.scroll(scr_x, scr_y, x, y, ctrl, shift);
	}
}
