package client.gui.element;

import client.renderer.Drawing;

/**
 * A button that can be shown as chosen, drawn pressed in, e.g. one of a group of choices.
 */
public class SelectableButton extends ActButton {
	private boolean selected;

	public SelectableButton(int x, int y, int w, int h, ButtonCallback callback, String text, boolean selected) {
		super(x, y, w, h, callback, text);
		this.selected = selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	protected void drawBackground() {
		if(this.selected)
			Drawing.drawGradient(this.pos_x, this.pos_y, this.size_x, this.size_y, this.gm.style.fill_btm, this.gm.style.fill_top, this.gm.style.brdr_btm,
				this.gm.style.brdr_top);
		else
			super.drawBackground();
	}
}
