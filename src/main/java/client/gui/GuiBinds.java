package client.gui;

import client.gui.element.ActButton;
import client.gui.element.Label;
import client.gui.element.NavButton;
import client.gui.element.PressType;
import client.input.Bind;
import client.input.BindCategory;

import common.data.Color;

/**
 * Key bindings, each category a grid of 4 x 4 places as the binds name them, two categories side
 * by side. A left click on a binding waits for the next key or mouse button, a right click
 * restores the default and a middle click unbinds it.
 */
public class GuiBinds extends Gui {
	public static final GuiBinds INSTANCE = new GuiBinds();

	private static final int CELL = 150;
	private static final int ROW = 42;

	private GuiBinds() {
	}

	private class BindButton extends ActButton {
		private final Bind bind;

		private BindButton(int x, int y, Bind bind) {
			super(x, y, CELL - 2, 0, (elem, action) -> {
				if(action == PressType.PRIMARY) {
					Bind.disableInput(bind);
				}
				else {
					if(action == PressType.SECONDARY)
						bind.setDefault();
					else
						bind.setInput(null);
					GuiBinds.this.gm.setDirty();
				}
				GuiBinds.this.reformat();
			}, "");
			this.bind = bind;
		}

		@Override
		public void reformat() {
			if(Bind.getWaiting() == this.bind)
				this.setText(Color.NEON + "> Taste dr\u00fccken <");
			else
				this.setText((this.bind.isDupe() ? Color.RED : (this.bind.isDefault() ? "" : "" + Color.YELLOW))
					+ (this.bind.getInput() == null ? "---" : this.bind.getInput().getDisplay()));
		}
	}

	private void addBind(Bind bind, int x, int y) {
		this.add(new Label(x, y, CELL - 2, bind.getDisplay(), true));
		this.add(new BindButton(x, y, bind));
	}

	@Override
	public void init(int width, int height) {
		BindCategory[] categories = BindCategory.values();
		int y = 0;
		for(int z = 0; z < categories.length; z++) {
			int x = (z & 1) * (CELL * 4 + 10);
			y = (z >> 1) * (26 + 18 + ROW * 4);
			this.add(new Label(x, y, CELL * 4 - 2, 24, categories[z].getDisplay()));
			for(Bind bind : Bind.VALUES) {
				if(bind.getBindCategory() == categories[z])
					this.addBind(bind, x + bind.getX() * CELL, y + 26 + 18 + bind.getY() * ROW);
			}
		}
		y += 26 + 18 + ROW * 4 + 18;
		int x = 0;
		for(Bind bind : Bind.VALUES) {
			if(bind.getBindCategory() == null) {
				this.addBind(bind, x, y);
				x += CELL;
			}
		}
		this.add(new ActButton(x, y, CELL * 2 - 2, 0, (elem, action) -> {
			for(Bind bind : Bind.VALUES) {
				bind.setDefault();
			}
			Bind.unsetWaiting();
			this.gm.setDirty();
			this.reformat();
		}, "Alle zur\u00fccksetzen"));
		this.addSelector("gui_dclick_delay", CELL * 4 + 10, y, CELL * 2 - 2, 0);
		this.addSelector("gui_scroll_lines", CELL * 6 + 10, y, CELL * 2 - 2, 0);
		this.shift();
		this.add(new NavButton((width - 320) / 2, height - 26, 0, 0, GuiOptions.INSTANCE, "Zur\u00fcck"));
	}

	/**
	 * A binding still waiting for its key is given up when the screen closes.
	 */
	@Override
	public void onGuiClosed() {
		Bind.unsetWaiting();
	}

	@Override
	public String getTitle() {
		return "Steuerung";
	}
}
