package client.gui.element;

import client.gui.ingame.GuiContainer;
import client.inventory.SlotClient;
import client.item.ItemClient;
import client.renderer.Drawing;
import client.window.Draw;

import common.assets.Textures;

/**
 * The frame of an inventory slot; the item in it is drawn by GuiContainer. A slot of a shared
 * area (cols x rows slots packed without gaps) draws the frame of the whole area when it is the
 * first one and nothing otherwise, as its texture says.
 */
public class InventoryButton extends Element {
	private final SlotClient slot;
	private final int cols;
	private final int rows;

	public InventoryButton(int x, int y, int w, int h, SlotClient slot, int cols, int rows) {
		super(x, y, w, h, "");
		this.slot = slot;
		this.cols = cols;
		this.rows = rows;
	}

	/**
	 * A frame of 2 pixels around a tiled background.
	 */
	public static void drawButton(String texture, int x, int y, int w, int h) {
		Drawing.drawTexturedRect(0xffffffff, texture, 32, 32, x, y, 0, 0, w, h);
		Drawing.drawFrame(x, y, w, h, 1, 0xff000000);
		Drawing.drawRect(x + 1, y + 1, w - 2, h - 2, 0x00000000, 0x5fffffff, 0x5f000000);
	}

	public SlotClient getSlot() {
		return this.slot;
	}

	@Override
	public boolean canHover() {
		return this.slot == null || this.slot.canDraw();
	}

	/**
	 * Green where the held item fits, red where it does not.
	 */
	@Override
	public void drawHover() {
		ItemClient item = this.slot != null && this.gm.open instanceof GuiContainer container ? container.getHoverItem(this.slot) : null;
		Drawing.drawRect(this.pos_x, this.pos_y, this.size_x, this.size_y, item == null ? 0x3fffffff : (this.slot.isItemValid(item) ? 0x3f00ff00 : 0x3fff0000));
	}

	@Override
	protected void drawBackground() {
		String texture = this.slot == null ? "" : this.slot.getTexture();
		if(texture == null)
			return;
		if(this.slot != null && !this.slot.canDraw()) {
			drawButton(Textures.background_dark, this.pos_x - 2, this.pos_y - 2, this.size_x + 4, this.size_y + 4);
			return;
		}
		drawButton(Textures.background_rock, this.pos_x - 2, this.pos_y - 2, this.cols * this.size_x + 4, this.rows * this.size_y + 4);
		if(!texture.isEmpty() && !this.slot.getHasStack()) {
			Draw.enableBlend();
			Drawing.drawTexturedRect(0x7fffffff, "icons/icon_" + texture, this.size_x, this.size_y, this.pos_x, this.pos_y, 0, 0, this.size_x, this.size_y);
			Draw.disableBlend();
		}
	}

	/**
	 * Marks the slot whose stack is held.
	 */
	@Override
	protected void drawForeground(int x1, int y1, int x2, int y2) {
		if(this.slot != null && this.gm.open instanceof GuiContainer container && container.isMouseSlot(this))
			Drawing.drawFrame(this.pos_x, this.pos_y, this.size_x, this.size_y, 1, 0xffffff00);
	}
}
